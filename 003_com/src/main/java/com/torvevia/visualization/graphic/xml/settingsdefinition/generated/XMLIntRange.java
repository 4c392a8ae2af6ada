/*
 * Models an integer range property: the inherited XMLProperty attributes plus Min, Max and Step
 * integers and a list of DisableValues children. unmarshall copies the element's attributes
 * through processAttribute, then feeds every following event to the migration hook and hands each
 * DisableValues element to a new XMLDisableValues on the same reader, stopping at the closing
 * IntRange or Property tag. marshall writes the attributes, a fixed xsi:type of IntRange, the
 * three integers and the children; equals compares the attribute fields and the three integers.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLIntRange extends XMLProperty
{

	/**
	 * Min, Max and Step stay -1 when their attribute is absent, and values are stored as read with
	 * no ordering between them, e.g. Min 10 with Max 0 is kept as is.
	 */
	public int	m_a_Min=-1;
	public int	m_a_Max=-1;
	public int	m_a_Step=-1;

	public XMLIntRange()
	{
		
		super();
	
		
		  // Cleared after super() runs, so whatever the XMLProperty constructor sets is replaced
		  // by null before any attribute is read.
		  m_a_Visibility=null;
		
	}
	public void unmarshall( XmlReaderVersion xmlReaderVersion ) throws XmlException
    {
        // Attributes must be read first, while the reader still sits on the IntRange start tag;
        // the loop below advances it.
        processAttribute(xmlReaderVersion);
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
        {
            if ( (   xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT)
                    && (xmlReaderVersion.getXmlReader().getName() != null)
                    && (xmlReaderVersion.getXmlReader().getName().equals("IntRange") ))
                break;

            // also stop at the end of the parent Property element
            if ( (   xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT)
                    && (xmlReaderVersion.getXmlReader().getName() != null)
                    && (xmlReaderVersion.getXmlReader().getName().equals("Property") ))
                break;

			// The name can be null on non-element events; the comparison below allows for that.
			String sNode=xmlReaderVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            // Each DisableValues element becomes a new list entry, added before it reads itself,
            // so list order follows the source.
            if ("DisableValues".equals(sNode))
            {
                XMLDisableValues obj=new XMLDisableValues();
                m_list_DisableValues.add(obj);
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
            // E.g. name Step with no prefix gives Step; a prefixed name such as xsi:type keeps its
            // prefix and matches no branch below.
            String finalName = new StringBuffer().append(prefixName!= null ? prefixName : "").
                                                  append(prefixName!= null? (attName!= null ? ":" :""): "").
                                                  append(attName!= null ? attName: "").toString();


            // The hook sees every attribute with its raw text before any field is set.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, finalName, xmlReaderVersion.getXmlReader().getAttributeValue(i));

            if(finalName.equals("Min"))
            {
                // Parsed with new Integer, which throws NumberFormatException on text such as
                // "2.5" or an empty value; no default replaces a bad value.
                m_a_Min=(new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i))).intValue();
            }

            else if(finalName.equals("Max"))
            {
                m_a_Max=(new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i))).intValue();
            }

            else if(finalName.equals("Step"))
            {
                m_a_Step=(new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i))).intValue();
            }

            else if(finalName.equals("Id"))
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
            else if(finalName.equals("Visibility"))
            {
                // Each Visibility attribute creates a new XMLVisibilityType, and set receives the
                // raw text.
                m_a_Visibility=new XMLVisibilityType();
                m_a_Visibility.set(xmlReaderVersion.getXmlReader().getAttributeValue(i));
            }
            else if(finalName.equals("DefaultValue"))
            {
                m_a_DefaultValue=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }

        }

    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLIntRange");
        Helper.print("Min", m_a_Min);
        Helper.print("Max", m_a_Max);
        Helper.print("Step", m_a_Step);
        Helper.print("Id", m_a_Id);
        Helper.print("Name", m_a_Name);
        Helper.print("Description", m_a_Description);
        // Prints "null" unless a Visibility attribute was parsed.
        Helper.print("Visibility", String.valueOf(m_a_Visibility));
        Helper.print("DefaultValue", m_a_DefaultValue);
        Helper.println("XMLIntRange ");
        Helper.indent--;
    }

    /**
     * Writes the attributes and the DisableValues children; the xsi:type is always written as 'IntRange'.
     */
    public void marshall( XmlWriter xw ) throws XmlException
    {
        if (m_a_Id != null ) xw.attribute(null, "Id", m_a_Id);
        if (m_a_Name != null ) xw.attribute(null, "Name", m_a_Name);
        if (m_a_Description != null ) xw.attribute(null, "Description", m_a_Description);
        if (m_a_Visibility != null ) xw.attribute(null, "Visibility", m_a_Visibility.toString());
        if (m_a_DefaultValue != null ) xw.attribute(null, "DefaultValue", m_a_DefaultValue);
        // The type attribute goes in the XML Schema instance namespace and is fixed, however the
        // element was read.
        xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "IntRange");
        // The integers are always written, so a range read without Min comes back out with Min -1.
        xw.attribute(null, "Min", m_a_Min);
        xw.attribute(null, "Max", m_a_Max);
        xw.attribute(null, "Step", m_a_Step);
        for (int i=0; i< m_list_DisableValues.size() ; i++)
        {
            xw.startElement("DisableValues");
            ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(xw);
            xw.endElement("DisableValues");
        }
    }

    public boolean equals(Object object)
    {
        // Any argument that is not an XMLIntRange, null included, returns false before the cast.
        if (!(object instanceof XMLIntRange)) return false;
        XMLIntRange o = (XMLIntRange)object;

        if ( (m_a_Id != o.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(o.m_a_Id)) ) return false;
        if ( (m_a_Name != o.m_a_Name) &&(m_a_Name == null || !m_a_Name.equals(o.m_a_Name)) ) return false;
        if ( (m_a_Description != o.m_a_Description) && (m_a_Description == null || !m_a_Description.equals(o.m_a_Description)) ) return false;
        if ( (m_a_Visibility != o.m_a_Visibility) && (m_a_Visibility == null || !m_a_Visibility.equals(o.m_a_Visibility)) ) return false;
        if ( (m_a_DefaultValue != o.m_a_DefaultValue) && (m_a_DefaultValue == null || !m_a_DefaultValue.equals(o.m_a_DefaultValue)) ) return false;

        // The integer fields are compared with == after the null-aware string checks above, and
        // the first difference returns false.
        if (m_a_Min != o.m_a_Min)  return false;
		if (m_a_Max != o.m_a_Max)  return false;
		if (m_a_Step != o.m_a_Step)  return false;

        return true;
    }
}
