/*
 * Models a threshold, a graph data info with a min and a max bound, and maps it to and from XML.
 * The constructor sets type to -1 and visible to false, so those defaults hold whenever the
 * attributes are absent. unmarshall reads the attributes, three of which (title, type, visible)
 * are fields not declared here and so come from XMLGraphDataInfo. It then collects
 * dataContainerRef children into a list and keeps one clientInfoHolder. marshall writes the
 * attributes, an xsi:type of Threshold and the same children.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLThreshold extends com.torvevia.visualization.dataexchange.definition.generated.XMLGraphDataInfo 
{
	
	/**
     * Attribute min
     */
	public double m_a_min;
	
	/**
     * Attribute max
     */
	public double m_a_max;
	
	public XMLThreshold()
	{
		m_a_type = -1;
		m_a_visible = false;
	}
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException 
	{
		processAttribute(readerVersion);
        // Stops at the document end or at an END_ELEMENT named Threshold, GraphDataInfo or
        // graphDataInfo.
        while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT  && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("Threshold")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("GraphDataInfo")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("graphDataInfo"))) 	
        {
        	String sNode = readerVersion.getXmlReader().getName();
        	Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
        	// A nameless event matches neither child element and is skipped.
        	if(sNode != null && sNode.equals("dataContainerRef") )
        	{
        		XMLDataContainerRef obj = new XMLDataContainerRef();
        		m_list_dataContainerRef.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode != null && sNode.equals("clientInfoHolder"))
        	{
				// A later clientInfoHolder replaces an earlier one, while dataContainerRef
				// elements accumulate in document order.
				m_clientInfoHolder = new XMLClientInfoHolder();
				m_clientInfoHolder.unmarshall(readerVersion);
        	}
        }
	}
	
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException 
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) 
		{
        	String prefixName = readerVersion.getXmlReader().getAttributePrefix( i );
        	String attName = readerVersion.getXmlReader().getAttributeName( i );
        	String terminalName = (prefixName != null ? prefixName : "" ) + ((prefixName !=null && attName !=null)? ":":"") + ( attName != null ? attName : "" );
        	Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, terminalName, readerVersion.getXmlReader().getAttributeValue( i ));
        	if ( terminalName.equals( "min" ) ) {
				// The text INF maps to positive infinity, and other text goes through the Double
				// parser, e.g. 2.5 gives 2.5 and -1E3 gives -1000.0. Non-numeric text throws
				// NumberFormatException, and a missing min leaves 0.0.
				m_a_min = (readerVersion.getXmlReader().getAttributeValue( i ).equals("INF") ? Double.POSITIVE_INFINITY : (new Double(readerVersion.getXmlReader().getAttributeValue( i ))).doubleValue());
			} else if ( terminalName.equals( "max" ) ) {
				m_a_max = (readerVersion.getXmlReader().getAttributeValue( i ).equals("INF") ? Double.POSITIVE_INFINITY : (new Double(readerVersion.getXmlReader().getAttributeValue( i ))).doubleValue());
			} else if ( terminalName.equals( "title" ) ) {
        		m_a_title = readerVersion.getXmlReader().getAttributeValue( i );
			} else if ( terminalName.equals( "type" ) ) {
				// type is parsed as a decimal int, e.g. 3 gives 3, while text such as 3.0 throws
				// NumberFormatException.
				m_a_type = (new Integer(readerVersion.getXmlReader().getAttributeValue( i ))).intValue();
			} else if ( terminalName.equals( "visible" ) ) {
				// Only the text true, in any letter case, gives true; any other value gives false.
				m_a_visible = (new Boolean(readerVersion.getXmlReader().getAttributeValue( i ))).booleanValue();
			} 
		}
	}
	
	public void dump()
	{
		// Prints the five attributes only, not the children, inside one raised indent level.
		Helper.indent++;
		Helper.print( "XMLThreshold" );
		Helper.print( "min" , m_a_min );
		Helper.print( "max" , m_a_max );
		Helper.print( "title" , m_a_title );
		Helper.print( "type" , m_a_type );
		Helper.print( "visible" , m_a_visible );
		Helper.println( "XMLThreshold " );
		Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
    {
		if(m_a_title != null)
			xw.attribute(null, "title", m_a_title);
		xw.attribute(null, "type", m_a_type);
		xw.attribute(null, "visible", m_a_visible);
		// The xsi:type marker follows the inherited attributes; min and max are written on every
		// call, so an unset bound goes out as 0.0.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Threshold");
		xw.attribute(null, "min", m_a_min);
		xw.attribute(null, "max", m_a_max);
		// Each dataContainerRef is wrapped in its own element, in list order, before the optional
		// clientInfoHolder.
		for(int i = 0; i < m_list_dataContainerRef.size(); i++)
		{
			xw.startElement("dataContainerRef");
			((XMLDataContainerRef)m_list_dataContainerRef.get(i)).marshall(xw);
			xw.endElement("dataContainerRef");
		}
		if(m_clientInfoHolder != null)
		{
			xw.startElement("clientInfoHolder");
			m_clientInfoHolder.marshall(xw);
			xw.endElement("clientInfoHolder");
		}
	}
	
	public boolean equals( Object o )
	{
		// A null or non-threshold argument returns false before the cast.
		if (!(o instanceof XMLThreshold)) return false;
		XMLThreshold obj = (XMLThreshold) o;
		if (m_a_title != obj.m_a_title)
			if(m_a_title == null || !m_a_title.equals(obj.m_a_title)) return false;
		if (m_a_type != obj.m_a_type)	return false;	
		if (m_a_visible != obj.m_a_visible)	return false;	

		// Bounds compare with !=, so a NaN bound makes equals return false even against itself.
		// The dataContainerRef list and the clientInfoHolder are not compared.
		if (m_a_min != obj.m_a_min)	return false;	
		if (m_a_max != obj.m_a_max)	return false;	
		
		return true;
	}
	
}
