/*
 * Maps a dictionary element to and from XML. unmarshall reads the element's attributes and then
 * its child events, turning each graphDataInfoAdapter child into an XMLGraphDataInfoAdapter
 * appended to the list. marshall writes each list entry back as a graphDataInfoAdapter element in
 * list order. Every attribute and every event is first handed to the Migrationdataexchangedata
 * singleton. dump prints the tree using Helper's shared indent, and equals compares the lists
 * element by element.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDictionaryAdapter 
{
	/**
	 * Holds XMLGraphDataInfoAdapter objects only; dump and marshall cast every element to that
	 * type.
	 */
	public ArrayList m_list_graphDataInfoAdapter;
	public XMLDictionaryAdapter()
	{
		m_list_graphDataInfoAdapter = new ArrayList();	
	}
 public void unmarshall(XmlReaderVersion sw) throws XmlException
 {
// The reader must sit on this element's start tag, because the attributes read are those of the
// current event.
processAttribute(sw);
  // read child nodes until the closing tag of this element
  while( (sw.getXmlReader().next() != XmlEventType.END_DOCUMENT) && ( (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
   sw.getXmlReader().getName() == null || 
   (!sw.getXmlReader().getName().equals(  "DictionaryAdapter" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "dictionaryAdapter" ) ))) )
   {
      // next() runs before each test, so this element's own start tag is never treated as a child.
      // The loop ends at END_DOCUMENT or at an end tag named DictionaryAdapter or
      // dictionaryAdapter, and leaves the reader on that event for the caller.
      String sNode = sw.getXmlReader().getName ();
        // Called for every event inside the element, including text and end tags, before the name
        // is checked.
        Migrationdataexchangedata.instance().manageNode(this ,sw,sNode);
// sNode is null for an event with no name, such as text, so the comparison is made on the
// literal.
if("graphDataInfoAdapter".equals(sNode))
	{
	XMLGraphDataInfoAdapter obj = new XMLGraphDataInfoAdapter();
	// The child is listed before it is read, so it stays in the list even if its unmarshall
	// throws. That call reads up to the child's own end tag, and this loop resumes after it.
	m_list_graphDataInfoAdapter.add( obj ); 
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
        // Prefix xsi and name type give "xsi:type". A null prefix gives just the name, and the
        // colon appears only when both parts are non-null.
        String finalName = (prefixName!=null?prefixName:"")+(prefixName!=null&&attName!=null?":":"")+(attName!=null?attName:"");
 
  Migrationdataexchangedata.instance().manageAttribute(this, sw, finalName, sw.getXmlReader().getAttributeValue(i));
  }
 }
  public void dump()
  { 
   // indent is shared static state, raised here and lowered at the end so that nested dumps print
   // one level deeper. The two steps must stay paired.
   Helper.indent++;Helper.print(  "XMLDictionaryAdapter" );
for(int i=0;i<m_list_graphDataInfoAdapter.size();i++)
		{
			((XMLGraphDataInfoAdapter )m_list_graphDataInfoAdapter.get(i)).dump();
		}
   Helper.println( "XMLDictionaryAdapter " ); Helper.indent--;
  }
 public void marshall(XmlWriter sw)throws XmlException
 {
// The caller writes this element's own start and end tags, so only the children go here. Each
// entry becomes one graphDataInfoAdapter element, and an empty list writes nothing.
for(int i=0;i<m_list_graphDataInfoAdapter.size();i++)
	{
sw.startElement  ( "graphDataInfoAdapter");
((XMLGraphDataInfoAdapter )m_list_graphDataInfoAdapter.get(i)).marshall(sw);
sw.endElement  ( "graphDataInfoAdapter"); 	}
 }
 /**
  * The cast throws ClassCastException for any other type, and lists of different lengths
  * compare unequal.
  */
 public boolean equals(Object _obj)
 {
 XMLDictionaryAdapter obj = (XMLDictionaryAdapter) _obj;
 if(obj.m_list_graphDataInfoAdapter.size()!=m_list_graphDataInfoAdapter.size())
 return false;
for(int i=0;i<m_list_graphDataInfoAdapter.size();i++)
		{
			if(!((m_list_graphDataInfoAdapter.get(i)).equals(obj.m_list_graphDataInfoAdapter.get(i))))
			return false;
		}
 return true;
 }
}
