/*
 * Maps a grouping dimension element. It can hold two kinds of range lists, nested grouping
 * dimensions of its own type, a client info child and a values child. unmarshall reads the
 * attributes and then the child events, appending each repeated child to its list and keeping the
 * last client info and values elements seen. marshall writes every list in field order and then
 * the two single children. Because of the nested list, unmarshall, marshall, dump and equals
 * recurse one level for each nested element. Every attribute and event is also passed to the
 * Migrationdataexchangedata singleton.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLGroupingDimensionAdapter 
{
	/**
	 * The two range lists hold XMLDataRangeList objects and groupingDimensionList holds
	 * XMLGroupingDimensionAdapter objects, as the casts in dump and marshall assume.
	 */
	public ArrayList m_list_dimensionRangeLists;
	public ArrayList m_list_groupingRangeLists;
	public ArrayList m_list_groupingDimensionList;
	public XMLGroupingDimensionAdapter()
	{
		m_list_dimensionRangeLists = new ArrayList();	
		m_list_groupingRangeLists = new ArrayList();	
		m_list_groupingDimensionList = new ArrayList();	
	}
 /**
  * Stays null until a clientInfoAdapter child is read; dump and marshall skip it while null.
  * m_values follows the same rule.
  */
 public XMLClientInfoAdapter m_clientInfoAdapter = null;
	 public XMLData m_values = null;
 public void unmarshall(XmlReaderVersion sw) throws XmlException
 {
// The reader must be on this element's start tag, because processAttribute reads the current
// event's attributes.
processAttribute(sw);
  // read child nodes until the closing tag of this element
  while( (sw.getXmlReader().next() != XmlEventType.END_DOCUMENT) && ( (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
   sw.getXmlReader().getName() == null || 
   (!sw.getXmlReader().getName().equals(  "GroupingDimensionAdapter" ) )) && 
   (sw.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || 
  sw.getXmlReader().getName () == null || 
  (!sw.getXmlReader().getName().equals(  "groupingDimensionList" ) ))) )
   {
      // Reading stops at an end tag named GroupingDimensionAdapter or groupingDimensionList. A
      // nested groupingDimensionList child reads its own closing tag in its own unmarshall, so
      // that tag does not end this loop; next() then moves past it.
      String sNode = sw.getXmlReader().getName ();
         // Every event, including text and end tags, reaches the migration hook before any branch
         // is chosen.
         Migrationdataexchangedata.instance().manageNode(this ,sw,sNode);
// Events without a name match none of the branches below.
if("dimensionRangeLists".equals(sNode))
	{
	XMLDataRangeList obj = new XMLDataRangeList();
	m_list_dimensionRangeLists.add( obj ); 
	obj.unmarshall(sw);
	}
	else if("groupingRangeLists".equals(sNode))
	{
	XMLDataRangeList obj = new XMLDataRangeList();
	m_list_groupingRangeLists.add( obj ); 
	obj.unmarshall(sw);
	}
	else if("groupingDimensionList".equals(sNode))
	{
	// The recursion depth follows the nesting depth of groupingDimensionList elements in the
	// input.
	XMLGroupingDimensionAdapter obj = new XMLGroupingDimensionAdapter();
	m_list_groupingDimensionList.add( obj ); 
	obj.unmarshall(sw);
	}
	else if(sNode != null 
				&& sNode.equals  ("clientInfoAdapter"))
	{
	// A repeated clientInfoAdapter element replaces the earlier one, and the last one wins. The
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
        // Example: prefix xsi with name nil gives "xsi:nil". No prefix with name id gives "id".
        String finalName = (prefixName!=null?prefixName:"")+(prefixName!=null&&attName!=null?":":"")+(attName!=null?attName:"");
 
  Migrationdataexchangedata.instance().manageAttribute(this, sw, finalName, sw.getXmlReader().getAttributeValue(i));
  }
 }
  public void dump()
  { 
   // Helper.indent is shared and static, so each nested dump prints one level deeper. This
   // increment and the closing decrement must stay paired.
   Helper.indent++;Helper.print(  "XMLGroupingDimensionAdapter" );
for(int i=0;i<m_list_dimensionRangeLists.size();i++)
		{
			((XMLDataRangeList )m_list_dimensionRangeLists.get(i)).dump();
		}
for(int i=0;i<m_list_groupingRangeLists.size();i++)
		{
			((XMLDataRangeList )m_list_groupingRangeLists.get(i)).dump();
		}
for(int i=0;i<m_list_groupingDimensionList.size();i++)
		{
			((XMLGroupingDimensionAdapter )m_list_groupingDimensionList.get(i)).dump();
		}
	// The single children print after all three lists, each only when present.
	if(m_clientInfoAdapter != null)m_clientInfoAdapter.dump();
	if(m_values != null)m_values.dump();
   Helper.println( "XMLGroupingDimensionAdapter " ); Helper.indent--;
  }
 public void marshall(XmlWriter sw)throws XmlException
 {
// Output is grouped by kind. For example, children read in the order dimensionRangeLists,
// groupingRangeLists, dimensionRangeLists are written back as two dimensionRangeLists and then one
// groupingRangeLists, because unmarshall appends regardless of order. Empty lists write nothing.
for(int i=0;i<m_list_dimensionRangeLists.size();i++)
	{
sw.startElement  ( "dimensionRangeLists");
((XMLDataRangeList )m_list_dimensionRangeLists.get(i)).marshall(sw);
sw.endElement  ( "dimensionRangeLists"); 	}
for(int i=0;i<m_list_groupingRangeLists.size();i++)
	{
sw.startElement  ( "groupingRangeLists");
((XMLDataRangeList )m_list_groupingRangeLists.get(i)).marshall(sw);
sw.endElement  ( "groupingRangeLists"); 	}
for(int i=0;i<m_list_groupingDimensionList.size();i++)
	{
// Each nested dimension is wrapped in a groupingDimensionList tag, which its unmarshall accepts as
// a closing name when the output is read back.
sw.startElement  ( "groupingDimensionList");
((XMLGroupingDimensionAdapter )m_list_groupingDimensionList.get(i)).marshall(sw);
sw.endElement  ( "groupingDimensionList"); 	}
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
  * Lists must have equal sizes; a null m_clientInfoAdapter or m_values equals only a null one on
  * the other side.
  */
 public boolean equals(Object _obj)
 {
 XMLGroupingDimensionAdapter obj = (XMLGroupingDimensionAdapter) _obj;
 // Checking all three sizes first lets the loops below index both sides without running past the
 // shorter list.
 if(m_list_dimensionRangeLists.size() != obj.m_list_dimensionRangeLists.size()
 	|| m_list_groupingRangeLists.size() != obj.m_list_groupingRangeLists.size()
 	|| m_list_groupingDimensionList.size() != obj.m_list_groupingDimensionList.size())
 	return false;
for(int i=0;i<m_list_dimensionRangeLists.size();i++)
		{
			if(!((m_list_dimensionRangeLists.get(i)).equals(obj.m_list_dimensionRangeLists.get(i))))
			return false;
		}
for(int i=0;i<m_list_groupingRangeLists.size();i++)
		{
			if(!((m_list_groupingRangeLists.get(i)).equals(obj.m_list_groupingRangeLists.get(i))))
			return false;
		}
for(int i=0;i<m_list_groupingDimensionList.size();i++)
		{
			// Nested dimensions are compared through this same method, recursing down the tree in
			// order.
			if(!((m_list_groupingDimensionList.get(i)).equals(obj.m_list_groupingDimensionList.get(i))))
			return false;
		}
	// Example: an object on this side against null returns false before
	// XMLClientInfoAdapter.equals is reached.
	if(m_clientInfoAdapter == null ? obj.m_clientInfoAdapter != null
			: (obj.m_clientInfoAdapter == null || !(m_clientInfoAdapter.equals(obj.m_clientInfoAdapter))))
		return false;
	if(m_values == null ? obj.m_values != null
			: (obj.m_values == null || !(m_values.equals(obj.m_values))))
		return false;
 return true;
 }
}
