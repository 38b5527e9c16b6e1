import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class Migrate
{
   private static AbstractPaths paths;
   private static ConfigFile configFile;
   private static LogFile changeLog;
   private static final String LOG_FILE_NAME = "migrate321.log";

   private boolean bSaveSchemaChanges = true;
   private File[] targetSchemaFiles;
   private int iLineNumber = 0;
   public static final String REPORT_SEPARATOR = "--------------------------------------------------------------------------------";

   /**
    * Constructor for the object.
    */
   public Migrate(String installPath, String[] args)
   {
      // Initialize the paths.
      // Determine which operating system is running.
      String osName = System.getProperty("os.name");
      if (osName == null)
      {
         System.out.println("Unable to retrieve operating system name.");
         System.exit(1);
      }
      else
      {
         // Only these exact os.name values are recognised; any other platform stops the program
         // with exit code 1 before any log is opened.
         if ( (osName.equalsIgnoreCase("Windows NT")) ||
              (osName.equalsIgnoreCase("Windows 95")) )
         {
            paths = new WindowsNTPaths(installPath);
         }
         else if (osName.equalsIgnoreCase("AIX"))
         {
            paths = new AIXPaths(installPath);
         }
         else if ( (osName.equalsIgnoreCase("SOLARIS")) ||
                   (osName.equalsIgnoreCase("SUNOS")) )
         {
            paths = new SolarisPaths(installPath);
         }
         else
         {
            System.out.println("Unhandled operating system name: " + osName);
            System.exit(1);
         }
      }

      // Parse command line args.
      if (args.length > 0)
      {
         // Options are parsed after paths is chosen, because -s and -t write into the paths
         // object.
         parseCommandLine(args);
      }

      // Start error log
      new ErrorLog(paths.getErrorLogPath());
      // Start detailed change log.
      changeLog = new LogFile(paths.getChangeLogPath() + File.separator +
                              LOG_FILE_NAME);
      changeLog.println(REPORT_SEPARATOR);
      changeLog.println("Begin Schema Migration: " + DateFormat.getDateTimeInstance().format(new Date()));
      changeLog.println(REPORT_SEPARATOR);

      // Read the configuration file.
      configFile = new ConfigFile(paths);

      // Migrate schema files.
      migrateSchemaFiles();

      changeLog.println(REPORT_SEPARATOR);
      changeLog.println("End Schema Migration: " + DateFormat.getDateTimeInstance().format(new Date()));
      changeLog.println(REPORT_SEPARATOR);

      changeLog.println(REPORT_SEPARATOR);
      changeLog.println("Begin Server Configuration Migration: " + DateFormat.getDateTimeInstance().format(new Date()));
      changeLog.println(REPORT_SEPARATOR);

      changeLog.println(configFile.getFileSpec() + " -> " + 
            configFile.getServerFileSpec());

      // Migrate server configuration file entries.
      configFile.migrate();

      changeLog.println(REPORT_SEPARATOR);
      changeLog.println("End Server Configuration Migration: " + DateFormat.getDateTimeInstance().format(new Date()));
      changeLog.println(REPORT_SEPARATOR);
   }

   /**
    * Compares the source schema to the target schema.  Adds any source entries
    * that don't exist in the target schema.  Replaces target schema entries
    * with source schema entries if the source schema entry isn't the same as
    * the prior version's entry.
    * 
    * Note:  oid is a <b>key</b> used as a unique identifier for all schema 
    *        entries.
    */
   private Hashtable compareSchema(Hashtable sourceSchema, Hashtable priorSchema, Hashtable targetSchema)
   {
   	int added = 0, replaced = 0, skipped = 0;
   	Enumeration enumeration = sourceSchema.keys();
   	// For each source schema entry...
   	while(enumeration.hasMoreElements())
   	{
   		// Get the oid.
         String oid = (String)enumeration.nextElement();
         // Exception OIDs are skipped before any lookup, so they are neither added nor replaced,
         // even if present in the target.
         if (isExceptionEntry(oid))
         {
         	skipped++;
         	this.getChangeLog().println("Skipped OID  : " + oid);
         	continue;
         }
   		// Get the source schema entry
   		SchemaEntry sourceSchemaEntry = (SchemaEntry)sourceSchema.get(oid);
   		// See if the same oid exists in the target schema.
   		if (targetSchema.containsKey(oid))
   		{
   			SchemaEntry targetSchemaEntry = (SchemaEntry)targetSchema.get(oid);
   			SchemaEntry priorSchemaEntry = (SchemaEntry)priorSchema.get(oid);
   			// An OID found in the target but not in the prior version is left as the target has
   			// it; only an entry that differs from its prior-version value is copied over.
   			if (priorSchemaEntry != null)
   			{
					// See if the source schema entry is not the same as the prior  
   	   			// version's value.
		   		if (!sourceSchemaEntry.equals(priorSchemaEntry))
		   		{
		   			// The source entry has been modified from the prior version
		   			// and possibly holds custom values.  We need to replace it.
		   			sourceSchemaEntry.setParentFile(translateSchemaFile(targetSchemaEntry));
		   			targetSchema.put(oid, sourceSchemaEntry);
		   			replaced++;
		   			this.getChangeLog().println("Replaced OID : " + oid + " in " +
		   				sourceSchemaEntry.getParentFile().getAbsolutePath());
		   		}		   		
   			}		   		
   		}
   		else
   		{
   			// Add the custom entry to the target schema.
   			String fileName = translateSchemaFile(sourceSchemaEntry).getName();
   			// If no target file has the same name as the source entry's file, the parent file
   			// stays the source file; saveSchema then logs the entry as an invalid target file
   			// instead of writing it.
   			for(int i = 0; i < targetSchemaFiles.length; i++)
   			{
   				if (fileName.equals(targetSchemaFiles[i].getName()))
   				{
   					sourceSchemaEntry.setParentFile(targetSchemaFiles[i]);
   					break;
   				}
   			}
   			targetSchema.put(oid, sourceSchemaEntry);
   			added++;
   			this.getChangeLog().println("Added OID    : " + oid + " to " +
   				sourceSchemaEntry.getParentFile().getAbsolutePath());
   		}
   	}
   	this.getChangeLog().println("---------------------------------");
   	this.getChangeLog().println("Added   : " + added);
  		this.getChangeLog().println("Replaced: " + replaced);
  		this.getChangeLog().println("Skipped : " + skipped);
   	// The target table is changed in place and returned, so the caller's targetSchemaHashtable and
   	// the result are the same object.
   	return targetSchema;
   }
   
    /**
    * Count the number of instances of the specified character within a target
    * String.  Target characters contained inside a single quote are not 
    * counted.
    *
    * @param target a String.
    * @param matchChar the character to match.
    * @return the number of instances found matching the specific character.
    */
   private int countChar(String target, char matchChar)
   {
   	boolean bInQuote = false;
   	int count = 0;
   	for (int i = 0; i < target.length(); i++)
   	{
   		if (target.charAt(i) == '\'')
   		{
   			// A quote at index 0 has no preceding character, so it always toggles; later quotes
   			// toggle only when not preceded by a backslash. For "a '(' b(" counting '(' gives 1.
   			if (i == 0)
   			{
   				bInQuote = !bInQuote;
   			}
   			else if (target.charAt(i - 1) != '\\')
   			{
   				bInQuote = !bInQuote;
   			}
   		}
   		if ( (target.charAt(i) == matchChar) &&
   			  (bInQuote == false) )
   		{
   			count++;
   		}
   	}
  	return count;
   }
   
   private String fixupAttributetypesEntry(String entry)
   {
   	String fixedEntry = "";
		StringTokenizer st = new StringTokenizer(entry, " ");
		boolean bInQuote = false;
		boolean bHasUSAGE = false;
		while(st.hasMoreElements())
		{
			String s = st.nextToken();
			if ( (s.equals("USAGE")) &&
			     (!bInQuote) )
			{
				bHasUSAGE = true;
			}
			// USAGE userApplications is inserted before the last token, normally the closing ")",
			// so "attributetypes=( 1.2 NAME 'x' )" becomes "... 'x' USAGE userApplications )".
			if (!st.hasMoreElements() && !bHasUSAGE)
			{
				fixedEntry += "USAGE userApplications ";
			}
			fixedEntry += s + " ";
			// The quote state is updated after the token is examined, so a keyword inside a quoted
			// token such as a description is not taken as USAGE.
			bInQuote = setInQuote(s, bInQuote);
		}
		fixedEntry = fixedEntry.trim();
		return fixedEntry;
   }
   
   /**
    * Inserts any missing entries that may cause migration processing to fail.
    * The Objectclasses entry is missing a "STRUCTURAL || ABSTRACT ..." 
    * token in some cases.  
    * @param entry
    * @return fixedEntry, the entry with any corrections or the original entry.
    */
   private String fixupEntry(String entry)
   {
   	String fixedEntry = "";
   	String originalSchemaType = "";
      StringTokenizer strTok = new StringTokenizer(entry, " ");
      // Get the original schema type.
      originalSchemaType = (String)(strTok.nextElement());
      // See if we are looking at an ObjectClasses entry
      if (originalSchemaType.equals("objectclasses=("))
      {
			fixedEntry = fixupObjectclassesEntry(entry);
      }
      else if (originalSchemaType.equals("attributetypes=("))
      {
      	fixedEntry = fixupAttributetypesEntry(entry);
      }
      else if (originalSchemaType.equals("IBMAttributetypes=("))
      {
      	fixedEntry = fixupIBMAttributetypesEntry(entry);
      }
      else 
      {
      	fixedEntry = entry;
      }
      // Remove leading and trailing whitespace.
      fixedEntry = fixedEntry.trim();
      return fixedEntry;
   }
   
   private String fixupIBMAttributetypesEntry(String entry)
   {
   	String fixedEntry = "";
		StringTokenizer st = new StringTokenizer(entry, " ");
		boolean bInQuote = false;
		boolean bHasAccessClass = false;
		while(st.hasMoreElements())
		{
			String s = st.nextToken();
			if (!bInQuote)
			{
				// Join DBNAME and its opening paren into a single token.
				if (s.equals("DBNAME"))
				{
					if (st.hasMoreElements())
					{
						s = st.nextToken();
						// If the next entry is "(" then we have a valid 
						// entry.  Continue processing.
						if (s.equals("("))
						{
							// DBNAME followed by a separate "(" is merged into "DBNAME(" so the
							// token reads as one unit.
							s = "DBNAME(";
						}
						// Otherwise, we have an invalid entry.  Log it, and
						// return the original entry.
						else
						{
				      	changeLog.println("Malformed schema entry: " + entry);
				      	return entry;
						}
					}
					else
					{
						// Log the error and return the original entry.
			      	changeLog.println("Malformed schema entry:" + 
			      		entry);
				      	return entry;
					}
				}
				if (s.equals("ACCESS-CLASS"))
				{
					bHasAccessClass = true;
				}
				// The access class entry is missing.
				if ( (!bHasAccessClass) &&
					  ( (s.equals("LENGTH")) || (!st.hasMoreElements()) ) )
				{
					fixedEntry += "ACCESS-CLASS normal ";
					bHasAccessClass = true;
				}
			}
			fixedEntry += s + " ";
			bInQuote = setInQuote(s, bInQuote);
		}
		fixedEntry = fixedEntry.trim();
		return fixedEntry;
   }

   private String fixupObjectclassesEntry(String entry)
   {
   	String fixedEntry = "";
		StringTokenizer st = new StringTokenizer(entry, " ");
		boolean bInQuote = false;
		boolean bHasSTRUCTURAL = false;
		while(st.hasMoreElements())
		{
			String s = st.nextToken();
			if (!bInQuote)
			{
				if (s.equals("SUP"))
				{
					// The next item could be one or more names enclosed in 
					// the "( )" characters or a single name.
					fixedEntry += "SUP ";
					if (st.hasMoreElements())
					{
						s = st.nextToken();
						// If the token doesn't begin with an open parens,
						// then the SUP supports only one superior.
						if (!s.equals("("))
						{
							// A single superior name is wrapped in single quotes; a parenthesised
							// list is left as is.
							s = "'" + s + "'";
						}
					}
					else
					{
						// Log the error and return the original entry.
			      	changeLog.println("Malformed schema entry: " + entry);
			      	return entry;
					}
				}
				else if ( (s.equals("MAY")) ||
					 (s.equals("MUST")) )
				{
					// STRUCTURAL is inserted before the first MAY or MUST when no kind keyword
					// came earlier.
					if (!bHasSTRUCTURAL)
					{
						fixedEntry += "STRUCTURAL ";
						bHasSTRUCTURAL = true;
					}
					// The next item will be an attribute or a list of 
					// attributes within "( )" parens.  We need to put a space
					// inside the parens for the StringTokenizer to handle the 
					// contents properly.
					fixedEntry += s + " ";
					if (st.hasMoreElements())
					{
						s = st.nextToken();
						// If the token doesn't begin with an open parens,
						// then the MAY/MUST supports only one attribute.
						if (!s.equals("("))
						{
							// A single MAY or MUST attribute is wrapped in "( ... )" with spaces,
							// so later space tokenising sees the parens as separate tokens.
							s = "( " + s + " )";
						}
					}
					else
					{
						// Log the error and return the original entry.
			      	changeLog.println("Malformed schema entry: " + entry);
			      	return entry;
					}
				}
				else
				{
					if ( (!bHasSTRUCTURAL) &&
				     	 ( (s.equals("STRUCTURAL")) ||
				        ( (s.equals("AUXILIARY"))  ||
				        (s.equals("ABSTRACT")) ) ) )
					{
						bHasSTRUCTURAL = true;
					}
				}
			}
			// The objectClass entry is missing a STRUCTURAL entry.
			if ( (!bHasSTRUCTURAL) &&
				  (!st.hasMoreElements()) )
			{
				fixedEntry += "STRUCTURAL ";
				bHasSTRUCTURAL = true;
			}
			fixedEntry += s + " ";
			bInQuote = setInQuote(s, bInQuote);
		}
		fixedEntry = fixedEntry.trim();
		return fixedEntry;
   }

   public static LogFile getChangeLog() {
		return changeLog;
    	}
    	
   /**
    * Checks to see if the specified OID is in the list of OID entries that
    * should be ignored in the schema migration.
    * 
    * @param oid, String object
    * @return boolean object indicating if the oid is in the exception list.
    */
   private boolean isExceptionEntry(String oid)
   {
   	boolean bIsExceptionEntry = false;
      // Matching ignores case, so OIDs differing only in letter case are treated as the same
      // exception.
      String exceptionList[] = OIDExceptionList.getList();
   	int i;
   	for (i = 0; i < exceptionList.length; i++)
   	{
   		if (oid.equalsIgnoreCase(exceptionList[i]))
   		{
   			bIsExceptionEntry = true;
   			break;
   		}
   	}
   	return bIsExceptionEntry;
   }

   /**
    * Loads the entire schema into a hashtable. The oid is used as the key.
    */
   private Hashtable loadSchema(File[] schemaFiles)
   {
   	Hashtable schemaHashtable = new Hashtable();
   	int i;
   	for (i = 0; i < schemaFiles.length; i++)
   	{
   		File sourceSchemaFile = schemaFiles[i];
         // All files share one table keyed by OID, so an OID defined again in a later file
         // replaces the earlier entry.
         this.readSchemaFile(sourceSchemaFile, schemaHashtable);
   	}
   	return schemaHashtable;
   }

   /**
    * The main program for the Migrate class
    *
    * @param args Command line arguments
    */
   public static void main(String[] args)
   {
      String installPath = System.getProperty("installPath");
      if (installPath == null)
      {
         printUsage();
      }
      else
      {
         try
         {
            // Any exception from the whole migration is printed here; the exit paths inside still
            // end the process with their own codes.
            new Migrate(installPath, args);
         }
         catch (Exception e)
         {
            System.out.println(e.getMessage());
         	e.printStackTrace();
         }
      }
   }

   private void migrateSchemaFiles()
   {
   	File[] sourceSchemaFiles, schemaFiles;
   	sourceSchemaFiles = configFile.getMigratableSchemaFiles();
	
   	if ( (sourceSchemaFiles == null) ||
   		  (sourceSchemaFiles.length == 0) )
   	{
   		ErrorLog.getLog().println("No source schema files exist on " + 
   		   paths.getPriorVersionBackupPath());
   		System.exit(1);
   	}
   	// The source is the backed-up custom schema, the original files are the prior version's
   	// standard schema, and the current files are the new target; all three must be non-empty or
   	// the run exits with code 1.
   	Hashtable customSchemaHashtable = this.loadSchema(sourceSchemaFiles);
  	
   	schemaFiles = new File(paths.getOriginalSchemaFilesPath()).
      listFiles(new SchemaFileFilter());	

   	if ( (schemaFiles == null) ||
   		  (schemaFiles.length == 0) )
   	{
   		ErrorLog.getLog().println("No prior version schema files exist on " + 
   		   paths.getOriginalSchemaFilesPath());
   		System.exit(1);
   	}
   	Hashtable standardSchemaHashtable = this.loadSchema(schemaFiles);

   	targetSchemaFiles = new File(paths.getCurrentSchemaFilesPath()).
      listFiles(new SchemaFileFilter());	

   	if ( (targetSchemaFiles == null) ||
   		  (targetSchemaFiles.length == 0) )
   	{
   		ErrorLog.getLog().println("No schema files exist on " + 
   		   paths.getCurrentSchemaFilesPath());
   		System.exit(1);
   	}
   	Hashtable targetSchemaHashtable = loadSchema(targetSchemaFiles);
   	
   	Hashtable migratedSchemaHashtable = this.compareSchema(customSchemaHashtable, 
   		standardSchemaHashtable, targetSchemaHashtable);
   		
   	// With -n the comparison still runs and its results are logged; only the writing of files is
   	// skipped.
   	if (bSaveSchemaChanges)
   	{
  		   this.saveSchema(migratedSchemaHashtable); 
   	}
   	else
   	{
   		getChangeLog().println("Warning:  Changes not saved.  -n flag specified.");
   	}	   	
   }
   
// Processing and parsing of schema files must be done on a case by case basis.
// The migrating files do not always start and end with parens, use tabs,
// and other variations.
   private String normalizeEntry(String entry)
   {
   	String normalizedEntry = "";
     	boolean bInQuote = false;
      StringTokenizer strTok;
      // Tabs and the newlines that join an entry's lines are turned into spaces first,
      // because tokenising splits on spaces only.
      String tmpEntry = entry.replace('\t', ' ').replace('\n', ' ');

      strTok = new StringTokenizer(tmpEntry, " ");
      while (strTok.hasMoreElements())
      {   
         String s = (String)(strTok.nextElement());
			// Upper-case the object class kind keywords and collapse the
			// duplicated db2Type name.
			if (!bInQuote)
			{
				// Kind keywords are upper-cased so the later STRUCTURAL, AUXILIARY and ABSTRACT
				// checks, which compare exactly, match any spelling.
				if (s.equalsIgnoreCase("STRUCTURAL")
					 || (s.equalsIgnoreCase("AUXILIARY"))
					 || (s.equalsIgnoreCase("ABSTRACT")))
				{
					s = s.toUpperCase();
				}
				else if (normalizedEntry.equals("attributetypes=( 1.3.18." +
					"0.2.4.418 NAME ( 'db2Type' 'db2Type' ) "))
				{
					normalizedEntry = "attributetypes=( 1.3.18.0.2.4.418 NAME " +
						"'db2Type' ";
				}
			}
         normalizedEntry += s + " ";

         if ( (!bInQuote) &&        
         		  (s.equals("(")) )
         {
            // Items after DBNAME( are not sorted, because their order is kept as written.
            if ( (normalizedEntry.endsWith(" DBNAME( ")) ||
            	  (normalizedEntry.endsWith(" DBNAME ( ")) )
            {
            	// Bypass processing of entries that follow the DBNAME token.
            }
            else
            {
	            // Sort the items inside the parens.
	            TreeSet tmpSet = new TreeSet();
	            boolean bHasDollar = false;
	            // The first item after NAME keeps its place.
	            if ( (normalizedEntry.endsWith(" NAME( ")) ||
	            	  (normalizedEntry.endsWith(" NAME ( ")) )
	            {
	               s = (String)strTok.nextElement();
	               normalizedEntry += s + " ";
	            }
	            while (strTok.hasMoreElements())
	            {
		            s = (String)strTok.nextElement();
		            if (s.equals(")"))
		            {
		               break;
		            }
		            else if (s.equals("$"))
		            {
		            	bHasDollar = true;
		            }
		            else
		            {
		            	// The TreeSet sorts the items and drops duplicates, so equal lists compare
		            	// equal after normalising, whatever their order. For "( b $ a )" the
		            	// output is "( a $ b )".
		            	tmpSet.add(s);
		            }
	            }
	            
	            // If the input ends before a ")" the list is not closed; the entry is logged and
	            // returned with tabs and newlines replaced but otherwise unchanged.
	            if (s.equals(")"))
	            {
	            	Iterator sortedItemIterator = tmpSet.iterator();
	            	while (sortedItemIterator.hasNext())
	            	{
	            		normalizedEntry += sortedItemIterator.next();
	            		if ( (sortedItemIterator.hasNext()) &&
	                	  		(bHasDollar) )
	         	      {
	         	         normalizedEntry += " $";
	         	      }
	            		normalizedEntry += " ";
	            	}
	            	normalizedEntry += s + " ";
	            }
	            else
	            {
	            	// Log the error and return the original entry.
      				changeLog.println("Malformed schema entry:" + tmpEntry);
	      			return tmpEntry;
	            }
            }
         }
         bInQuote = setInQuote(s, bInQuote);
      }
      normalizedEntry = normalizedEntry.trim();
      return normalizedEntry;
   }
   
   /**
    * Parses the -n, -s and -t command line options.
    * @param args Command line arguments
    */
   private void parseCommandLine(String[] args)
   {
      int i;
      for (i = 0; i < args.length; i++)
      {
      	if (args[i].startsWith("-"))
      	{
      		// Assumes the argument is at least two characters; a bare "-" throws
      		// StringIndexOutOfBoundsException out of the constructor, which main catches and
      		// prints.
      		switch (args[i].charAt(1))
				{
					case 's': 
						// The value after -s or -t is consumed by advancing i, so it is never
						// itself treated as an option.
						if (i + 1 < args.length && args[i + 1] != null)
		            {
		      		paths.setPriorVersionConfigFilePath(args[++i]);
		            }
						else
						{
							System.out.println("Error:  No source path specified with -s option.");
						}
			         break;
					case 't': 
						if (i + 1 < args.length && args[i + 1] != null)
		            {
		      		paths.setTargetPath(args[++i]);
		            }
						else
						{
                     System.out.println("Error:  No target path specified with -t option.");
                  }
						break;
					case 'n': 
						// Any argument starting with -n sets this to false, so schema changes are
						// not saved but the server configuration migration still runs.
						bSaveSchemaChanges = !args[i].startsWith("-n");
  						System.out.println("-n command line option specified - migration changes will not be saved.");
						break;

					default: break;
				}
      	}
      }
   }

   /**
    * Displays the proper way to call the utility program on the command line.
    *
    */
   private static void printUsage()
   {
   System.out.println("Usage: java -DinstallPath=<installPath> -jar " +
   "<jarPath>Migrate321.jar [-n -s <source> -t <target> ].\n" +
   "   where:\n" +
   "      installPath = the path where the LDAP product is installed.\n" +
   "      jarPath = the path where the Migrate321.jar file is located.\n" +
   "      \n" +
   "   options:\n" +
   "      -n = perform the migration but do not save the changes.\n" +
   "      -s = source path of the backed up user schema files\n." +
   "      -t = target path for the new schema files\n." +
   "      \n");
   
     System.exit(1);
   }
   
   /**
    * Reads the specified schema file into the hashtable
    *
    * @param file File Object of the file to be read.
    * @param hashtable Hashtable containing the key / value schema pairs.
    * 
    */
   private void readSchemaFile(File file, Hashtable hashtable)
   {
   	String tmpEntry = "";
      String line = "";
      
      System.out.println("Reading schema file:  " + file.getAbsolutePath());
      iLineNumber = 0;
      try
      {
         BufferedReader br = new BufferedReader(new FileReader(file));
         try
         {
            line = br.readLine(); 
            while (line != null)
            {
				   // Don't try to process blank lines or comments.
               iLineNumber++;

				   // Lines starting with "#" and empty lines are skipped, but they still count
				   // towards iLineNumber.
				   if ( (!line.startsWith("#")) && 
					     (!line.equals("")) )
               {
					   // A section header must start with the type name and end with "{";
					   // readSection then reads the section up to its "}" line.
					   if ( (line.startsWith("objectClasses")) &&
		                  (line.endsWith("{")) )
		            {
		               // Read the section until we reach the closing "}" character.
		               readSection("objectClasses", br, file, hashtable);
		            }
					   else if ( (line.startsWith("attributeTypes")) &&
		                  (line.endsWith("{")) )
		            {
		               // Read the section until we reach the closing "}" character.
		               readSection("attributeTypes", br, file, hashtable);
						}
					   else if ( (line.startsWith("IBMattributeTypes")) &&
							  	(line.endsWith("{")) )
						{
		                  // Read the section until we reach the closing "}" character.
		                  readSection("IBMattributeTypes", br, file, hashtable);
                    							  	
					   }
					   else if ( (line.startsWith("ldapSyntaxes")) &&
			               (line.endsWith("{")) )
		            {
		               // Read the section until we reach the closing "}" character.
		               readSection("ldapSyntaxes", br, file, hashtable);
					   }
					   else if ( (line.startsWith("matchingRules")) &&
			               (line.endsWith("{")) )
		            {
		               // Read the section until we reach the closing "}" character.
		               readSection("matchingRules", br, file, hashtable);
					   }
					   else
					   {
							// Accumulate lines until the entry's parens are balanced.
					      if (tmpEntry.length() == 0)
					      {
							  tmpEntry += line;
					      }
							else
							{
							    tmpEntry += '\n' + line;
							}
							int leftParens = countChar(tmpEntry, '(');
				         int rightParens = countChar(tmpEntry, ')');
				         // An entry is processed only once its unquoted "(" and ")" counts are
				         // equal and non-zero; until then lines are joined with newlines.
				         if ( (leftParens > 0) &&
				         	  (leftParens == rightParens) )
					      {
					      	tmpEntry = normalizeEntry(tmpEntry);
				            // If normalizing does not leave a trailing ")", the error is logged
				            // and tmpEntry is kept, so later lines keep adding to the same
				            // malformed entry.
				            if (!tmpEntry.endsWith(")"))
				            {
		                     ErrorLog.getLog().println("Malformed schema entry at line " +
	                     		iLineNumber + 
	                     		" in " + file.getAbsolutePath() + ".");
				            }
				            else
				            {
			              	// We process the schema entry IFF it has matching parens.
			              	// We may have multiple lines that have unmatched parens, i.e.
			              	// the entry is not processed until we have a matching set.
					            updateHashtable(tmpEntry, file, hashtable);
									tmpEntry = "";
					         	}
					      	}
						}
               }
               line = br.readLine(); 
            }
            br.close();
         }
         catch (IOException e)
         {
            ErrorLog.getLog().println(e.getMessage());
         }
      }
      catch (FileNotFoundException e)
      {
         ErrorLog.getLog().println(e.getMessage());
      }
   }

   private void readSection(String schemaType, BufferedReader br, 
   	File file, Hashtable hashtable) throws IOException
   {
   	String sectionPrefix = "";
   	String tmpEntry = "";
      
      if (schemaType.equals("objectClasses"))
      {
      	sectionPrefix = "objectclasses=";
      }
      else if (schemaType.equals("attributeTypes"))
      {
      	sectionPrefix = "attributetypes=";
      }
      else if (schemaType.equals("IBMattributeTypes"))
      {
      	sectionPrefix = "IBMAttributetypes=";
      }
      else if (schemaType.equals("ldapSyntaxes"))
      {
      	sectionPrefix = "ldapSyntaxes=";
      }
      else if (schemaType.equals("matchingRules"))
      {
   		sectionPrefix = "matchingRules=";
      }
      
	   // Read the section until we reach the closing "}" character.
		String line = br.readLine();
		while (line != null)
		{
			iLineNumber++;
			if (line.equals("}"))
			{
				break;
			}
			// Accumulate lines until the entry's parens are balanced.
	      if (tmpEntry.length() == 0)
	      {
			  tmpEntry += line;
	      }
			else
			{
			    tmpEntry += '\n' + line;
			}
			
	     	int leftParens = countChar(tmpEntry, '(');
		  	int rightParens = countChar(tmpEntry, ')');
         if ( (leftParens > 0) &&
		  		(leftParens == rightParens) )
			{
				// The section prefix is added so the entry starts with a type such as
				// "objectclasses=" that fixupEntry and updateHashtable recognise.
				tmpEntry = normalizeEntry(sectionPrefix + tmpEntry);
				if (!tmpEntry.endsWith(")"))
				{
				   ErrorLog.getLog().println("Malformed schema entry at line " +
				   		iLineNumber + " in " + file.getAbsolutePath() + 
				   		".");
				}
				else
				{
					// We process the schema entry IFF it has matching parens.
					tmpEntry = fixupEntry(tmpEntry);
					updateHashtable(tmpEntry, file, hashtable);
					tmpEntry = "";
				}         	
			}
			line = br.readLine();
		}
  	}
      
   /**
    * Prints the schema hashtable to the associated files
    *
    */
   private void saveSchema(Hashtable hashtable)
   {
	   String tmpFileName = "";
   	PrintWriter[] targetSchemaFileWriters = new PrintWriter[targetSchemaFiles.length];
   	int i;
   	for (i = 0; i < targetSchemaFiles.length; i++)
   	{
			   try
	   		{
   				tmpFileName = paths.getTargetPath() + File.separator +  
	   				targetSchemaFiles[i].getName();
   				// Every target file is opened, and so truncated, before any entry is written;
   				// failing to create one exits with code 3.
   				targetSchemaFileWriters[i] = new PrintWriter(new BufferedWriter(new FileWriter(tmpFileName)));
			   }
			   catch (IOException ioe)
			   {
				   ErrorLog.getLog().println("Cannot create: " + tmpFileName + "." +
					   ioe.getMessage());
				   System.exit(3);
				}
   	}
   	
   	// Entries come out in hashtable order, so the order of entries within a file is not kept
   	// across runs.
   	for (Enumeration e = hashtable.elements(); e.hasMoreElements();)
   	{
   		SchemaEntry entry = (SchemaEntry)e.nextElement();
   		File parentFile = entry.getParentFile();
   		boolean bTargetFileFound = false;
	   	for (i = 0; i < targetSchemaFiles.length; i++)
	   	{
	   		// Output files are matched by file name only, not by full path.
	   		if (parentFile.getName().equals(targetSchemaFiles[i].getName()))
	   		{
			      bTargetFileFound = true;
	   			String newEntry = updateMatchingRules(entry.toString());
	  				targetSchemaFileWriters[i].println(newEntry);
				   break;
				}
			}
	   	if (!bTargetFileFound)
   		{
   			ErrorLog.getLog().println("Error: Invalid target schema file.");
   			ErrorLog.getLog().println("   OID: " + entry.getOID() + ", " +
   				"parent file = " + entry.getParentFile().getAbsolutePath());
   		}
   	}
	   for (i = 0; i < targetSchemaFileWriters.length; i++)
   	{
  		targetSchemaFileWriters[i].close();
	}
   }
   
   /**
    * Updates the inQuote flag for a token: an opening single quote sets it,
    * a closing unescaped single quote clears it.
    *
    * @param source the string to process.
    * @param inQuote the flag specifying if we are inside an opened / closed
    * single quote.
    * @return boolean.
    */
   private boolean setInQuote(String source, boolean inQuote)
   {
		boolean newInQuote = inQuote;
		if ((source.startsWith("'")) &&
			 (!inQuote))
		{
		   newInQuote = true;
		}
		// A token ending in an escaped quote keeps the quote open; a single token like 'x' opens
		// and closes it in one call.
		if ((source.endsWith("'")) &&
			(!source.endsWith("\\'")) &&
			 (newInQuote))
		{
		   newInQuote = false;
		}
      return newInQuote;
   }
   
   private File translateSchemaFile(SchemaEntry schemaEntry)
   {
   	File sourceFile = schemaEntry.getParentFile();
   	return new File(paths.getTargetPath() + File.separator + 
   		sourceFile.getName());
   }
   
   private void updateHashtable(String schemaEntry, File parentFile, Hashtable hashtable)
   {
   	SchemaEntry tmpSchemaEntry = null;
		if (schemaEntry.toLowerCase().startsWith("attributetypes"))
		{
   		tmpSchemaEntry = new Attribute(schemaEntry,
   			parentFile);
   		hashtable.put(tmpSchemaEntry.getOID(), tmpSchemaEntry);
		}
		else if (schemaEntry.toLowerCase().startsWith("ibmattributetypes"))
		{
  			// The IBM part must come after its attributetypes entry with the same OID in the same
  			// table; if not, it is logged and dropped.
  			SchemaEntry tmp = new Attribute(schemaEntry);
  			// Attach the IBM-specific portion to the Attribute entry
  			// already in the hashtable.
  			tmpSchemaEntry = (SchemaEntry)hashtable.get(tmp.getOID());
  			if (tmpSchemaEntry == null)
  			{
   			ErrorLog.getLog().println("Cannot locate key \"" +
   				tmp.getOID() + "\" in the " +
   				"version 3.2 install schema hashtable.");
  			}
  			else
  			{
  				((Attribute)tmpSchemaEntry).setIBMAttributetype(schemaEntry);
  			}
		}
		else if (schemaEntry.toLowerCase().startsWith("objectclasses"))
		{
		    tmpSchemaEntry = new ObjectClass(schemaEntry,
    			parentFile);
       	hashtable.put(tmpSchemaEntry.getOID(), tmpSchemaEntry);
		}
		else
		{
   		ErrorLog.getLog().println("Invalid entry in updateHashtable(): " + schemaEntry);
		}
   }
   
   private String updateMatchingRules(String entry)
   {
   	String newEntry = "";
   	String[] oldList = MatchingRulesList.getOldList();
   	String[] newList = MatchingRulesList.getNewList();
   	int i;
      StringTokenizer strTok;
      strTok = new StringTokenizer(entry, " ");
      while (strTok.hasMoreElements())
      {
         String s = (String)(strTok.nextElement());
        	// The old and new lists are matched by index; there is no break, so a replaced value
        	// is checked against the remaining old names too.
        	for (i = 0; i < oldList.length; i++)
        	{
        		if (s.equals(oldList[i]))
        		{
        			s = newList[i];
        	    }
        	}
   		newEntry += s + " ";
   	}
   	return newEntry.trim();
   }   
}
