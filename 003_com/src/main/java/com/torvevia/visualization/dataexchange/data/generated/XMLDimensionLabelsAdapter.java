/*
 * Reads and writes a dimension labels container. It extends XMLDataContainerAdapter and inherits
 * from it the fields m_a_dataContainerId, m_a_title, m_clientInfoAdapter and m_values.
 * processAttribute stores the two unprefixed attributes, and unmarshall fills the two children
 * from clientInfoAdapter and values elements. marshall writes the attributes, an xsi:type of
 * DimensionLabelsAdapter and then the children. Every attribute and event also goes to the
 * Migrationdataexchangedata singleton. dump and equals look only at the two attributes.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDimensionLabelsAdapter extends XMLDataContainerAdapter
{
	public XMLDimensionLabelsAdapter()
	{
	}
 public void unmarshall(XmlReaderVersion sw) throws XmlException
 {
// Attributes are taken from the current event, so the reader must be positioned on this element's
// start tag.
processAttribute(sw);
  // read child nodes until the closing tag of this element
  while( (sw.getXmlReader().next() != XmlEventType.END_DOCUMENT) && ( (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
   sw.getXmlReader().getName() == null || 
   (!sw.getXmlReader().getName().equals(  "DimensionLabelsAdapter" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "dimensionLabelsList" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "DataContainerAdapter" ) ))) )
   {
      // The loop ends at END_DOCUMENT or at an end tag named DimensionLabelsAdapter,
      // dimensionLabelsList or DataContainerAdapter. next() is called before each test, so the
      // opening tag is never dispatched as a child.
      String sNode = sw.getXmlReader().getName ();
       // The migration hook receives every event, named or not, before the branches below run.
       Migrationdataexchangedata.instance().manageNode(this ,sw,sNode);
if(sNode != null 
				&& sNode.equals  ("clientInfoAdapter"))
	{
	// A second clientInfoAdapter element replaces the first, so the last one read is kept. The
	// same holds for values.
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
 // The hook sees every attribute, including those not stored below, and sees it before any field
 // is set.
 Migrationdataexchangedata.instance().manageAttribute(this, sw, finalName, sw.getXmlReader().getAttributeValue(i)); 
// Names must match exactly: an attribute with prefix p and name title becomes "p:title" and is not
// stored.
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
   Helper.indent++;Helper.print(  "XMLDimensionLabelsAdapter" );
  Helper.print("dataContainerId",m_a_dataContainerId);
  Helper.print("title",m_a_title);
   Helper.println( "XMLDimensionLabelsAdapter " ); Helper.indent--;
  }
 public void marshall(XmlWriter sw)throws XmlException
 {
// Attributes are written before the child elements. A null attribute is omitted, so reading the
// output back leaves that field null again.
if(m_a_dataContainerId != null )
			sw.attribute(null,"dataContainerId",m_a_dataContainerId);
	if(m_a_title != null )
			sw.attribute(null,"title",m_a_title);
	// xsi:type marks the concrete container type
	sw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","DimensionLabelsAdapter");
	// Each child is wrapped in the element name that unmarshall matches, so a round trip rebuilds
	// the same fields.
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
  * Fields are compared by reference first, so two nulls match, and a null on this side only does
  * not match; children are not compared.
  */
 public boolean equals(Object _obj)
 {
 XMLDimensionLabelsAdapter obj = (XMLDimensionLabelsAdapter) _obj;
// Example: two distinct String objects holding the same text fail the reference test but pass
// equals, so they match.
if((m_a_dataContainerId != obj.m_a_dataContainerId))
if(m_a_dataContainerId == null || !(m_a_dataContainerId.equals(obj.m_a_dataContainerId)))
	return false;
if((m_a_title != obj.m_a_title))
if(m_a_title == null || !(m_a_title.equals(obj.m_a_title)))
	return false;
 return true;
 }
}
