/*
 * Holds one transform entry, a leaf element with a unique name and an integer type and mode, and
 * converts it to and from XML. The constructor sets type and mode to -1, and those values stay in
 * place when the attributes are absent. unmarshall reads the attributes, passing each to the
 * Migrationdataexchangedef singleton, then discards events up to the closing tag. marshall writes
 * only attributes, leaving the element tags to the caller.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLTransform 
{
	
	/**
     * Attribute uniqueName
     */
	public String m_a_uniqueName;
	
	/**
     * Attribute transformType
     */
	public int m_a_transformType;
	
	/**
     * Attribute transformMode
     */
	public int m_a_transformMode;
	
	public XMLTransform()
	{
		m_a_transformType = -1;
		m_a_transformMode = -1;
	}
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException 
	{
		processAttribute(readerVersion);
        // The nested groups reduce to one test, so the loop stops at the document end or at an
        // END_ELEMENT named Transform or transformStack.
        while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT  && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("Transform"))))&& ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("transformStack"))) 	
        {
        	// no child elements; skip ahead to the closing tag
        }
	}
	
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException 
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) 
		{
        	String prefixName = readerVersion.getXmlReader().getAttributePrefix( i );
        	String attName = readerVersion.getXmlReader().getAttributeName( i );
        	// Joins prefix and name with a colon only when both are present, so only unprefixed
        	// attributes match the names below.
        	String terminalName = (prefixName != null ? prefixName : "" ) + ((prefixName !=null && attName !=null)? ":":"") + ( attName != null ? attName : "" );
        	Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, terminalName, readerVersion.getXmlReader().getAttributeValue( i ));
        	if ( terminalName.equals( "uniqueName" ) ) {
        		m_a_uniqueName = readerVersion.getXmlReader().getAttributeValue( i );
			} else if ( terminalName.equals( "transformType" ) ) {
				// Parsed as a decimal int, e.g. 2 gives 2; text that is not an integer throws
				// NumberFormatException and stops the read.
				m_a_transformType = (new Integer(readerVersion.getXmlReader().getAttributeValue( i ))).intValue();
			} else if ( terminalName.equals( "transformMode" ) ) {
				m_a_transformMode = (new Integer(readerVersion.getXmlReader().getAttributeValue( i ))).intValue();
			}
		}
	}
	
	public void dump()
	{
		Helper.indent++;
		Helper.print( "XMLTransform" );
		Helper.print( "uniqueName" , m_a_uniqueName );
		Helper.print( "transformType" , m_a_transformType );
		Helper.print( "transformMode" , m_a_transformMode );
		Helper.println( "XMLTransform " );
		Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
    {
		// The name is omitted when null, so a transform read without uniqueName is written back
		// without it.
		if(m_a_uniqueName != null)
			xw.attribute(null, "uniqueName", m_a_uniqueName);
		// Type and mode are written on every call, so a value never read goes out as -1.
		xw.attribute(null, "transformType", m_a_transformType);
		xw.attribute(null, "transformMode", m_a_transformMode);
	}
	
	public boolean equals( Object o )
	{
		XMLTransform obj = (XMLTransform) o;
		// The same reference, both null included, counts as equal; a null name on this side
		// against a value does not.
		if (m_a_uniqueName != obj.m_a_uniqueName)
			if(m_a_uniqueName == null ||!m_a_uniqueName.equals(obj.m_a_uniqueName)) return false;
		if (m_a_transformType != obj.m_a_transformType)	return false;	
		if (m_a_transformMode != obj.m_a_transformMode)	return false;	
		return true;
	}
	
}
