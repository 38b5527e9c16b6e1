import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class ConfigFile
{
	private final static String INCLUDE_SCHEMA = "ibm-slapdIncludeSchema";
	private final static String SUFFIX			= "ibm-slapdSuffix:";

	private static final String CONFIG_FILE_NAME = "slapd32.conf";

	private AbstractPaths paths;

	private String sPriorConfigFileSpec;
	private String sCurrentConfigFileSpec;

	public ConfigFile()
	{}

	public ConfigFile( AbstractPaths paths )
	{
		this.paths = paths;
		sPriorConfigFileSpec = paths.getPriorVersionConfigFilePath()
				+ File.separator
				+ CONFIG_FILE_NAME;
		sCurrentConfigFileSpec = paths.getTargetPath()
				+ File.separator
				+ CONFIG_FILE_NAME;
	}

	/**
	 * @return String The sFileSpec property value.
	 */
	public String getFileSpec()
	{
		return sPriorConfigFileSpec;
	}

	/**
	 * @return File[] File objects for the migratable schema files.
	 */
	public File[] getMigratableSchemaFiles()
	{
		// Returns null when the vector is empty and the backup folder cannot be listed.
		File[] files = null;

		Vector vector = new Vector();

		String sLine;
		BufferedReader br;

		// scan the schema include lines of the prior configuration file
		try
		{
			br = new BufferedReader( new FileReader( sPriorConfigFileSpec ) );

			sLine = br.readLine();
			while ( sLine != null )
			{
				if ( sLine.startsWith( INCLUDE_SCHEMA ) )
				{
					// extract the file name
					String sFileSpec = sLine.substring( INCLUDE_SCHEMA.length() );
					sFileSpec = sFileSpec.trim();
					sFileSpec = unquoted( sFileSpec );
					File file = new File( sFileSpec );
					sFileSpec = file.getName();
					vector.addElement( paths.getPriorVersionBackupPath() + File.separator + sFileSpec );
				}

				sLine = br.readLine();
			}

			br.close();
		}
		catch ( IOException e )
		{
			// A read failure is only logged; the method still falls through to the directory
			// listing.
			ErrorLog.getLog().println( e.getMessage() );
		}

		if ( !vector.isEmpty() )
		{
			// re-organize the list into an array of files
			files = new File[vector.size()];
			for ( int i = 0; i < vector.size(); i++ )
			{
				files[i] = new File( (String)vector.elementAt( i ) );
			}		
		}
		else
		{
			// no migratable schema file names were collected,
			// so grab them all
			files = new File( paths.getPriorVersionBackupPath() ).listFiles( new SchemaFileFilter() );
		}

		return files;
	}

	/**
	 * @return String The server file specification for the config file
	 * to be migrated.
	 */
	public String getServerFileSpec()
	{
		return sCurrentConfigFileSpec;
	}

	/**
	 * Copies the prior configuration file to the current one, adding the
	 * change log plugin when a change log object is present.
	 */
	public void migrate()
	{
		try
		{
			BufferedReader br = new BufferedReader( new FileReader( sPriorConfigFileSpec ) );
			FileOutputStream fos = new FileOutputStream( sCurrentConfigFileSpec );
			PrintWriter pw = new PrintWriter( fos );

			System.out.println( "Migrating " + sPriorConfigFileSpec + " to " + sCurrentConfigFileSpec + " ..." );
			String sLine;

			sLine = br.readLine();

				// Plugin state: changeLogFound is set at the change log entry, and pluginAdded
				// ensures the plugin line is written only once.
				boolean changeLogFound = false;
				boolean pluginAdded = false;
				String  changeLogSuffix = "cn=changelog";
				String  libExtension = "dll";
				String  libDirectory = "bin";

				// The library extension and folder follow the running platform; unknown platforms
				// keep the Windows defaults.
				String os = System.getProperty( "os.name" ).toUpperCase();
				if ( ( os.indexOf(" NT")    >= 0 )
				||   ( os.indexOf(" 98")    >= 0 )
				||   ( os.indexOf(" 2000")   >= 0 )
				||   ( os.indexOf(" 95")    >= 0 ) )
				{
					libExtension = "dll";
					libDirectory = "bin";
				}
				else if ( os.indexOf("AIX")     >= 0 )
				{
					libExtension = "a";
					libDirectory = "lib";
				}
				else if ( ( os.indexOf("SOLARIS") >= 0 )
				||   ( os.indexOf("SUNOS")   >= 0 ) )
				{
					libExtension = "so";
					libDirectory = "lib";
				}
				else if ( os.indexOf("LINUX")   >= 0 )
				{
					libExtension = "so";
					libDirectory = "lib";
				}

			pw.println( "#" );
			pw.println( "# Note: this file created by migrating file:" );
			pw.println( "#      " + sPriorConfigFileSpec );
			pw.println( "#" );

			while ( sLine != null )
			{
				if ( pluginAdded == false )
				{
					if ( sLine.startsWith( "dn: cn=Change Log" ) )
					{
						changeLogFound = true;
						System.out.println( "Detected change log object." );
					}
					else if ( changeLogFound == true )
					{
						// A blank line ends an LDIF entry, so the plugin is inserted just before
						// the change log entry closes.
						if ( sLine.length() == 0 )
						{
							pw.println( "# Additional change log plugin required" );
							pw.println( "ibm-SlapdPlugin: preoperation "
							+ File.separator + libDirectory + File.separator + "libcl."
							+ libExtension + " CLInit \"" + unquoted( changeLogSuffix ) + "\"" );
							pluginAdded = true;
							System.out.println( "Added plugin to change log object." );
						}
						else if ( sLine.startsWith( SUFFIX ) )
						{
							// The last suffix seen inside the change log entry replaces the
							// default "cn=changelog" used in the plugin line.
							changeLogSuffix = sLine.substring( SUFFIX.length() ).trim();
							System.out.println( "Detected change log suffix:" + changeLogSuffix + "." );
						}
					}
				}

				// blank out the 'ibm-slapdSslKeyDatabasePW:' line when its value is 'none'
				if ( sLine.toUpperCase().startsWith( "IBM-SLAPDSSLKEYDATABASEPW:" )
				&&   sLine.endsWith( "none" ) )
				{
					pw.println( "# " );
				}
				else
				{
					pw.println( sLine );
				}

				sLine = br.readLine();
			}

			br.close();

			// When the change log entry reaches end of file without a blank line, the plugin is
			// appended after the copied content.
			if ( ( changeLogFound == true ) && ( pluginAdded == false ) )
			{
				pw.println( "# Additional change log plugin required" );
				pw.println( "ibm-SlapdPlugin: preoperation "
				+ File.separator + libDirectory + File.separator + "libcl."
				+ libExtension + " CLInit \"" + unquoted( changeLogSuffix ) + "\"" );
				System.out.println( "Added plugin to change log object at end of file." );
			}

			pw.println( "# End of server configuration file" );

			pw.close();

			fos.close();
		}
		catch ( IOException e )
		{
			// A missing prior file leaves the output file untouched; a later read failure may
			// leave it partly written, and its streams are not closed.
			ErrorLog.getLog().println( e.getMessage() );
		}
	}

	/**
	 * @param sFileSpec Sets the sFileSpec property value.
	 */
	public void setFileSpec( String sFileSpec )
	{
		sPriorConfigFileSpec = sFileSpec;
	}

	public String unquoted(String sValue)
	{
		String sResponse = sValue;
		// Only strips a closing quote when an opening one was present, so "abc\"" is returned
		// unchanged.
		if (sValue.startsWith("\""))
		{
			sValue = sValue.substring(1);
			if (sValue.endsWith("\""))
			{
				sValue = sValue.substring(0, sValue.length()-1);
			}
			sResponse = sValue;
		}
		return sResponse;
	}
}
