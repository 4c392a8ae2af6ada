/*
 * Reads, writes, prints and compares an element that holds three string attributes and at most one
 * Library child. unmarshall takes the attributes of the current start element, then pulls events
 * until the closing VisualizationLibraries or MyVisualizationLibraries tag. Each Library node goes
 * to a new XMLVisualizationLibrary, whose own loop stops at the closing Library tag and returns
 * control here. Every node and attribute is passed to MigrationSettingsDefinition first.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLVisualizationLibraries
{
	
	// attribute
	public String m_a_schemaLocation            ;  
public String m_a_version                   ;   
public String	m_a_Name                      ;    

// External object 
	public XMLVisualizationLibrary 	m_Library=null;

		public void unmarshall(XmlReaderVersion xmlReaderVersion)
	throws XmlException
	{ 
        
         processAttribute(xmlReaderVersion);
				
		while (xmlReaderVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT )
		{  
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
				(xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("VisualizationLibraries"))) break;
			
			
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) &&  
			    (xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("MyVisualizationLibraries"))) break;
			    
			String nodeName=xmlReaderVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this,xmlReaderVersion,nodeName);			
			// Events without a name are skipped before the Library test.
			if (nodeName!=null)
			{
				if (nodeName.equals("Library")) 
			{
				
				
				m_Library=new XMLVisualizationLibrary();
				m_Library.unmarshall(xmlReaderVersion);
			}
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
				
		// Matched by its literal prefixed form, so a schemaLocation declared under another prefix
		// such as xs is not stored.
		if (i_FinalName.equals("xsi:schemaLocation")) m_a_schemaLocation=xmlReaderVersion.getXmlReader().getAttributeValue(i);
		else
		if (i_FinalName.equals("version"))         m_a_version    = xmlReaderVersion.getXmlReader().getAttributeValue(i); 
		else
		if (i_FinalName.equals("Name"))            m_a_Name   = xmlReaderVersion.getXmlReader().getAttributeValue(i);
							}  
	}
	
public void dump()
		{
    		Helper.indent++;
    		Helper.print("XMLVisualizationLibraries");

		Helper.print("schemaLocation",m_a_schemaLocation);	
		
		Helper.print("version",m_a_version);
		
	Helper.print("Name",m_a_Name);	
	
	
   	// The child prints one indent level deeper because indent was raised above.
   	if (m_Library!=null) m_Library.dump();	
		
    		Helper.println("XMLVisualizationLibraries ");
    		Helper.indent--;
		}
		
	/**
	 * Writes only the attributes and the Library child, not this element's own tags, which the
	 * caller supplies. schemaLocation is written in the XML Schema instance namespace, which pairs
	 * with the xsi:schemaLocation name that processAttribute reads.
	 */
	public void marshall(XmlWriter w)
		throws XmlException
		{		
		if (m_a_schemaLocation !=null) w.attribute("http://www.w3.org/2001/XMLSchema-instance","schemaLocation",m_a_schemaLocation);			 
		if (m_a_version !=null) w.attribute(null,"version",m_a_version);
		if (m_a_Name !=null) w.attribute(null,"Name",m_a_Name);

		// complex
		if (m_Library!=null) {w.startElement("Library");m_Library.marshall(w);w.endElement("Library");}
	
	
		}
		
		
		/**
		 * Two null attributes count as equal, as do two null m_Library children.
		 */
		public boolean equals(Object o)
		{
			// o is cast directly, so it must be an XMLVisualizationLibraries, and the Library
			// children are compared through XMLVisualizationLibrary.equals.
			XMLVisualizationLibraries	r=(XMLVisualizationLibraries)o;
				
		if ( m_a_schemaLocation!=r.m_a_schemaLocation)
		if (m_a_schemaLocation==null || m_a_schemaLocation.equals(r.m_a_schemaLocation)==false) return (false);

				if ( m_a_version!=r.m_a_version)
		if (m_a_version==null || m_a_version.equals(r.m_a_version)==false) return (false);
	
	
		if ( m_a_Name!=r.m_a_Name)
		if (m_a_Name==null || m_a_Name.equals(r.m_a_Name)==false) return (false);
	
	// The same reference or two nulls pass; otherwise a null child here or an unequal child
	// returns false.
	if (m_Library!=r.m_Library && (m_Library==null || !m_Library.equals(r.m_Library)))	return (false);
		
			return (true);			
		}



	
};
