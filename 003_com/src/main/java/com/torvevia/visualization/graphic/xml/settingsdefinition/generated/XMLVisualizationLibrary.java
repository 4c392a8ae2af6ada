/*
 * Reads, writes, prints and compares one visualization library: Id and Name attributes plus four
 * child lists of property templates, region templates, graphics and default values. unmarshall
 * takes the attributes of the current start element, then pulls events until the closing
 * VisualizationLibrary or Library tag. For each recognised node it creates a child of the matching
 * kind and lets the child read its own content. The lists are raw ArrayLists and dump and marshall
 * cast their elements, so each list must hold only its own type, and unmarshall adds only that
 * type to each.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLVisualizationLibrary
{

	// attribute
	
	public String	m_a_Id   ;                         
	public String	m_a_Name   ;                        
//	array of PropertyTemplate
	public ArrayList	m_list_PropertyTemplate= new ArrayList();

	
public ArrayList	m_list_RegionTemplate= new ArrayList();

//	array of Graphic
	public ArrayList	m_list_Graphic= new ArrayList();

	
public ArrayList	m_list_DefaultValues= new ArrayList();

		public void unmarshall(XmlReaderVersion xmlReaderVersion)
	throws XmlException
	{ 
        
         processAttribute(xmlReaderVersion);
				
		while (xmlReaderVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT )
		{  
			// Stopping at the closing Library tag hands control back to XMLVisualizationLibraries,
			// which calls this method on its Library node.
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
				(xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("VisualizationLibrary"))) break;
			
			
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) &&  
			    (xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("Library"))) break;
			    
			String nodeName=xmlReaderVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this,xmlReaderVersion,nodeName);			
			
			// At most one branch matches a name; any other name has already been passed to
			// manageNode and is otherwise ignored.
			if (nodeName.equals("PropertyTemplate")) 
			{
				XMLPropertyTemplate	xMLPropertyTemplate;
				xMLPropertyTemplate 			= new XMLPropertyTemplate();
				// Appended before reading, so each list keeps document order within its kind.
				m_list_PropertyTemplate.add(xMLPropertyTemplate);
				xMLPropertyTemplate.unmarshall(xmlReaderVersion);
			}
			else
		if (nodeName.equals("RegionTemplate")) 
			{
				XMLRegionTemplate	xMLRegionTemplate;
				xMLRegionTemplate 			= new XMLRegionTemplate();
				m_list_RegionTemplate.add(xMLRegionTemplate);
				xMLRegionTemplate.unmarshall(xmlReaderVersion);
			}
			else	
		if (nodeName.equals("Graphic")) 
			{
				XMLGraphic	xMLGraphic;
				xMLGraphic 			= new XMLGraphic();
				m_list_Graphic.add(xMLGraphic);
				xMLGraphic.unmarshall(xmlReaderVersion);
			}
			else	
		if (nodeName.equals("DefaultValues")) 
			{
				XMLDefaultValues	xMLDefaultValues;
				xMLDefaultValues 			= new XMLDefaultValues();
				m_list_DefaultValues.add(xMLDefaultValues);
				xMLDefaultValues.unmarshall(xmlReaderVersion);
			}
		}
		
	}
	
		public void processAttribute(XmlReaderVersion xmlReaderVersion)
	throws XmlException	
	{
		for (int i=0;i<xmlReaderVersion.getXmlReader().getAttributeCount();i++)
 		{
 		    String i_Prefix=xmlReaderVersion.getXmlReader().getAttributePrefix(i);
 		    String i_Name=xmlReaderVersion.getXmlReader().getAttributeName(i);
 		    String i_FinalName=new StringBuffer().append(( i_Prefix !=null ) ?  i_Prefix  : "").
 		    append(( i_Prefix !=null && i_Name !=null ) ?  ":"  : "").
 		    append(( i_Name !=null ) ?  i_Name  : "").toString();
 		    
 		    MigrationSettingsDefinition.instance().manageAttribute(this,xmlReaderVersion,i_FinalName,xmlReaderVersion.getXmlReader().getAttributeValue(i));
			 
		// Only the unprefixed Id and Name are stored, but every attribute still reaches
		// manageAttribute above.
		if (i_FinalName.equals("Id"))                 m_a_Id   = xmlReaderVersion.getXmlReader().getAttributeValue(i); 
		else
		if (i_FinalName.equals("Name"))               m_a_Name   = xmlReaderVersion.getXmlReader().getAttributeValue(i);
							}  
	}
	
public void dump()
		{
    		Helper.indent++;
    		Helper.print("XMLVisualizationLibrary");

	Helper.print("Id",m_a_Id);	
	
Helper.print("Name",m_a_Name);	
	
 	// Children print in list order, grouped by kind, one indent level deeper than this header.
 	for (int i=0;i<m_list_PropertyTemplate.size();i++)
   		((XMLPropertyTemplate) m_list_PropertyTemplate.get(i)).dump();		 

	
for (int i=0;i<m_list_RegionTemplate.size();i++)
   		((XMLRegionTemplate) m_list_RegionTemplate.get(i)).dump();		 

	
 	for (int i=0;i<m_list_Graphic.size();i++)
   		((XMLGraphic) m_list_Graphic.get(i)).dump();		 

	
for (int i=0;i<m_list_DefaultValues.size();i++)
   		((XMLDefaultValues) m_list_DefaultValues.get(i)).dump();		 

	
    		Helper.println("XMLVisualizationLibrary ");
    		Helper.indent--;
		}
		
	/**
	 * Children are written grouped by kind, each inside its own start and end element. For
	 * example, input Graphic, PropertyTemplate, Graphic comes out as PropertyTemplate, Graphic,
	 * Graphic, which keeps order only within a kind.
	 */
	public void marshall(XmlWriter w)
		throws XmlException
		{			 
		// Both attributes are written before the first child element is started, and null ones are
		// omitted.
		if (m_a_Id !=null) w.attribute(null,"Id",m_a_Id);
		if (m_a_Name !=null) w.attribute(null,"Name",m_a_Name);

for (int i=0;i<m_list_PropertyTemplate.size();i++)
   		{ w.startElement("PropertyTemplate");((XMLPropertyTemplate) m_list_PropertyTemplate.get(i)).marshall(w);   		w.endElement("PropertyTemplate");}		 

	
for (int i=0;i<m_list_RegionTemplate.size();i++)
   		{ w.startElement("RegionTemplate");((XMLRegionTemplate) m_list_RegionTemplate.get(i)).marshall(w);   		w.endElement("RegionTemplate");}		 

	
for (int i=0;i<m_list_Graphic.size();i++)
   		{ w.startElement("Graphic");((XMLGraphic) m_list_Graphic.get(i)).marshall(w);   		w.endElement("Graphic");}		 

	
for (int i=0;i<m_list_DefaultValues.size();i++)
   		{ w.startElement("DefaultValues");((XMLDefaultValues) m_list_DefaultValues.get(i)).marshall(w);   		w.endElement("DefaultValues");}		 

		}
		
		
		
		/**
		 * Lists of different sizes are unequal; otherwise elements are compared index by index.
		 */
		public boolean equals(Object o)
		{
			// o is cast directly, so it must be an XMLVisualizationLibrary.
			XMLVisualizationLibrary	r=(XMLVisualizationLibrary)o;
	
		if ( m_a_Id!=r.m_a_Id)
		if (m_a_Id==null || m_a_Id.equals(r.m_a_Id)==false) return (false); 
	
		if ( m_a_Name!=r.m_a_Name)
		if (m_a_Name==null || m_a_Name.equals(r.m_a_Name)==false) return (false); 
		
	// Checking all four sizes first keeps the index loops below within both objects' lists.
	if (m_list_PropertyTemplate.size()!=r.m_list_PropertyTemplate.size() || m_list_RegionTemplate.size()!=r.m_list_RegionTemplate.size()
		|| m_list_Graphic.size()!=r.m_list_Graphic.size() || m_list_DefaultValues.size()!=r.m_list_DefaultValues.size()) return (false);
 	// Elements are compared by their own equals at equal indexes, so the same templates in a
 	// different order make two libraries unequal.
 	for (int i=0;i<m_list_PropertyTemplate.size();i++)
   		if (!m_list_PropertyTemplate.get(i).equals(r.m_list_PropertyTemplate.get(i)))	return (false);	 

for (int i=0;i<m_list_RegionTemplate.size();i++)
   		if (!m_list_RegionTemplate.get(i).equals(r.m_list_RegionTemplate.get(i)))	return (false);	 

 	for (int i=0;i<m_list_Graphic.size();i++)
   		if (!m_list_Graphic.get(i).equals(r.m_list_Graphic.get(i)))	return (false);	 

for (int i=0;i<m_list_DefaultValues.size();i++)
   		if (!m_list_DefaultValues.get(i).equals(r.m_list_DefaultValues.get(i)))	return (false);	 
	
			return (true);			
		}



	
};
