/*
 * Appends error lines to migrate.errors. The most recently constructed instance is the one getLog
 * returns, and it is null before that.
 */
import java.io.File;

public class ErrorLog
{
	private static ErrorLog errorLog;

	private static final String FILE_NAME = "migrate.errors";

	private LogFile logFile;

	public ErrorLog( String sDirectory )
	{
		logFile = new LogFile( sDirectory + File.separator + FILE_NAME );
		errorLog = this;
	}

	public static ErrorLog getLog()
	{
		return errorLog;
	}

	public void println( String s )
	{
		logFile.println( s );
	}
}
