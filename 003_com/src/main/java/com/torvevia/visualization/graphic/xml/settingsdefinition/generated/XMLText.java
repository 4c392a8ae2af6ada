/*
 * Reads, writes, prints and compares a Text property, which adds a FreeEntry flag and a MaxLength
 * to the Id, Name, Description, Visibility and DefaultValue fields and the DisableValues list it
 * inherits from XMLProperty. unmarshall first takes the attributes of the current start element
 * through processAttribute. It then pulls reader events until a closing Text or Property tag,
 * building one XMLDisableValues per DisableValues node. Each attribute and node is handed to
 * MigrationSettingsDefinition before the local handling.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLText
	extends XMLProperty
{
	
	/**
	 * Parsed with Boolean semantics: only the text true, in any letter case, gives true, while
	 * yes, 1 or an absent value leave or give false.
	 */
	public boolean m_a_FreeEntry=false;	
	/**
	 * -1 is kept when the MaxLength attribute is absent, and is still written out by marshall.
	 */
	public int m_a_MaxLength=-1;
	
	public XMLText()
	{
		// Visibility stays null until a Visibility attribute is read.
		m_a_Visibility	=null;
	}

	/**
	 * Call it with the reader on the Text start element, since processAttribute reads that event's
	 * attributes before the loop first advances.
	 */
	public void unmarshall(XmlReaderVersion xmlReaderVersion)
	throws XmlException
	{	
        
         processAttribute(xmlReaderVersion);
		
		
		while (xmlReaderVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT )
		{  
			// The first closing Text or Property tag ends the read, leaving the reader on that
			// event for the caller.
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
				(xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("Text"))) break;
			
			if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
			    (xmlReaderVersion.getXmlReader().getName()!=null) && (xmlReaderVersion.getXmlReader().getName().equals("Property"))) break;
			
			String nodeName=xmlReaderVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this,xmlReaderVersion,nodeName);			
			
			// getName() can be null for text events, so the name is checked before use.
			if (nodeName!=null && nodeName.equals("DisableValues")) 
			{
				
				XMLDisableValues	xMLDisableValues;
				xMLDisableValues 			= new XMLDisableValues();
				// The child is appended before it reads itself, so the list keeps document order,
				// and a child whose read throws stays in the list.
				m_list_DisableValues.add(xMLDisableValues);
				xMLDisableValues.unmarshall(xmlReaderVersion);
			}
		}
		
	}	
	
		public void processAttribute(XmlReaderVersion xmlReaderVersion)
	throws XmlException	
	{
		for (int i=0;i<xmlReaderVersion.getXmlReader().getAttributeCount();++i)
 		{
 		    String i_Prefix=xmlReaderVersion.getXmlReader().getAttributePrefix(i);
 		    String i_Name=xmlReaderVersion.getXmlReader().getAttributeName(i);
 		    // Builds prefix:name, or just the name when there is no prefix; for example prefix
 		    // null and name MaxLength gives MaxLength, so only unprefixed attributes match the
 		    // names tested below.
 		    String i_FinalName=new StringBuffer().append(( i_Prefix !=null ) ?  i_Prefix  : "").
 		    append(( i_Prefix !=null && i_Name !=null ) ?  ":"  : "").
 		    append(( i_Name !=null ) ?  i_Name  : "").toString();
 		
 		    MigrationSettingsDefinition.instance().manageAttribute(this,xmlReaderVersion,i_FinalName,xmlReaderVersion.getXmlReader().getAttributeValue(i));
		
			if (i_FinalName.equals("FreeEntry"))
			{
			  
				m_a_FreeEntry =new Boolean(xmlReaderVersion.getXmlReader().getAttributeValue(i)).booleanValue();
			}
			else
			if (i_FinalName.equals("MaxLength"))
			{
			  
				// new Integer throws NumberFormatException on text such as 12px or an empty value,
				// while 40 stores 40.
				m_a_MaxLength =new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
			}
			else
			
			// Attribute belonging to the super class ?
			if (i_FinalName.equals("Id"))
			{
			  
				
				m_a_Id=xmlReaderVersion.getXmlReader().getAttributeValue(i);
			}
			else
			if (i_FinalName.equals("Name"))
			{
			  
				
				m_a_Name=xmlReaderVersion.getXmlReader().getAttributeValue(i);
			}
			else
			if (i_FinalName.equals("Description"))
			{
			  
				
				m_a_Description=xmlReaderVersion.getXmlReader().getAttributeValue(i);
			}
			else
			if (i_FinalName.equals("Visibility"))
			{
			  
				
				// A fresh object is made for each Visibility attribute, and its set matches the
				// text case-sensitively against the six visibility names.
				m_a_Visibility=new XMLVisibilityType();	
				m_a_Visibility.set(xmlReaderVersion.getXmlReader().getAttributeValue(i));
			}
			else
			if (i_FinalName.equals("DefaultValue"))
			{
			  
				
				m_a_DefaultValue=xmlReaderVersion.getXmlReader().getAttributeValue(i);
			}
        	}
		
	}
	
		public void dump()
		{
    		// indent is shared static state, so this increment and the decrement at the end must
    		// stay paired.
    		Helper.indent++;
    		Helper.print("XMLText");

	Helper.print("FreeEntry",m_a_FreeEntry);
	Helper.print("MaxLength",m_a_MaxLength);	
	
		Helper.print("Id",m_a_Id);
		
		Helper.print("Name",m_a_Name);
		
		Helper.print("Description",m_a_Description);
		
		Helper.print("Visibility",m_a_Visibility);
		
		Helper.print("DefaultValue",m_a_DefaultValue);
	
    		Helper.println("XMLText ");
    		Helper.indent--;
		}
		
	/**
	 * Writes attributes and then DisableValues children, but not the element's own start and end
	 * tags, which the caller writes around this call; null inherited attributes are omitted.
	 */
	public void marshall(XmlWriter w)
		throws XmlException
	{	
	
	//Attribute Identifier	 
	if (m_a_Id !=null) w.attribute(null,"Id",m_a_Id);
	
		
	//Attribute Name	 
	if (m_a_Name !=null) w.attribute(null,"Name",m_a_Name);
	
		
	//Attribute Description	 
	if (m_a_Description !=null) w.attribute(null,"Description",m_a_Description);
	
		
	//Attribute Visibility	 
	if (m_a_Visibility !=null) 
	w.attribute(null,"Visibility",m_a_Visibility.toString());
		
	
		
	//Attribute DefaultValue	 
	if (m_a_DefaultValue !=null) w.attribute(null,"DefaultValue",m_a_DefaultValue);
	
		
			// Adds xsi:type in the XML Schema instance namespace with the value Text.
			w.attribute("http://www.w3.org/2001/XMLSchema-instance","type","Text");
		
				// Written even at their defaults, so a new object still produces FreeEntry false
				// and MaxLength -1.
				w.attribute(null,"FreeEntry",m_a_FreeEntry);
				w.attribute(null,"MaxLength",m_a_MaxLength);
				
		for (int j=0;j<m_list_DisableValues.size();j++)	
		{
		   w.startElement("DisableValues");
		  	((XMLDisableValues)m_list_DisableValues.get(j)).marshall(w);   			
		   w.endElement("DisableValues");
		}
		
    	}	
		/**
		 * Other types, and null, are unequal; a null field on this side is unequal to a set one on
		 * the other side.
		 */
		public boolean equals(Object o)
		{
			if (!(o instanceof XMLText)) return (false);
			XMLText	t=(XMLText)o;
// Parent contain.					
		
		if ( m_a_Id!=t.m_a_Id)
		if (m_a_Id==null || m_a_Id.equals(t.m_a_Id)==false) return (false);		
	
		// Each outer != lets the same String, or two nulls, pass without calling equals; only
		// differing references reach the inner test.
		if ( m_a_Name!=t.m_a_Name)
		if (m_a_Name==null || m_a_Name.equals(t.m_a_Name)==false) return (false);		
	
		if ( m_a_Description!=t.m_a_Description)
		if (m_a_Description==null || m_a_Description.equals(t.m_a_Description)==false) return (false);		
	
		if ( m_a_Visibility!=t.m_a_Visibility)
		      if (m_a_Visibility==null || m_a_Visibility.equals(t.m_a_Visibility)==false) return (false);		
	
		if ( m_a_DefaultValue!=t.m_a_DefaultValue)
		if (m_a_DefaultValue==null || m_a_DefaultValue.equals(t.m_a_DefaultValue)==false) return (false);		
		
// end of Parent contain.					
			
			if ( m_a_FreeEntry!=t.m_a_FreeEntry) return (false);				
			// The primitive fields are compared by value last, and DisableValues children are not
			// compared, so two Text properties whose lists differ can still be equal.
			if ( m_a_MaxLength!=t.m_a_MaxLength) return (false);				
			
			return (true);			
		}		
	
}
