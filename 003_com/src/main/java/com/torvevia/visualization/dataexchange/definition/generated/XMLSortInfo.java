/*
 * Holds one sort setting, an ascending flag plus at most one data container reference, and
 * converts it to and from XML. unmarshall reads the attributes of the current element through
 * processAttribute, then walks the reader's events, handing each event name to the
 * Migrationdataexchangedef singleton before filling in the child. marshall writes the same data
 * back for a caller that opens and closes the enclosing element, and dump prints it through the
 * shared Helper indent.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLSortInfo 
{
	
	/**
     * Attribute ascending
     */
	public boolean m_a_ascending = false;
	
	/**
     * Composition dataContainerRef (0,1)
     */
	public XMLDataContainerRef m_dataContainerRef = null;
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException 
	{
		processAttribute(readerVersion);
        // Stops at the end of the document or at an END_ELEMENT named SortInfo or sortInfo; any
        // other event, including a nameless one, keeps the loop going.
        while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT  && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("SortInfo")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("sortInfo"))) 	
        {
        	String sNode = readerVersion.getXmlReader().getName();
        	Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
        	if(sNode != null && sNode.equals("dataContainerRef"))
        	{
        		// A second dataContainerRef element replaces the first, so the last one read is
        		// kept.
        		m_dataContainerRef = new XMLDataContainerRef();
				m_dataContainerRef.unmarshall(readerVersion);
        	}
        }
	}
	
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException 
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) 
		{
        	String prefixName = readerVersion.getXmlReader().getAttributePrefix( i );
        	String attName = readerVersion.getXmlReader().getAttributeName( i );
        	// Joins prefix and name with a colon only when both exist, e.g. prefix xsi and name
        	// type give xsi:type, while an unprefixed ascending stays ascending.
        	String terminalName = (prefixName != null ? prefixName : "" ) + ((prefixName !=null && attName !=null)? ":":"") + ( attName != null ? attName : "" );
        	Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, terminalName, readerVersion.getXmlReader().getAttributeValue( i ));
        	if ( terminalName.equals( "ascending" ) ) {
        		// The Boolean is true only for the text true in any letter case; any other value,
        		// such as yes or 1, sets false.
        		m_a_ascending = new Boolean(readerVersion.getXmlReader().getAttributeValue( i ));
        	}
		}
	}
	
	public void dump()
	{
		// Raising the shared indent before printing and lowering it after makes the nested
		// dataContainerRef dump one level deeper, so the two steps must stay paired.
		Helper.indent++;
		Helper.print( "XMLSortInfo" );
		Helper.print( "ascending" , m_a_ascending );
		if (m_dataContainerRef != null) {
			m_dataContainerRef.dump();
		}
        Helper.println( "XMLSortInfo " );
        Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
    {
		// ascending is written on every call, false included, and the child element, if any,
		// follows the attributes.
		xw.attribute(null, "ascending", m_a_ascending);
		if(m_dataContainerRef != null)
		{
			xw.startElement("dataContainerRef");
			m_dataContainerRef.marshall(xw);
			xw.endElement("dataContainerRef");
		}
	}
	
	public boolean equals( Object o )
	{
		XMLSortInfo obj = (XMLSortInfo) o;
		if (m_a_ascending != obj.m_a_ascending)	return false;	
		// The same reference, both null included, counts as equal; otherwise this side must be
		// non-null and equal to the other.
		if (m_dataContainerRef != obj.m_dataContainerRef)
			if (m_dataContainerRef == null || !m_dataContainerRef.equals(obj.m_dataContainerRef)) return false;
		return true;
	}
	
}
