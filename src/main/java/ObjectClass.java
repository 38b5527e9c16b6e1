/*
 * Holds one object class definition as raw text, with its OID taken from the text's second token
 * and, optionally, the file it was read from.
 */
import java.io.File;

public class ObjectClass extends SchemaEntry {

	private String sObjectClass;

	public ObjectClass() {
	}

	public ObjectClass(String aObjectClassDefinition) {
		super();
		this.sOID = extractOID(aObjectClassDefinition);
		sObjectClass = aObjectClassDefinition;
	}

	public ObjectClass(String aObjectClassDefinition, File aFile) {
		super();
		this.sOID = extractOID(aObjectClassDefinition);
		sObjectClass = aObjectClassDefinition;
		parentFile = aFile;
	}

	public boolean equals(SchemaEntry aObjectClass) {
		if (this == aObjectClass) {
			return true;
		}
		// Compares whole definitions ignoring case, not OIDs; the argument must be an ObjectClass
		// or the cast throws ClassCastException.
		return sObjectClass.equalsIgnoreCase(((ObjectClass) aObjectClass).getObjectClass());
	}

	public String getObjectClass() {
		return sObjectClass;
	}

	public void setObjectClass(String aObjectClass) {
		sObjectClass = aObjectClass;
	}

	public String toString() {
		return sObjectClass;
	}

}
