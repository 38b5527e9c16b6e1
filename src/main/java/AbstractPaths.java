/*
 * Holds the directory settings for a migration run in static fields, so every instance and
 * subclass reads and writes one shared set. Each setter passes its input through normalizePath
 * before storing it, and each getter returns the stored string, which is empty until set. One
 * backup field serves both the prior-version backup and the config-file accessors, so setting
 * either changes both.
 */
import java.io.File;

abstract class AbstractPaths
{
	/**
	 * Private, so subclasses can only change it through setInstallPath, which normalizes it.
	 */
	private static String sInstallPath          = "";
	protected static String sEtcPath            = "";
	protected static String sTmpPath            = "";
	protected static String sBackupPath         = "";
	protected static String sOriginalPath       = "";
	protected static String sChangeLogPath      = "";
	protected static String sErrorLogPath       = "";
	protected static String sTargetPath         = "";

	public AbstractPaths()
	{}
	
	public AbstractPaths( String sInstallPath )
	{
		setInstallPath( sInstallPath );
	}
	
	public String getChangeLogPath()
	{
		return sChangeLogPath;
	}
	
	public String getCurrentSchemaFilesPath()
	{
		return sEtcPath;
	}

	public String getErrorLogPath()
	{
		return sErrorLogPath;
	}

	public String getInstallPath()
	{
		return sInstallPath;
	}
	
	public String getOriginalSchemaFilesPath()
	{
		return sOriginalPath;
	}
	
	public String getPriorVersionBackupPath()
	{
		return sBackupPath;
	}
	
	public String getPriorVersionConfigFilePath()
	{
		return sBackupPath;
	}
	
	public String getTargetPath()
	{
		return sTargetPath;
	}
	
	/**
	 * Unifies both slash kinds to File.separatorChar, then strips one trailing separator, one
	 * leading quote and one trailing quote, in that order. A one-character separator or quote
	 * becomes empty, an empty input stays empty, and a null input throws on replace.
	 */
	private String normalizePath( String sPath )
	{
		String sQuote = "\""; // quotation character

		sPath = sPath.replace( '/', File.separatorChar );
		sPath = sPath.replace( '\\', File.separatorChar );

		if ( sPath.length() == 1 )
		{
			// this might happen if the user attempts to enter File.separator
			// for the input directory
			if ( sPath.equals( File.separator ) )
			{
				sPath = "";
			}
			
			// this might happen if the user enters a lone quotation mark
			// for the input directory
			if ( sPath.equals( sQuote ) )
			{
				sPath = "";
			}
		}
		else
		{
			// Runs before the quotes are removed. On Unix, "/opt/ldap/" in quotes ends with a
			// quote here, so only the quotes go and the result is /opt/ldap/.
			if ( sPath.endsWith( File.separator ) )
			{
				sPath = sPath.substring(0, sPath.length() - 1);
			}
		
			if ( sPath.startsWith( sQuote ) )
			{
				sPath = sPath.substring(1);
			}
			
			if ( sPath.endsWith( sQuote ) )
			{
				sPath = sPath.substring(0, sPath.length() - 1);
			}
		}

		return sPath;
	}
	
	public void setChangeLogPath(String sPath)
	{
		sChangeLogPath = normalizePath( sPath );
	}

	public void setCurrentSchemaFilesPath(String sPath)
	{
		sEtcPath = normalizePath( sPath );
	}

	public void setErrorLogPath(String sPath)
	{
		sErrorLogPath = normalizePath( sPath );
	}

	public void setInstallPath(String sPath)
	{
		sInstallPath = normalizePath( sPath );
	}

	public void setOriginalSchemaFilesPath(String sPath)
	{
		sOriginalPath = normalizePath( sPath );
	}

	public void setPriorVersionBackupPath(String sPath)
	{
		sBackupPath = normalizePath( sPath );
	}

	public void setPriorVersionConfigFilePath(String sPath)
	{
		sBackupPath = normalizePath( sPath );
	}

	public void setTargetPath(String sPath)
	{
		sTargetPath = normalizePath( sPath );
	}
}
