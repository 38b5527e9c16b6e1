/*
 * Runs Migrate end to end. Each test builds a fresh install folder from the stubs tree, then
 * launches Migrate in a separate java process with os.name and installPath passed as system
 * properties. It then checks the exit code, the console output, the log and error files left in
 * tmp, and the schema and configuration files written. newInstall must run first, because migrate,
 * read, write and delete all resolve paths against the install field it sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the real Migrate main in a child JVM, as users run it, on a temp copy of the stand-in
 * install tree in stubs/.
 */
public class MigrateTest
{
	/**
	 * Relative etc folder of the AIX layout, and the place newInstall puts the stub etc tree in
	 * every test except the platform test.
	 */
	private static final String ETC = "usr/ldap/etc/";

	/**
	 * JUnit creates and removes a fresh folder for each test method, so installs and output files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Root of the current install. Each newInstall call reassigns it, so a test that calls
	 * newInstall twice works on the second tree from then on.
	 */
	private Path install;
	/**
	 * Combined stdout and stderr of the last child process, passed to assertions as their failure
	 * message.
	 */
	private String output;

	/** A new install folder holding stubs/usr/ldap/etc under the given etc folder, and tmp. */
	private void newInstall( String sEtc ) throws IOException
	{
		// newFolder gives a distinct folder on each call, so repeated installs within one test do
		// not collide.
		install = temp.newFolder().toPath();
		copy( Paths.get( "stubs", "tmp" ), install.resolve( "tmp" ) );
		copy( Paths.get( "stubs", ETC ), install.resolve( sEtc ) );
	}

	private static void copy( Path source, Path target ) throws IOException
	{
		// Only the parent is created here. The walk's first path is source itself, which
		// Files.copy creates as the target folder, so target must not exist beforehand.
		Files.createDirectories( target.getParent() );
		// Files.walk yields each directory before its contents, so every folder exists before its
		// files are copied into it. The stream is closed to release directory handles.
		try ( Stream<Path> walk = Files.walk( source ) )
		{
			for ( Path p : (Iterable<Path>)walk::iterator )
			{
				// Relativize maps each source path onto target; for source stubs/tmp and p
				// stubs/tmp/a.log, the copy lands at install/tmp/a.log.
				Files.copy( p, target.resolve( source.relativize( p ).toString() ) );
			}
		}
	}

