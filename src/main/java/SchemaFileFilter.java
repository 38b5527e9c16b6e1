/*
 * Accepts a name only if it matches, ignoring case, one of seven fixed v3 schema file names; the
 * directory argument plays no part.
 */
import java.io.File;
import java.io.FilenameFilter;

class SchemaFileFilter implements FilenameFilter {
	public boolean accept(File aDir, String aFilename) {
		return (aFilename.equalsIgnoreCase("v3.ibm.at")
			|| aFilename.equalsIgnoreCase("v3.system.at")
			|| aFilename.equalsIgnoreCase("v3.user.at")
			|| aFilename.equalsIgnoreCase("v3.ibm.oc")
			|| aFilename.equalsIgnoreCase("v3.system.oc")
			|| aFilename.equalsIgnoreCase("v3.user.oc")
			|| aFilename.equalsIgnoreCase("v3.modifiedschema"));
	}
}
