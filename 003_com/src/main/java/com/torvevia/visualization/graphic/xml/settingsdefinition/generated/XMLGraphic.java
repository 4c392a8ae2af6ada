/*
 * Represents a graphic definition: six optional string attributes plus ordered lists of regions
 * and public graphics. unmarshall reads the attributes, then walks the events up to the closing
 * Graphic tag, passing each to the migration hook. A Region element becomes an XMLRegion,
 * XMLRegionTemplate or XMLRegionRef according to its xsi:type, and a PublicGraphic element becomes
 * an XMLPublicGraphic; each reads itself from the same reader. dump, marshall and equals then
 * visit the attributes and both lists in stored order.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLGraphic
{
	/**
	 * All six string attributes stay null when absent, and marshall skips the null ones.
	 */
	public String m_a_Id;
	public String m_a_Name;
	public String m_a_Description;
	public String m_a_DefaultPublicGraphicId;
	public String m_a_DataFeedDefinitionId;
	public String m_a_Output;
	
	/**
	 * Raw lists; dump and marshall cast every stored region to XMLRegion, so anything added here
	 * must be assignable to it.
	 */
	public ArrayList m_list_Region=new ArrayList();
	public ArrayList m_list_PublicGraphic=new ArrayList();
	
	public void unmarshall( XmlReaderVersion xmlReaderVersion ) throws XmlException
	{
		processAttribute(xmlReaderVersion);
		
		// Only the closing Graphic tag or the end of the document ends this loop.
		while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
		{
			if ((    xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) 
				 && (xmlReaderVersion.getXmlReader().getName() != null)
				 && (xmlReaderVersion.getXmlReader().getName().equals("Graphic") ))
				break;
			// Null on events without a name; the string-first equals calls below then simply fail
			// to match.
			String sNode=xmlReaderVersion.getXmlReader().getName();
	
			MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
			if ("Region".equals(sNode))
			{
				// the concrete region class is chosen from the xsi:type attribute
				String sType = Helper.searchAttribute(xmlReaderVersion.getXmlReader(), "xsi:type");
				
				// Without an xsi:type attribute a plain XMLRegion is built; the two other
				// recognised values must match exactly, case included.
				if (sType == null)
				{
					XMLRegion obj=new XMLRegion();
					// Each object is added to the list before it reads itself, so list order
					// follows document order.
					m_list_Region.add(obj);
					obj.unmarshall( xmlReaderVersion );
				}
				else if (sType.equals("RegionTemplate"))
				{
					XMLRegionTemplate obj=new XMLRegionTemplate();
					m_list_Region.add(obj);
					obj.unmarshall( xmlReaderVersion );
				}
				else if (sType.equals("RegionRef"))
				{
					XMLRegionRef obj=new XMLRegionRef();
					m_list_Region.add(obj);
					obj.unmarshall( xmlReaderVersion );
				}
				else
				{
					// An unlisted type is skipped with its children and not stored.
					XmlReaderState skip = new XmlReaderState( xmlReaderVersion.getXmlReader() );
					while (skip.next());
				}
			}
            	// A separate if, not else-if; after a Region branch sNode is still Region, so this
            	// cannot also fire.
            	if (("PublicGraphic".equals(sNode)))
            	{
            		XMLPublicGraphic obj=new XMLPublicGraphic();
            		m_list_PublicGraphic.add(obj);
            		obj.unmarshall( xmlReaderVersion );
            	}
	
		}
	
	
	}
	
    public void processAttribute( XmlReaderVersion xmlReaderVersion ) throws XmlException
    {
        
        for (int i=0; i< xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
        		
        	String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // The colon is added only when both prefix and name exist, e.g. prefix xsi and name
            // type give xsi:type, which matches no branch below and only reaches the migration
            // hook.
            String finalName = new StringBuffer().append(prefixName!= null ? prefixName : "").
                                                  append(prefixName!= null? (attName!= null ? ":" :""): "").
                                                  append(attName!= null ? attName: "").toString();
            
            // Runs for every attribute before the field checks, so the hook also sees attributes
            // this class ignores.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, finalName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if(finalName.equals("Id"))
            {
                m_a_Id=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("Name"))
            {
                m_a_Name=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("Description"))
            {
                m_a_Description=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("DefaultPublicGraphicId"))
            {
                m_a_DefaultPublicGraphicId=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("DataFeedDefinitionId"))
            {
                m_a_DataFeedDefinitionId=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("Output"))
            {
                m_a_Output=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
        }
    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLGraphic");
        Helper.print("Id", m_a_Id);
        Helper.print("Name", m_a_Name);
        Helper.print("Description", m_a_Description);
        Helper.print("DefaultPublicGraphicId", m_a_DefaultPublicGraphicId);
        Helper.print("DataFeedDefinitionId", m_a_DataFeedDefinitionId);
        Helper.print("Output", m_a_Output);
        
		// Child dumps run while the indent is raised here, so any level they add stacks on this
		// one.
		for (int i=0; i< m_list_Region.size() ; i++)
		{
			((XMLRegion)m_list_Region.get(i)).dump();
		}
		 for (int i=0; i< m_list_PublicGraphic.size() ; i++)
		{
			((XMLPublicGraphic)m_list_PublicGraphic.get(i)).dump();
		}
	Helper.println("XMLGraphic ");
        Helper.indent--;
     }

    public void marshall(XmlWriter xw) throws XmlException
    {
        if (m_a_Id != null ) xw.attribute(null, "Id",m_a_Id);
        if (m_a_Name != null ) xw.attribute(null, "Name",m_a_Name);
        if (m_a_Description != null ) xw.attribute(null, "Description",m_a_Description);
        if (m_a_DefaultPublicGraphicId != null ) xw.attribute(null, "DefaultPublicGraphicId",m_a_DefaultPublicGraphicId);
        if (m_a_DataFeedDefinitionId != null ) xw.attribute(null, "DataFeedDefinitionId",m_a_DataFeedDefinitionId);
        if (m_a_Output != null ) xw.attribute(null, "Output",m_a_Output);
        // Each region is wrapped in a plain Region element; nothing here writes xsi:type, so the
        // subtype relies on the element's own marshall.
        for (int i=0; i< m_list_Region.size() ; i++)
        {
            xw.startElement("Region");
	    ((XMLRegion)m_list_Region.get(i)).marshall(xw);
	    xw.endElement("Region");
        }
        // Public graphics are always written after all regions, whatever their order in the
        // source.
        for (int i=0; i< m_list_PublicGraphic.size() ; i++)
        {
            xw.startElement("PublicGraphic");
            ((XMLPublicGraphic)m_list_PublicGraphic.get(i)).marshall(xw);
            xw.endElement("PublicGraphic");
        }
    }

    public boolean equals(Object object)
    {
        // Precondition: the argument must be a non-null XMLGraphic; the unchecked cast throws
        // ClassCastException for other types, and a null argument fails on the first field access.
        XMLGraphic o = (XMLGraphic)object;
        
        if ( (m_a_Id != o.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(o.m_a_Id)) ) return false;
	if ( (m_a_Name != o.m_a_Name) && (m_a_Name == null || !m_a_Name.equals(o.m_a_Name)) )   return false;
	if ( (m_a_Description != o.m_a_Description) && (m_a_Description == null || !m_a_Description.equals(o.m_a_Description)) ) return false;
	if ( (m_a_DefaultPublicGraphicId != o.m_a_DefaultPublicGraphicId) && (m_a_DefaultPublicGraphicId == null || !m_a_DefaultPublicGraphicId.equals(o.m_a_DefaultPublicGraphicId)) )  return false;
	if ( (m_a_DataFeedDefinitionId != o.m_a_DataFeedDefinitionId) && (m_a_DataFeedDefinitionId == null || !m_a_DataFeedDefinitionId.equals(o.m_a_DataFeedDefinitionId)) )  return false;
	if ( (m_a_Output != o.m_a_Output) && (m_a_Output == null || !m_a_Output.equals(o.m_a_Output)) )  return false;
	// Lists must have the same length and are then compared index by index.
	if (m_list_Region.size() != o.m_list_Region.size()) return false;
	if (m_list_PublicGraphic.size() != o.m_list_PublicGraphic.size()) return false;
	// Element equality is delegated to each child's own equals, so regions of different subclasses
	// compare however those classes decide.
	for (int i=0; i<m_list_Region.size() ; i++)
		if (!m_list_Region.get(i).equals(o.m_list_Region.get(i))) return false;
	for (int i=0; i<m_list_PublicGraphic.size() ; i++)
		if (!m_list_PublicGraphic.get(i).equals(o.m_list_PublicGraphic.get(i))) return false;
	return true;
    }
}