	private int java( String... javaArgs ) throws Exception
	{
		// Starts the same JVM the tests run on, with the classpath set to the folder or jar that
		// holds the Migrate class.
		List<String> command = new ArrayList<>( Arrays.asList(
			Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp",
			new File( Migrate.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath() ) );
		command.addAll( Arrays.asList( javaArgs ) );
		File out = temp.newFile();
		// Merging stderr into stdout and sending both to a file means the child never blocks on an
		// unread pipe.
		Process process = new ProcessBuilder( command ).redirectErrorStream( true ).redirectOutput( out ).start();
		int exitCode = process.waitFor();
		// The file is read only after waitFor returns, so the captured output is complete.
		output = new String( Files.readAllBytes( out.toPath() ), StandardCharsets.UTF_8 );
		return exitCode;
	}

	private int migrate( String sOsName, String... args ) throws Exception
	{
		// os.name is overridden so one host can act as each platform. The system properties must
		// come before the class name, and anything after the class name reaches Migrate's main as
		// arguments.
		List<String> javaArgs = new ArrayList<>( Arrays.asList(
			"-Dos.name=" + sOsName, "-DinstallPath=" + install, "Migrate" ) );
		javaArgs.addAll( Arrays.asList( args ) );
		return java( javaArgs.toArray( new String[0] ) );
	}

	private String read( String sPath ) throws IOException
	{
		return new String( Files.readAllBytes( install.resolve( sPath ) ), StandardCharsets.UTF_8 );
	}

	private String stub( String sPath ) throws IOException
	{
		return new String( Files.readAllBytes( Paths.get( "stubs", sPath ) ), StandardCharsets.UTF_8 );
	}

	private void delete( String sPath ) throws IOException
	{
		try ( Stream<Path> walk = Files.walk( install.resolve( sPath ) ) )
		{
			// Reverse path order puts every child before its parent, so each directory is already
			// empty when it is deleted.
			for ( Path p : (Iterable<Path>)walk.sorted( ( a, b ) -> b.compareTo( a ) )::iterator )
			{
				Files.delete( p );
			}
		}
	}

	private void write( String sPath, String sText ) throws IOException
	{
		Files.write( install.resolve( sPath ), sText.getBytes( StandardCharsets.UTF_8 ) );
	}

	@Test
	public void withoutInstallPathPrintsUsage() throws Exception
	{
		// No installPath property is set here, so Migrate must exit with 1 and print usage.
		assertEquals( 1, java( "Migrate" ) );
		assertTrue( output, output.startsWith( "Usage: java -DinstallPath=<installPath> -jar <jarPath>Migrate321.jar" ) );
	}

	@Test
	public void eachPlatformFindsItsFolders() throws Exception
	{
		// Each row holds the os.name value, the etc folder that platform uses, and the plugin
		// library path expected in the migrated slapd32.conf.
		String[][] platforms = {
			{ "AIX", ETC, "/lib/libcl.a" },
			{ "SunOS", "opt/IBMldaps/etc/", "/lib/libcl.so" },
			{ "Windows NT", "etc/", "/bin/libcl.dll" } };
		for ( String[] platform : platforms )
		{
			// A new install per row, since a migrated tree is no longer valid input for the next
			// platform.
			newInstall( platform[1] );
			assertEquals( output, 0, migrate( platform[0] ) );
			assertTrue( read( "tmp/migrate321.log" ).contains(
				"Replaced OID : 2.5.6.6 in " + install.resolve( platform[1] + "V3.system.oc" ) ) );
			assertTrue( read( platform[1] + "slapd32.conf" ).contains(
				"ibm-SlapdPlugin: preoperation " + platform[2] + " CLInit" ) );
		}
	}

	@Test
	public void unknownPlatformOrMissingTmpStops() throws Exception
	{
		newInstall( ETC );
		assertEquals( 1, migrate( "Linux" ) );
		assertTrue( output, output.contains( "Unhandled operating system name: Linux" ) );

		// With tmp gone, Migrate cannot create its error file, which must give the separate exit
		// code 2.
		delete( "tmp" );
		assertEquals( 2, migrate( "AIX" ) );
		assertTrue( output, output.contains( "Failure creating log file: " + install.resolve( "tmp/migrate.errors" ) ) );
	}

	@Test
	public void customAndChangedEntriesAreMigrated() throws Exception
	{
		newInstall( ETC );
		assertEquals( output, 0, migrate( "AIX" ) );
		String log = read( "tmp/migrate321.log" );
		assertTrue( log, log.contains( "Added OID    : 1.3.6.1.4.1.32473.1.1 to " + install.resolve( ETC + "V3.modifiedschema" ) ) );
		assertTrue( log, log.contains( "Replaced OID : 2.5.6.6 in " + install.resolve( ETC + "V3.system.oc" ) ) );
		assertTrue( log, log.contains( "Skipped OID  : 2.5.4.3" ) );
		// The summary counts are matched together with their line breaks, so their order and
		// spacing are fixed.
		assertTrue( log, log.contains( "Added   : 2\nReplaced: 1\nSkipped : 2\n" ) );

		String oc = read( ETC + "V3.system.oc" );
		assertTrue( oc, oc.contains( "MAY ( description $ seeAlso $ telephoneNumber ) )" ) );
		assertFalse( oc, oc.contains( "userPassword" ) );
		assertTrue( oc, oc.contains( "NAME 'organizationalPerson'" ) );
		String at = read( ETC + "V3.system.at" );
		assertTrue( at, at.contains( "DBNAME( 'cn' 'cn' ) ACCESS-CLASS normal LENGTH 256 )" ) );
		String custom = read( ETC + "V3.modifiedschema" );
		assertTrue( custom, custom.contains( "NAME 'exampleBadge' DESC 'Badge code.' EQUALITY 2.5.13.7 SYNTAX" ) );
	}

	@Test
	public void missingSchemaFoldersStop() throws Exception
	{
		// Each row is the expected error text followed by the etc entries to delete. The third row
		// removes all three current schema files.
		String[][] cases = {
			{ "No source schema files exist on ", "userV32" },
			{ "No prior version schema files exist on ", "ldapV32" },
			{ "No schema files exist on ", "V3.system.at", "V3.system.oc", "V3.modifiedschema" } };
		for ( String[] c : cases )
		{
			newInstall( ETC );
			// Starts at 1 because c[0] holds the message, not a path.
			for ( int i = 1; i < c.length; i++ )
			{
				delete( ETC + c[i] );
			}
			assertEquals( 1, migrate( "AIX" ) );
			assertTrue( read( "tmp/migrate.errors" ).contains( c[0] ) );
		}
	}

	@Test
	public void entriesOfBothFormsAreParsedAndFixedUp() throws Exception
	{
		newInstall( ETC );
		assertEquals( output, 0, migrate( "AIX" ) );
		String oc = read( ETC + "V3.system.oc" );
		assertTrue( oc, oc.contains( "objectclasses=( 2.5.6.6 NAME 'person' DESC 'A person.' SUP 'top' STRUCTURAL"
			+ " MUST ( cn $ sn ) MAY ( description $ seeAlso $ telephoneNumber ) )\n" ) );
		assertTrue( oc, oc.contains( "objectclasses=( 2.5.6.0 NAME 'top' DESC 'Top of the superclass chain.'"
			+ " ABSTRACT MUST ( objectClass ) )\n" ) );
		String at = read( ETC + "V3.system.at" );
		assertTrue( at, at.contains( "attributetypes=( 2.5.4.4 NAME ( 'sn' 'surName' ) DESC 'Surname.' EQUALITY 2.5.13.2"
			+ " SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 USAGE userApplications )\n"
			+ "IBMAttributetypes=( 2.5.4.4 DBNAME( 'sn' 'sn' ) ACCESS-CLASS normal LENGTH 128 )\n" ) );
		String custom = read( ETC + "V3.modifiedschema" );
		assertTrue( custom, custom.contains( "objectclasses=( 1.3.6.1.4.1.32473.2.1 NAME 'exampleEmployee' DESC 'A person with a"
			+ " badge.' SUP person STRUCTURAL MAY ( exampleBadge $ telephoneNumber ) )\n" ) );
		assertTrue( custom, custom.contains( "\nibmattributetypes=( 1.3.6.1.4.1.32473.1.1 DBNAME(" ) );
		// A reference to an undefined key is reported in migrate.errors, while the run still exits
		// with 0.
		assertTrue( read( "tmp/migrate.errors" ).contains( "Cannot locate key \"1.3.6.1.4.1.32473.1.9\"" ) );
	}

	@Test
	public void noSaveOptionWritesNoSchema() throws Exception
	{
		newInstall( ETC );
		// The -n flag still performs and logs the migration, but the asserts below require the
		// schema files to stay byte-identical to the stubs.
		assertEquals( output, 0, migrate( "AIX", "-n" ) );
		String log = read( "tmp/migrate321.log" );
		assertTrue( log, log.contains( "Replaced OID : 2.5.6.6" ) );
		assertTrue( log, log.contains( "Warning:  Changes not saved.  -n flag specified." ) );
		assertEquals( stub( ETC + "V3.system.oc" ), read( ETC + "V3.system.oc" ) );
		// The stub etc folder has no slapd32.conf at its top, as the source and target test shows,
		// so its presence means -n still writes the server configuration.
		assertTrue( Files.exists( install.resolve( ETC + "slapd32.conf" ) ) );
	}

	@Test
	public void sourceAndTargetOptionsChooseTheFolders() throws Exception
	{
		newInstall( ETC );
		Path backup = install.resolve( "backup" );
		// Moving userV32 away from its default place shows that -s is honored. The source is
		// passed with a trailing slash and the target without one.
		Files.move( install.resolve( ETC + "userV32" ), backup );
		Path target = Files.createDirectory( install.resolve( "out" ) );
		assertEquals( output, 0, migrate( "AIX", "-s", backup + "/", "-t", target.toString() ) );
		assertTrue( read( "out/V3.system.oc" ).contains( "seeAlso" ) );
		assertTrue( read( "out/slapd32.conf" ).startsWith( "#\n# Note: this file created by migrating file:\n#      "
			+ backup + "/slapd32.conf\n" ) );
		assertEquals( stub( ETC + "V3.system.oc" ), read( ETC + "V3.system.oc" ) );
		// With -t given, the default etc folder gets neither changed schema nor a new
		// slapd32.conf.
		assertFalse( Files.exists( install.resolve( ETC + "slapd32.conf" ) ) );
	}

	@Test
	public void serverConfigurationGetsTheChangeLogPlugin() throws Exception
	{
		String plugin = "# Additional change log plugin required\n"
			+ "ibm-SlapdPlugin: preoperation /lib/libcl.a CLInit \"cn=changelog, o=Example\"\n";
		newInstall( ETC );
		assertEquals( output, 0, migrate( "AIX" ) );
		String conf = read( ETC + "slapd32.conf" );
		assertTrue( conf, conf.startsWith( "#\n# Note: this file created by migrating file:\n#      "
			+ install.resolve( ETC + "userV32/slapd32.conf" ) + "\n#\n# Stand-in" ) );
		assertTrue( conf, conf.contains( "ibm-slapdSuffix: cn=changelog, o=Example\n" + plugin + "\ndn: cn=Front End" ) );
		assertTrue( conf, conf.contains( "\n# \n" ) );
		assertFalse( conf, conf.contains( "ibm-slapdSslKeyDatabasePW" ) );
		assertTrue( conf, conf.endsWith( "cn: Front End\n# End of server configuration file\n" ) );

		String backup = read( ETC + "userV32/slapd32.conf" );
		// indexOf finds the newline before the Front End entry, and the extra minus 1 also drops
		// the newline ahead of it, so the backup ends right after the suffix line with no final
		// newline. Migrate must still add that newline, the plugin and the closing comment.
		write( ETC + "userV32/slapd32.conf", backup.substring( 0, backup.indexOf( "\ndn: cn=Front End" ) - 1 ) );
		assertEquals( output, 0, migrate( "AIX" ) );
		assertTrue( read( ETC + "slapd32.conf" ).endsWith( "o=Example\n" + plugin + "# End of server configuration file\n" ) );
	}

	@Test
	public void includeListChoosesTheBackupSchemaFiles() throws Exception
	{
		newInstall( ETC );
		String conf = read( ETC + "userV32/slapd32.conf" );
		// Dropping only the V3.system.oc include means the backup oc file is not read, so person
		// is not replaced and the current file keeps userPassword.
		write( ETC + "userV32/slapd32.conf", conf.replace( "ibm-slapdIncludeSchema: /usr/ldap/etc/V3.system.oc\n", "" ) );
		assertEquals( output, 0, migrate( "AIX" ) );
		assertFalse( read( "tmp/migrate321.log" ).contains( "Replaced OID : 2.5.6.6" ) );
		assertTrue( read( ETC + "V3.system.oc" ).contains( "userPassword" ) );

		newInstall( ETC );
		// With no include lines at all, the backup oc file is used again and person is replaced.
		write( ETC + "userV32/slapd32.conf", conf.replaceAll( "ibm-slapdIncludeSchema: .*\n", "" ) );
		assertEquals( output, 0, migrate( "AIX" ) );
		assertTrue( read( "tmp/migrate321.log" ).contains( "Replaced OID : 2.5.6.6" ) );
	}

	@Test
	public void malformedEntryIsReportedAtItsLineInItsFile() throws Exception
	{
		newInstall( ETC );
		write( ETC + "userV32/V3.system.oc", read( ETC + "userV32/V3.system.oc" ) + "( 1.2.9 NAME 'x' ) extra\n" );
		assertEquals( output, 0, migrate( "AIX" ) );
		assertTrue( read( "tmp/migrate.errors" ).contains( "Malformed schema entry at line 6 in "
			+ install.resolve( ETC + "userV32/V3.system.oc" ) + "." ) );
	}
}
