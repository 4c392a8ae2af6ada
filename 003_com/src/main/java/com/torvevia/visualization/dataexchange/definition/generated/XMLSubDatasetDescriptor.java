/*
 * Reads and writes a sub-dataset descriptor, a dataset descriptor that also names a dependent data
 * container by id and an optional formula. unmarshall takes the attributes first, then dispatches
 * each child element into one of six lists that are not declared here and so come from
 * XMLDatasetDescriptor, letting every child consume its own subtree before control returns.
 * marshall tags the element with an xsi:type of SubDatasetDescriptor, writes the attributes, then
 * the children list by list. Every event name and attribute is first passed to the
 * Migrationdataexchangedef singleton.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLSubDatasetDescriptor extends com.torvevia.visualization.dataexchange.definition.generated.XMLDatasetDescriptor 
{
	
	/**
     * Attribute dependentDataContainerId
     */
	public RefObject m_a_dependentDataContainerId = new RefObject();
	
	/**
     * Attribute dependentDataContainerFormula
     */
	public String m_a_dependentDataContainerFormula;
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException 
	{
		processAttribute(readerVersion);
        // Ends at the document end or at an END_ELEMENT named SubDatasetDescriptor,
        // subDatasetDescriptor, DatasetDescriptor or datasetDescriptor, so any of those closing
        // tags finishes the element.
        while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT  && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("SubDatasetDescriptor")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("subDatasetDescriptor")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("DatasetDescriptor")) && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName()== null) || !readerVersion.getXmlReader().getName().equals("datasetDescriptor"))) 	
        {
        	String sNode = readerVersion.getXmlReader().getName();
        	Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
        	// Nameless events, such as text between child elements, carry no child and are skipped.
        	if(sNode == null) continue;
        	if(sNode.equals("analysisAxis") )
        	{
        		XMLAnalysisAxis obj = new XMLAnalysisAxis();
        		// Each child is added to its list before its own unmarshall runs, and the child
        		// reads up to its closing tag, so this loop resumes with the next sibling.
        		m_list_analysisAxis.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode.equals("measureValuesGroup") )
        	{
        		XMLMeasureValuesGroup obj = new XMLMeasureValuesGroup();
        		m_list_measureValuesGroup.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode.equals("subDatasetDescriptor") )
        	{
        		// A nested descriptor recurses into this same method; its loop ends at its own
        		// closing subDatasetDescriptor tag, which leaves the outer loop free to continue.
        		XMLSubDatasetDescriptor obj = new XMLSubDatasetDescriptor();
        		m_list_subDatasetDescriptor.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode.equals("sortInfo") )
        	{
        		XMLSortInfo obj = new XMLSortInfo();
        		m_list_sortInfo.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode.equals("filterInfo") )
        	{
        		XMLFilterInfo obj = new XMLFilterInfo();
        		m_list_filterInfo.add(obj);
				obj.unmarshall(readerVersion);
        	}
        	else if(sNode.equals("transformStack") )
        	{
        		XMLTransform obj = new XMLTransform();
        		m_list_transformStack.add(obj);
				obj.unmarshall(readerVersion);
        	}
        }
	}
	
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException 
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++) 
		{
        	String prefixName = readerVersion.getXmlReader().getAttributePrefix( i );
        	String attName = readerVersion.getXmlReader().getAttributeName( i );
        	// An attribute with prefix p and name n yields p:n, so only unprefixed
        	// dependentDataContainerId and dependentDataContainerFormula are read; any other
        	// attribute reaches only the migration call.
        	String terminalName = (prefixName != null ? prefixName : "" ) + ((prefixName !=null && attName !=null)? ":":"") + ( attName != null ? attName : "" );
        	Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, terminalName, readerVersion.getXmlReader().getAttributeValue( i ));
        	if ( terminalName.equals( "dependentDataContainerId" ) ) {
				// Only the id text is stored in the RefObject created with the field; nothing in
				// this method looks up the container it names.
				m_a_dependentDataContainerId.id = readerVersion.getXmlReader().getAttributeValue( i );
			} else if ( terminalName.equals( "dependentDataContainerFormula" ) ) {
        		m_a_dependentDataContainerFormula = readerVersion.getXmlReader().getAttributeValue( i );
			} 
		}
	}
	
	public void dump()
	{
		// Prints only the two attributes declared in this class, not the child lists, inside one
		// raised indent level that is lowered again at the end.
		Helper.indent++;
		Helper.print( "XMLSubDatasetDescriptor" );
		Helper.print( "dependentDataContainerId" , m_a_dependentDataContainerId );
		Helper.print( "dependentDataContainerFormula" , m_a_dependentDataContainerFormula );
		Helper.println( "XMLSubDatasetDescriptor " );
		Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
    {
		// Written first, so every marshalled element carries the SubDatasetDescriptor type name in
		// the schema-instance namespace, whatever tag the caller wrapped it in.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "SubDatasetDescriptor");
		// dependentDataContainerId is written on every call, even when no id was read, while the
		// formula is left out when null.
		xw.attribute(null, "dependentDataContainerId", m_a_dependentDataContainerId.id);
		if(m_a_dependentDataContainerFormula != null)
			xw.attribute(null, "dependentDataContainerFormula", m_a_dependentDataContainerFormula);
		// Children go out in a fixed order: analysis axes, measure value groups, nested
		// descriptors, sort infos, filter infos, then transforms, each wrapped in its element
		// name. Interleaved input therefore comes back grouped by kind.
		for(int i = 0; i < m_list_analysisAxis.size(); i++)
		{
			xw.startElement("analysisAxis");
			((XMLAnalysisAxis)m_list_analysisAxis.get(i)).marshall(xw);
			xw.endElement("analysisAxis");
		}
		for(int i = 0; i < m_list_measureValuesGroup.size(); i++)
		{
			xw.startElement("measureValuesGroup");
			((XMLMeasureValuesGroup)m_list_measureValuesGroup.get(i)).marshall(xw);
			xw.endElement("measureValuesGroup");
		}
		for(int i = 0; i < m_list_subDatasetDescriptor.size(); i++)
		{
			xw.startElement("subDatasetDescriptor");
			((XMLSubDatasetDescriptor)m_list_subDatasetDescriptor.get(i)).marshall(xw);
			xw.endElement("subDatasetDescriptor");
		}
		for(int i = 0; i < m_list_sortInfo.size(); i++)
		{
			xw.startElement("sortInfo");
			((XMLSortInfo)m_list_sortInfo.get(i)).marshall(xw);
			xw.endElement("sortInfo");
		}
		for(int i = 0; i < m_list_filterInfo.size(); i++)
		{
			xw.startElement("filterInfo");
			((XMLFilterInfo)m_list_filterInfo.get(i)).marshall(xw);
			xw.endElement("filterInfo");
		}
		for(int i = 0; i < m_list_transformStack.size(); i++)
		{
			xw.startElement("transformStack");
			((XMLTransform)m_list_transformStack.get(i)).marshall(xw);
			xw.endElement("transformStack");
		}
	}
	
	/**
	 * Only the two attributes are compared; the inherited child lists do not affect the result.
	 */
	public boolean equals( Object o )
	{
		XMLSubDatasetDescriptor obj = (XMLSubDatasetDescriptor) o;
		// Compares the ids held by the RefObjects, so two separately unmarshalled descriptors with
		// the same id are equal.
		if (m_a_dependentDataContainerId.id == null ? obj.m_a_dependentDataContainerId.id != null : !m_a_dependentDataContainerId.id.equals(obj.m_a_dependentDataContainerId.id))	return false;
		// Two null formulas count as equal, one null against a value does not, and two values
		// compare by text, so null and the empty string differ.
		if (m_a_dependentDataContainerFormula != obj.m_a_dependentDataContainerFormula)
			if(m_a_dependentDataContainerFormula != null && obj.m_a_dependentDataContainerFormula != null){
				if (!m_a_dependentDataContainerFormula.equals(obj.m_a_dependentDataContainerFormula)) return false;
			}else{
				return false;
			}
		return true;
	}
	
}
