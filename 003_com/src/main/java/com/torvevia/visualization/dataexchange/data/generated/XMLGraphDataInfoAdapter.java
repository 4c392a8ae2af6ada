/*
 * Maps a graph data info element that holds a list of data indexes. unmarshall reads the
 * attributes and then the child events, turning each dataIndex child into an XMLDataIndex appended
 * to m_list_dataIndex. marshall writes the list back as dataIndex elements in the same order.
 * Attributes and events also go to the Migrationdataexchangedata singleton. dump prints the list
 * under Helper's shared indent, and equals compares the lists in order.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLGraphDataInfoAdapter
{
	/**
	 * Holds XMLDataIndex objects only; dump and marshall cast each element.
	 */
	public ArrayList m_list_dataIndex;
	public XMLGraphDataInfoAdapter()
	{
		m_list_dataIndex = new ArrayList();	
	}
 public void unmarshall(XmlReaderVersion sw) throws XmlException
 {
processAttribute(sw);
  // read child nodes until the closing tag of this element
  while( (sw.getXmlReader().next() != XmlEventType.END_DOCUMENT) && ( (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
   sw.getXmlReader().getName() == null || 
   (!sw.getXmlReader().getName().equals(  "GraphDataInfoAdapter" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "graphDataInfoAdapter" ) ))) )
   {
      // Reading ends at END_DOCUMENT or at an end tag named GraphDataInfoAdapter or
      // graphDataInfoAdapter. That event stays current for the caller's next call to next().
      String sNode = sw.getXmlReader().getName ();
        Migrationdataexchangedata.instance().manageNode(this ,sw,sNode);
// A nameless event gives a null sNode, which is skipped here.
if("dataIndex".equals(sNode))
	{
	XMLDataIndex obj = new XMLDataIndex();
	// The object is listed before it is read, so it remains even if reading throws. This loop then
	// resumes from wherever the child's unmarshall leaves the reader.
	m_list_dataIndex.add( obj ); 
	obj.unmarshall(sw);
	}
  }
 }
 public void processAttribute(XmlReaderVersion sw) throws XmlException
 {
  for(int i=0;i<sw.getXmlReader().getAttributeCount();i++)
  {
  
        String prefixName = sw.getXmlReader().getAttributePrefix(i);
        String attName = sw.getXmlReader().getAttributeName(i);
        // Builds "prefix:name" only when both parts exist; otherwise it uses whichever part is
        // non-null.
        String finalName = (prefixName!=null?prefixName:"")+(prefixName!=null&&attName!=null?":":"")+(attName!=null?attName:"");
 
  Migrationdataexchangedata.instance().manageAttribute(this, sw, finalName, sw.getXmlReader().getAttributeValue(i));
  }
 }
  public void dump()
  { 
   // The indent is raised before the children print and lowered after them, so each level of
   // nesting prints one step deeper.
   Helper.indent++;Helper.print(  "XMLGraphDataInfoAdapter" );
for(int i=0;i<m_list_dataIndex.size();i++)
		{
			((XMLDataIndex )m_list_dataIndex.get(i)).dump();
		}
   Helper.println( "XMLGraphDataInfoAdapter " ); Helper.indent--;
  }
 public void marshall(XmlWriter sw)throws XmlException
 {
for(int i=0;i<m_list_dataIndex.size();i++)
	{
// The tags are written here around each child's marshall call, one dataIndex element per entry.
sw.startElement  ( "dataIndex");
((XMLDataIndex )m_list_dataIndex.get(i)).marshall(sw);
sw.endElement  ( "dataIndex"); 	}
 }
 /**
  * Lists of different length are not equal; otherwise the elements are compared in order.
  */
 public boolean equals(Object _obj)
 {
 XMLGraphDataInfoAdapter obj = (XMLGraphDataInfoAdapter) _obj;
 if(m_list_dataIndex.size() != obj.m_list_dataIndex.size())
 return false;
for(int i=0;i<m_list_dataIndex.size();i++)
		{
			// Each element is compared with its own equals, so order matters: [a, b] and [b, a]
			// are not equal.
			if(!((m_list_dataIndex.get(i)).equals(obj.m_list_dataIndex.get(i))))
			return false;
		}
 return true;
 }
}
