/*
 * Represents one attribute-type definition, holding its text and an optional second
 * sIBMAttributetype line, with the OID taken from extractOID and optionally the file it came from.
 */
import java.io.File;

public class Attribute extends SchemaEntry
{
	private String sAttributetype;
	private String sIBMAttributetype;

	public Attribute()
	{
	}

	public Attribute( String sAttributetype )
	{
		sOID = extractOID( sAttributetype );
		this.sAttributetype = sAttributetype;
	}

	public Attribute( String sAttributetype, File parentFile )
	{
		sOID = extractOID( sAttributetype );
		this.sAttributetype = sAttributetype;
		this.parentFile = parentFile;
	}

	/**
	 * Compares the attribute texts ignoring case. The second texts are compared only when this
	 * object has one, so a null here ignores the other's value. A non-Attribute argument fails the
	 * cast.
	 */
	public boolean equals( SchemaEntry schemaEntry )
	{
		if ( this == schemaEntry )
		{
			return true;
		}

		boolean bSame = sAttributetype.equalsIgnoreCase( ((Attribute)schemaEntry).getAttributetype() );
		
		// if IBM-attributeType is NOT null, then compare IBM-attributeTypes
		if ( sIBMAttributetype != null )
		{
			bSame = bSame && sIBMAttributetype.equalsIgnoreCase( ((Attribute)schemaEntry).getIBMAttributetype() );
		}
		
		return bSame;
	}

	public String getAttributetype()
	{
		return sAttributetype;
	}

	public String getIBMAttributetype()
	{
		return sIBMAttributetype;
	}

	public void setAttributetype( String sAttributetype )
	{
		this.sAttributetype = sAttributetype;
	}


	public void setIBMAttributetype( String sIBMAttributetype )
	{
		this.sIBMAttributetype = sIBMAttributetype;
	}

	/**
	 * Appends the second text after the platform line separator only when present, giving one or
	 * two lines.
	 */
	public String toString()
	{
		String s = sAttributetype;

		if ( sIBMAttributetype != null )
		{
			s += System.getProperty( "line.separator" ) + sIBMAttributetype;
		}

		return s;
	}
}
