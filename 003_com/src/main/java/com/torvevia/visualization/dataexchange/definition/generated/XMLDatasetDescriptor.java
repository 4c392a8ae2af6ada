/*
 * Maps one DatasetDescriptor XML element to six lists of child objects, one list per child element
 * kind, and writes them back out. unmarshall reads attributes through processAttribute and then
 * walks the shared reader event by event. Each recognised child element becomes a new object that
 * is added to its list and then reads its own content from the same reader. marshall writes the
 * lists back in a fixed kind order, dump prints the same tree with indentation, and equals
 * compares the lists position by position. The Migrationdataexchangedef singleton sees every node
 * and attribute before this class handles it.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDatasetDescriptor
{
    /**
     * Raw lists: each holds only the element type named in unmarshall, and dump, marshall and
     * equals cast to that type.
     */
    public ArrayList m_list_analysisAxis;
    public ArrayList m_list_measureValuesGroup;
    public ArrayList m_list_subDatasetDescriptor;
    public ArrayList m_list_sortInfo;
    public ArrayList m_list_filterInfo;
    public ArrayList m_list_transformStack;

    /**
     * All six lists start empty, so a fresh instance marshalls no children and equals another
     * fresh instance.
     */
    public XMLDatasetDescriptor()
    {
        m_list_analysisAxis = new ArrayList();
        m_list_measureValuesGroup = new ArrayList();
        m_list_subDatasetDescriptor = new ArrayList();
        m_list_sortInfo = new ArrayList();
        m_list_filterInfo = new ArrayList();
        m_list_transformStack = new ArrayList();
    }

    /**
     * Expects the reader to be on the DatasetDescriptor start event, because processAttribute
     * reads the attributes of the current event before the loop moves the reader on.
     */
    public void unmarshall(XmlReaderVersion p_XmlReader) throws XmlException
	{
		processAttribute(p_XmlReader);
		// next() advances before the tests run, so the start event is never handled twice. The
		// loop stops at end of document or at an end tag named DatasetDescriptor or
		// datasetDescriptor, in either capitalisation.
		while(p_XmlReader.getXmlReader().next()!=XmlEventType.END_DOCUMENT
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DatasetDescriptor"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("datasetDescriptor")))
		{
		     // On text or end events the name may be null; such nodes are skipped after the
		     // migration hook, since every branch below calls equals on the name.
		     String sNode = p_XmlReader.getXmlReader().getName();
		     // The migration hook gets every event's name, including null, before the null check
		     // and the dispatch below.
		     Migrationdataexchangedef.instance().manageNode(this,p_XmlReader, sNode);
		     if(sNode==null)
		          continue;
		     // Each matching child is appended before it reads its content, so list order follows
		     // document order and repeated elements each add one entry.
		     if(sNode.equals("analysisAxis")){
		          {
		               XMLAnalysisAxis obj = new XMLAnalysisAxis();
		               m_list_analysisAxis.add(obj);
		               // The child reads on from the same shared reader, and the loop then carries
		               // on from wherever the child left the reader.
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		     else
		     if(sNode.equals("measureValuesGroup")){
		          {
		               XMLMeasureValuesGroup obj = new XMLMeasureValuesGroup();
		               m_list_measureValuesGroup.add(obj);
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		     else
		     if(sNode.equals("subDatasetDescriptor")){
		          {
		               XMLSubDatasetDescriptor obj = new XMLSubDatasetDescriptor();
		               m_list_subDatasetDescriptor.add(obj);
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		     else
		     if(sNode.equals("sortInfo")){
		          {
		               XMLSortInfo obj = new XMLSortInfo();
		               m_list_sortInfo.add(obj);
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		     else
		     if(sNode.equals("filterInfo")){
		          {
		               XMLFilterInfo obj = new XMLFilterInfo();
		               m_list_filterInfo.add(obj);
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		     else
		     if(sNode.equals("transformStack")){
		          {
		               XMLTransform obj = new XMLTransform();
		               m_list_transformStack.add(obj);
		               obj.unmarshall(p_XmlReader);
		          }
		     }
		}
	}
	
	/**
	 * Passes every attribute of the current event to the migration hook; this class keeps no
	 * attribute values of its own.
	 */
	public void processAttribute(XmlReaderVersion p_XmlReader) throws XmlException
	{
		for(int i=0; i<p_XmlReader.getXmlReader().getAttributeCount(); i++)
		{
		      String prefixName=p_XmlReader.getXmlReader().getAttributePrefix(i);
		      String nindexName=p_XmlReader.getXmlReader().getAttributeName(i);     
		      // Builds the qualified name: prefix "xsi" with name "type" gives "xsi:type", and a
		      // null prefix gives just "type", with no colon.
		      nindexName=((prefixName!=null)?prefixName:"")+((prefixName!=null && nindexName!=null)?":":"")+((nindexName!=null)?nindexName:"");
		     Migrationdataexchangedef.instance().manageAttribute(this, p_XmlReader, nindexName, p_XmlReader.getXmlReader().getAttributeValue(i));

		}
	}

	/**
	 * Prints this element and its children one indent level deeper, in the same list order
	 * marshall uses.
	 */
	public void dump()
	{
	    // The indent is raised on entry and lowered on exit, so nested dump calls print one level
	    // deeper than their parent.
	    Helper.indent++;
	    Helper.print("XMLDatasetDescriptor");
	     for(int i=0; i<m_list_analysisAxis.size(); i++)
	            ((XMLAnalysisAxis)m_list_analysisAxis.get(i)).dump();
	     for(int i=0; i<m_list_measureValuesGroup.size(); i++)
	            ((XMLMeasureValuesGroup)m_list_measureValuesGroup.get(i)).dump();
	     for(int i=0; i<m_list_subDatasetDescriptor.size(); i++)
	            ((XMLSubDatasetDescriptor)m_list_subDatasetDescriptor.get(i)).dump();
	     for(int i=0; i<m_list_sortInfo.size(); i++)
	            ((XMLSortInfo)m_list_sortInfo.get(i)).dump();
	     for(int i=0; i<m_list_filterInfo.size(); i++)
	            ((XMLFilterInfo)m_list_filterInfo.get(i)).dump();
	     for(int i=0; i<m_list_transformStack.size(); i++)
	            ((XMLTransform)m_list_transformStack.get(i)).dump();
	     
	    Helper.println("XMLDatasetDescriptor ");
	    Helper.indent--;
	}
	
	/**
	 * The caller has already started this element and ends it afterwards. Children are written
	 * grouped by kind in this fixed order, and each group keeps its list order.
	 */
	public void marshall(XmlWriter xw) throws XmlException
	{
		for(int i=0; i<m_list_analysisAxis.size();i++)
		{
		      // Uses the same element name that unmarshall dispatches on, so the output reads back
		      // into the same list.
		      xw.startElement("analysisAxis");
		      ((XMLAnalysisAxis)m_list_analysisAxis.get(i)).marshall(xw);
		      xw.endElement("analysisAxis");
		}
		for(int i=0; i<m_list_measureValuesGroup.size();i++)
		{
		      xw.startElement("measureValuesGroup");
		      ((XMLMeasureValuesGroup)m_list_measureValuesGroup.get(i)).marshall(xw);
		      xw.endElement("measureValuesGroup");
		}
		for(int i=0; i<m_list_subDatasetDescriptor.size();i++)
		{
		      xw.startElement("subDatasetDescriptor");
		      ((XMLSubDatasetDescriptor)m_list_subDatasetDescriptor.get(i)).marshall(xw);
		      xw.endElement("subDatasetDescriptor");
		}
		for(int i=0; i<m_list_sortInfo.size();i++)
		{
		      xw.startElement("sortInfo");
		      ((XMLSortInfo)m_list_sortInfo.get(i)).marshall(xw);
		      xw.endElement("sortInfo");
		}
		for(int i=0; i<m_list_filterInfo.size();i++)
		{
		      xw.startElement("filterInfo");
		      ((XMLFilterInfo)m_list_filterInfo.get(i)).marshall(xw);
		      xw.endElement("filterInfo");
		}
		for(int i=0; i<m_list_transformStack.size();i++)
		{
		      xw.startElement("transformStack");
		      ((XMLTransform)m_list_transformStack.get(i)).marshall(xw);
		      xw.endElement("transformStack");
		}
	}
	
	/**
	 * The argument is cast without a type check, so a null argument throws NullPointerException
	 * and an object of another class throws ClassCastException.
	 */
	public boolean equals(Object o)
	{
	     XMLDatasetDescriptor obj = (XMLDatasetDescriptor)o;
	     int i=0;
	     // Lists of different sizes are unequal, so the loops below stay within both lists.
	     if(m_list_analysisAxis.size()!=obj.m_list_analysisAxis.size()
	         || m_list_measureValuesGroup.size()!=obj.m_list_measureValuesGroup.size()
	         || m_list_subDatasetDescriptor.size()!=obj.m_list_subDatasetDescriptor.size()
	         || m_list_sortInfo.size()!=obj.m_list_sortInfo.size()
	         || m_list_filterInfo.size()!=obj.m_list_filterInfo.size()
	         || m_list_transformStack.size()!=obj.m_list_transformStack.size())
	         return false;
	     // Compares elements pair by pair using each element's own equals, so the same items in a
	     // different order count as unequal.
	     for(i=0; i<m_list_analysisAxis.size();i++){
	         if(!m_list_analysisAxis.get(i).equals(obj.m_list_analysisAxis.get(i)))
	             return false;
	     }
	     for(i=0; i<m_list_measureValuesGroup.size();i++){
	         if(!m_list_measureValuesGroup.get(i).equals(obj.m_list_measureValuesGroup.get(i)))
	             return false;
	     }
	     for(i=0; i<m_list_subDatasetDescriptor.size();i++){
	         if(!m_list_subDatasetDescriptor.get(i).equals(obj.m_list_subDatasetDescriptor.get(i)))
	             return false;
	     }
	     for(i=0; i<m_list_sortInfo.size();i++){
	         if(!m_list_sortInfo.get(i).equals(obj.m_list_sortInfo.get(i)))
	             return false;
	     }
	     for(i=0; i<m_list_filterInfo.size();i++){
	         if(!m_list_filterInfo.get(i).equals(obj.m_list_filterInfo.get(i)))
	             return false;
	     }
	     for(i=0; i<m_list_transformStack.size();i++){
	         if(!m_list_transformStack.get(i).equals(obj.m_list_transformStack.get(i)))
	             return false;
	     }
	     return true;
	}

}
