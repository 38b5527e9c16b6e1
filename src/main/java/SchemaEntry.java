/*
 * Base for schema entries: keeps an entry's OID and source file, and leaves equality and text form
 * to each subclass.
 */
import java.io.File;
import java.util.StringTokenizer;

abstract class SchemaEntry {
	// File
	protected File parentFile;

	// OID
	protected String sOID;

	public SchemaEntry() {
	}

	public SchemaEntry(String aOID) {
		super();
		sOID = aOID;
	}

	public abstract boolean equals(SchemaEntry aSchemaEntry);

	// The OID is the second space-separated token of the definition
	protected String extractOID(String aEntry) {
		StringTokenizer st = new StringTokenizer(aEntry);
		// Skips the first token, so "( 1.2.3 NAME 'x' )" returns "1.2.3"; fewer than two tokens
		// throws NoSuchElementException.
		st.nextToken(" ");
		return st.nextToken(" ");
	}

	public String getOID() {
		return sOID;
	}

	protected File getParentFile() {
		return parentFile;
	}

	public void setOID(String aOID) {
		sOID = aOID;
	}

	protected void setParentFile(File aFile) {
		parentFile = aFile;
	}

	public abstract String toString();
}
