/*
 * Reads, writes, prints and compares one property definition of XML type Color, which adds a
 * Filter attribute to the inherited ones. unmarshall takes the current start element's attributes
 * first, then walks reader events to the closing tag, passing each event to the
 * MigrationSettingsDefinition singleton and turning each DisableValues element into an
 * XMLDisableValues child. marshall writes set attributes, then the children, leaving the element's
 * own tags to the caller. equals ignores the DisableValues list.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLColor extends XMLProperty
{
    /**
     * Raw Filter attribute text, null when absent; marshall then leaves it out.
     */
    public java.lang.String       m_a_Filter;

    public XMLColor()
    {
        // Starting with no Visibility keeps marshall from writing one and makes equals match only
        // another color without one, until the attribute is read.
        m_a_Visibility = null;
    }

    public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        // next() moves past the start element before the first test, so its attributes are handled
        // only by processAttribute. The loop stops at the end of the document or at an end tag
        // named Color or Property.
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && (xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("Color")) &&(xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("Property")))
        {
            java.lang.String sNode = xmlReaderVersion.getXmlReader().getName();
            MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            if (sNode.equals("DisableValues"))
            {
                XMLDisableValues disableValues = new XMLDisableValues();

                // Adding before unmarshall keeps document order, and the child stays listed even
                // if reading it throws.
                m_list_DisableValues.add(disableValues);
                disableValues.unmarshall(xmlReaderVersion);
            }
        }
    }
    public void processAttribute(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
            java.lang.String prefix_attributeName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            java.lang.String attributeName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Qualified name: prefix, a colon only when both parts exist, then the local name.
            // Prefix xsi with name type gives xsi:type, which none of the branches below matches.
            java.lang.String sattributeName =  (prefix_attributeName != null ? prefix_attributeName : "") + (prefix_attributeName != null && attributeName != null ? ":" : "") + (attributeName != null ? attributeName : "");
            // Every attribute reaches the migration hook, including those stored below; a repeated
            // name leaves the last value.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, sattributeName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if (sattributeName.equals("Filter"))
                m_a_Filter = xmlReaderVersion.getXmlReader().getAttributeValue(i);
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
     * Prints one level deeper than the caller and restores the indent; DisableValues children are
     * not printed.
     */
    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLColor");
            Helper.print("Filter", m_a_Filter);
            Helper.print("Id", m_a_Id);
            Helper.print("Name", m_a_Name);
            Helper.print("Description", m_a_Description);
            // Visibility is printed as ? when it was never set.
            Helper.print( "Visibility", m_a_Visibility);
            Helper.print( "DefaultValue", m_a_DefaultValue);
        Helper.println("XMLColor ");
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
            // The subtype name goes out as a type attribute in the XML Schema instance namespace,
            // after the inherited attributes and before Filter.
            writer.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Color");
            if (m_a_Filter != null)
                writer.attribute(null, "Filter", m_a_Filter );
        // All attributes are written before the first child element; the DisableValues tags around
        // each child are written here.
        for (int i = 0; i < m_list_DisableValues.size(); i++) {
            writer.startElement("DisableValues");
            ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(writer);
            writer.endElement("DisableValues");
        }
    }
    public boolean equals(Object other) {
        // Any other type, or null, is unequal.
        if (!(other instanceof XMLColor)) return false;
        XMLColor obj = (XMLColor)other;
        // A field passes when both references are the same, including both null; otherwise this
        // side must be non-null and equal. This Id null and the other "a" gives false.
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
        if (m_a_Filter == null && obj.m_a_Filter != null)
            return false;
        if (m_a_Filter != null && !m_a_Filter.equals(obj.m_a_Filter))
            return false;
        return true;
    }
}
