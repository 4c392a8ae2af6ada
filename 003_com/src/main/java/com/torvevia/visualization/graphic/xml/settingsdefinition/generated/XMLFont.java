/*
 * Models a font property: the attribute fields inherited from XMLProperty plus an ExtraStyle
 * integer and a list of DisableValues children. unmarshall first copies the current element's
 * attributes via processAttribute, then walks the following events, handing each to the migration
 * hook and giving any DisableValues element to a new XMLDisableValues that reads from the same
 * reader. Reading stops at the closing Font or Property tag, whichever comes first. marshall
 * writes the attributes, an xsi:type of Font and the children, and equals compares the attribute
 * fields.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLFont extends XMLProperty
{

    /**
     * Stays -1 when no ExtraStyle attribute is read; marshall writes it even then.
     */
    public int m_a_ExtraStyle=-1;

    
    public XMLFont()
	{
		
		super();
	
		
		  // Visibility starts null, so marshall omits it unless the source carried the attribute.
		  m_a_Visibility=null;
		
	}
	public void unmarshall( XmlReaderVersion xmlReaderVersion ) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
        {
            if ( (   xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT)
                    && (xmlReaderVersion.getXmlReader().getName() != null)
                    && (xmlReaderVersion.getXmlReader().getName().equals("Font") ))
                break;

            // also stop at the end of the parent Property element
            if ( (   xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT)
                    && (xmlReaderVersion.getXmlReader().getName() != null)
                    && (xmlReaderVersion.getXmlReader().getName().equals("Property") ))
                break;

			// Every event that is not a closing tag reaches this point, including text and
			// END_ELEMENT events of children. The name may be null there, and then matches
			// nothing.
			String sNode=xmlReaderVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            if ("DisableValues".equals(sNode))
            {
                // The child is added to the list before it reads itself, so list order follows the
                // source; this loop then resumes at whatever event the child's unmarshall leaves
                // current.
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
            // Prefix and name are joined with a colon only when a prefix exists, so Id stays Id
            // while xsi:type keeps its prefix and matches no branch below.
            String finalName = new StringBuffer().append(prefixName!= null ? prefixName : "").
                                                  append(prefixName!= null? (attName!= null ? ":" :""): "").
                                                  append(attName!= null ? attName: "").toString();


            // Called for every attribute, including ones that no branch below handles.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, finalName, xmlReaderVersion.getXmlReader().getAttributeValue(i));

            if(finalName.equals("ExtraStyle"))
            {
                // new Integer throws NumberFormatException for text that is not a decimal int,
                // e.g. "1.5".
                m_a_ExtraStyle=new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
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
                // A fresh XMLVisibilityType is created for each Visibility attribute and receives
                // its raw text through set.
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
        Helper.print("XMLFont");
        Helper.print("ExtraStyle", m_a_ExtraStyle);
        Helper.print("Id", m_a_Id);
        Helper.print("Name", m_a_Name);
        Helper.print("Description", m_a_Description);
        // Visibility is null when no Visibility attribute was read, because the
        // constructor leaves it null.
        Helper.print("Visibility", String.valueOf(m_a_Visibility));
        Helper.print("DefaultValue", m_a_DefaultValue);
        Helper.println("XMLFont ");
        Helper.indent--;
    }

    /**
     * Writes the attributes and the DisableValues children; the xsi:type is always written as 'Font'.
     */
    public void marshall( XmlWriter xw ) throws XmlException
    {
        if (m_a_Id != null ) xw.attribute(null, "Id", m_a_Id);
        if (m_a_Name != null ) xw.attribute(null, "Name", m_a_Name);
        if (m_a_Description != null ) xw.attribute(null, "Description", m_a_Description);
        if (m_a_Visibility != null ) xw.attribute(null, "Visibility", m_a_Visibility.toString());
        if (m_a_DefaultValue != null ) xw.attribute(null, "DefaultValue", m_a_DefaultValue);
        // The namespace URI is the XML Schema instance one, so the type attribute is written in
        // that namespace with the fixed value Font.
        xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Font");

        // Written unconditionally, unlike the string attributes above, so a font read without
        // ExtraStyle is written back with -1.
        xw.attribute(null, "ExtraStyle", m_a_ExtraStyle);

        // Each child gets its own DisableValues wrapper element, in list order, and the child's
        // marshall writes inside it.
        for (int i=0; i< m_list_DisableValues.size() ; i++)
        {
            xw.startElement("DisableValues");
            ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(xw);
            xw.endElement("DisableValues");
        }
    }

    public boolean equals(Object object)
    {
        // A non-XMLFont argument, null included, is not equal.
        if (!(object instanceof XMLFont)) return false;
        XMLFont o = (XMLFont)object;

        // Each string check passes when both references are equal, nulls included, and otherwise
        // needs a non-null value here whose equals accepts the other, e.g. Id null against "f1"
        // returns false.
        if ( (m_a_Id != o.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(o.m_a_Id)) ) return false;
        if ( (m_a_Name != o.m_a_Name) &&(m_a_Name == null || !m_a_Name.equals(o.m_a_Name)) ) return false;
        if ( (m_a_Description != o.m_a_Description) && (m_a_Description == null || !m_a_Description.equals(o.m_a_Description)) ) return false;
        if ( (m_a_Visibility != o.m_a_Visibility) && (m_a_Visibility == null || !m_a_Visibility.equals(o.m_a_Visibility)) ) return false;
        if ( (m_a_DefaultValue != o.m_a_DefaultValue) && (m_a_DefaultValue == null || !m_a_DefaultValue.equals(o.m_a_DefaultValue)) ) return false;

        if (m_a_ExtraStyle != o.m_a_ExtraStyle)  return false;

        return true;
    }
}
