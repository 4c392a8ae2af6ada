/*
 * Reads and writes a measure values container. Its fields m_a_dataContainerId, m_a_title,
 * m_clientInfoAdapter and m_values are inherited from XMLDataContainerAdapter. unmarshall stores
 * the unprefixed dataContainerId and title attributes and then builds the clientInfoAdapter and
 * values children from the following events. marshall writes the attributes, an xsi:type of
 * MeasureValuesAdapter and then the children. Each attribute and event is also passed to the
 * Migrationdataexchangedata singleton. dump and equals use only the two attributes.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLMeasureValuesAdapter extends XMLDataContainerAdapter 
{
	public XMLMeasureValuesAdapter()
	{
	}
 public void unmarshall(XmlReaderVersion sw) throws XmlException
 {
// The reader must be on this element's start tag, so that the attributes read are its own.
processAttribute(sw);
  // read child nodes until the closing tag of this element
  while( (sw.getXmlReader().next() != XmlEventType.END_DOCUMENT) && ( (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
   sw.getXmlReader().getName() == null || 
   (!sw.getXmlReader().getName().equals(  "MeasureValuesAdapter" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "measureValuesList" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "DataContainerAdapter" ) ))) )
   {
      // Reading ends at END_DOCUMENT or at an end tag named MeasureValuesAdapter,
      // measureValuesList or DataContainerAdapter. Because next() runs first, the opening tag is
      // not seen as a child.
      String sNode = sw.getXmlReader().getName ();
        // The hook is called for every event, including nameless ones, before any branch is taken.
        Migrationdataexchangedata.instance().manageNode(this ,sw,sNode);
if(sNode != null 
				&& sNode.equals  ("clientInfoAdapter"))
	{
	// A later clientInfoAdapter element replaces an earlier one, and likewise for values.
	m_clientInfoAdapter = new XMLClientInfoAdapter();
	m_clientInfoAdapter.unmarshall(sw);
	}
	else if(sNode != null 
				&& sNode.equals  ("values"))
	{
	m_values = new XMLData();
	m_values.unmarshall(sw);
	}
  }
 }
 public void processAttribute(XmlReaderVersion sw) throws XmlException
 {
  for(int i=0;i<sw.getXmlReader().getAttributeCount();i++)
  {
  
        String prefixName = sw.getXmlReader().getAttributePrefix(i);
        String attName = sw.getXmlReader().getAttributeName(i);
        String finalName = (prefixName!=null?prefixName:"")+(prefixName!=null&&attName!=null?":":"")+(attName!=null?attName:"");
 // Every attribute reaches the hook before the matching field, if any, is set.
 Migrationdataexchangedata.instance().manageAttribute(this, sw, finalName, sw.getXmlReader().getAttributeValue(i)); 
// The match is exact: "title" is stored, but a prefixed "p:title" is not.
if(finalName.equals("dataContainerId"))
	{
	m_a_dataContainerId = sw.getXmlReader().getAttributeValue(i);
	}
 else if(finalName.equals("title"))
	{
	m_a_title = sw.getXmlReader().getAttributeValue(i);
	}
  }
 }
  public void dump()
  { 
   // The shared indent rises on entry and falls on exit, and the two steps must stay paired.
   Helper.indent++;Helper.print(  "XMLMeasureValuesAdapter" );
  Helper.print("dataContainerId",m_a_dataContainerId);
  Helper.print("title",m_a_title);
   Helper.println( "XMLMeasureValuesAdapter " ); Helper.indent--;
  }
 public void marshall(XmlWriter sw)throws XmlException
 {
// A null attribute is left out, so reading the output back keeps that field null.
if(m_a_dataContainerId != null )
			sw.attribute(null,"dataContainerId",m_a_dataContainerId);
	if(m_a_title != null )
			sw.attribute(null,"title",m_a_title);
	// xsi:type marks the concrete container type
	sw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","MeasureValuesAdapter");
	// Children come after all attributes, each wrapped in the element name that unmarshall
	// matches.
	if(m_clientInfoAdapter != null )
			{sw.startElement("clientInfoAdapter");
			
			m_clientInfoAdapter.marshall(sw);
			sw.endElement("clientInfoAdapter");}
	if(m_values != null )
			{sw.startElement("values");
			
			m_values.marshall(sw);
			sw.endElement("values");}
 }
 /**
  * Nulls on both sides match by reference, and a null on one side only does not match;
  * clientInfoAdapter and values are not compared.
  */
 public boolean equals(Object _obj)
 {
 XMLMeasureValuesAdapter obj = (XMLMeasureValuesAdapter) _obj;
// Example: distinct String objects with equal text fail the reference test and then pass equals,
// so they match.
if((m_a_dataContainerId != obj.m_a_dataContainerId))
if(m_a_dataContainerId == null || !(m_a_dataContainerId.equals(obj.m_a_dataContainerId)))
	return false;
if((m_a_title != obj.m_a_title))
if(m_a_title == null || !(m_a_title.equals(obj.m_a_title)))
	return false;
 return true;
 }
}
