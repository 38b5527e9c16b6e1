/*
 * Opens a file for appending and writes whole lines to it, flushing after each one. A failure to
 * open ends the process with status 2. Write failures are only reported on standard output.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile
{
	private static LogFile logFile;

	private String sFileSpec;

	private BufferedWriter writer;

	public LogFile( String sFileSpec )
	{
		this.sFileSpec = sFileSpec;

		try
		{
			// The true flag appends, so lines from earlier runs are kept.
			writer = new BufferedWriter( new FileWriter( this.sFileSpec, true ) );
		}
		catch ( IOException e )
		{
			System.out.println( "Failure creating log file: " + this.sFileSpec );
			System.out.println( e.getMessage() );
			System.exit( 2 );
		}
	}

	/**
	 * @return String The sFileSpec property value.
	 */
	public String getFileSpec()
	{
		return sFileSpec;
	}

	/**
	 * @return LogFile The logFile property value.
	 */
	public static LogFile getLogFile()
	{
		return logFile;
	}

	public void println( String s )
	{
		try
		{
			writer.write( s );
			writer.newLine();
			writer.flush();
		}
		catch ( IOException e )
		{
			System.out.println( "Error writing to " + sFileSpec );
			System.out.println( e.getMessage() );
		}
	}
}
