/*
 * Reads, writes, prints and compares one property definition whose XML type is Callback.
 * unmarshall copies the start element's attributes through processAttribute, then steps through
 * reader events to the closing tag, handing each event to the MigrationSettingsDefinition
 * singleton and building an XMLDisableValues child for each DisableValues element. marshall emits
 * attributes and children but never the callback's own tags, so the caller writes those around it.
 * equals checks the scalar attributes only, not the DisableValues list.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLCallback extends XMLProperty
{
    /**
     * Value of the ClassName attribute; stays null when the element has none, and then marshall
     * omits it.
     */
    public java.lang.String       m_a_ClassName;

    public XMLCallback()
    {
        // Visibility starts null so that, until a Visibility attribute is read, marshall writes no
        // Visibility and equals only matches another callback whose Visibility is also null.
        m_a_Visibility = null;
    }

    /**
     * Expects the reader on the callback's start element, since attributes are read before the
     * first next(). Reading ends at the end of the document or at the first end tag named Callback
     * or Property.
     */
    public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && (xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("Callback")) &&(xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("Property")))
        {
            java.lang.String sNode = xmlReaderVersion.getXmlReader().getName();
            // The migration hook sees every node before the local dispatch, including text and end
            // events. sNode can be null for such events, so the equals call below is made on the
            // literal name.
            MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            if ("DisableValues".equals(sNode))
            {
                XMLDisableValues disableValues = new XMLDisableValues();

                // The child is listed before it reads its own content, so it stays in the list
                // even if its unmarshall throws.
                m_list_DisableValues.add(disableValues);
                disableValues.unmarshall(xmlReaderVersion);
            }
        }
    }
    /**
     * Builds prefix:name, or the bare name when there is no prefix: prefix xsi and name type give
     * xsi:type, which matches no branch and only reaches the migration hook. A repeated name keeps
     * the later value.
     */
    public void processAttribute(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
            java.lang.String prefix_attributeName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            java.lang.String attributeName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            java.lang.String sattributeName =  (prefix_attributeName != null ? prefix_attributeName : "") + (prefix_attributeName != null && attributeName != null ? ":" : "") + (attributeName != null ? attributeName : "");
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, sattributeName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if (sattributeName.equals("ClassName"))
                m_a_ClassName = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            else if (sattributeName.equals("Id"))
                m_a_Id = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            else if (sattributeName.equals("Name"))
                m_a_Name = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            else if (sattributeName.equals("Description"))
                m_a_Description = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            else if (sattributeName.equals("Visibility")) {
                m_a_Visibility = new XMLVisibilityType();
                m_a_Visibility.set(xmlReaderVersion.getXmlReader().getAttributeValue(i));

            } else if (sattributeName.equals("DefaultValue"))
                m_a_DefaultValue = xmlReaderVersion.getXmlReader().getAttributeValue(i);
        }
    }

    /**
     * Prints the attributes one level deeper than the caller and restores the indent afterwards;
     * the DisableValues children are not printed.
     */
    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLCallback");
            Helper.print("ClassName", m_a_ClassName);
            Helper.print("Id", m_a_Id);
            Helper.print("Name", m_a_Name);
            Helper.print("Description", m_a_Description);
            // Visibility is printed as ? when no Visibility attribute was read.
            Helper.print( "Visibility", m_a_Visibility);
            Helper.print( "DefaultValue", m_a_DefaultValue);
        Helper.println("XMLCallback ");
        Helper.indent--;
    }

    public void marshall(XmlWriter writer) throws XmlException
    {
            if (m_a_Id != null)
                writer.attribute(null, "Id", m_a_Id );
            if (m_a_Name != null)
                writer.attribute(null, "Name", m_a_Name );
            if (m_a_Description != null)
                writer.attribute(null, "Description", m_a_Description );
            if (m_a_Visibility != null)
                writer.attribute(null, "Visibility", m_a_Visibility.toString());
            if (m_a_DefaultValue != null)
                writer.attribute(null, "DefaultValue", m_a_DefaultValue );
            // The type attribute sits in the XML Schema instance namespace and names this subtype,
            // written between the inherited attributes and ClassName.
            writer.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Callback");
            if (m_a_ClassName != null)
                writer.attribute(null, "ClassName", m_a_ClassName );
        // Children follow every attribute; the DisableValues tags around each child are written
        // here, around its marshall call.
        for (int i = 0; i < m_list_DisableValues.size(); i++) {
            writer.startElement("DisableValues");
            ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(writer);
            writer.endElement("DisableValues");
        }
    }
    public boolean equals(Object obj1) {
        // Any other type, or null, is unequal.
        if (!(obj1 instanceof XMLCallback)) return false;
        XMLCallback obj = (XMLCallback)obj1;
        // Identical references, including both null, pass; otherwise this side must be non-null
        // and equal. For example this Id null and the other "a" gives false.
        if (m_a_Id != obj.m_a_Id && (m_a_Id == null || !m_a_Id.equals(obj.m_a_Id)))
            return false;
        if (m_a_Name != obj.m_a_Name && (m_a_Name == null || !m_a_Name.equals(obj.m_a_Name)))
            return false;
        if (m_a_Description != obj.m_a_Description && (m_a_Description == null || !m_a_Description.equals(obj.m_a_Description)))
            return false;
        if (m_a_Visibility != obj.m_a_Visibility && (m_a_Visibility == null || !m_a_Visibility.equals(obj.m_a_Visibility)))
            return false;
        if (m_a_DefaultValue != obj.m_a_DefaultValue && (m_a_DefaultValue == null || !m_a_DefaultValue.equals(obj.m_a_DefaultValue)))
            return false;
        if (m_a_ClassName == null && obj.m_a_ClassName != null)
            return false;
        if (m_a_ClassName != null && !m_a_ClassName.equals(obj.m_a_ClassName))
            return false;
        return true;
    }
}
