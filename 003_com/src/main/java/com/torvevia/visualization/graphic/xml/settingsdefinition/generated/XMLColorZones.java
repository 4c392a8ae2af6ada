/*
 * Reads, writes, prints and compares one property definition of XML type ColorZones, which has
 * only the attributes inherited from XMLProperty plus a list of DisableValues children. unmarshall
 * reads the start element's attributes, then consumes events up to the closing tag, building an
 * XMLDisableValues for each DisableValues element. marshall writes the set attributes, the subtype
 * marker and the children, but not the element's own tags. equals compares the five inherited
 * attributes and not the children.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLColorZones extends XMLProperty
{
    public XMLColorZones()
    {
        // Visibility begins unset, so it is neither written nor matched against a non-null value
        // until a Visibility attribute arrives.
        m_a_Visibility = null;
    }

    /**
     * The reader must be on the start element when this is called. Reading stops at the first end
     * tag named ColorZones or Property, or at the end of the document.
     */
    public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && (xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("ColorZones")) &&(xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("Property")))
        {
            java.lang.String sNode = xmlReaderVersion.getXmlReader().getName();
            // The migration hook runs for every event before DisableValues is matched. A null node
            // name simply does not match the check below.
            MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            if ("DisableValues".equals(sNode))
            {
                XMLDisableValues disableValues = new XMLDisableValues();

                // Listed before it is read, so children keep their document order.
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
            // Prefix and local name are joined with a colon only when both exist: xsi and type
            // give xsi:type, which matches no branch; a bare Name gives Name.
            java.lang.String sattributeName =  (prefix_attributeName != null ? prefix_attributeName : "") + (prefix_attributeName != null && attributeName != null ? ":" : "") + (attributeName != null ? attributeName : "");
            // The hook sees each attribute before the branches below store it; a repeated
            // attribute keeps its last value.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, sattributeName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if (sattributeName.equals("Id"))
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
     * Output is one indent level deeper than the caller; children are not printed.
     */
    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLColorZones");
            Helper.print("Id", m_a_Id);
            Helper.print("Name", m_a_Name);
            Helper.print("Description", m_a_Description);
            // With no Visibility attribute ? is printed.
            Helper.print( "Visibility", m_a_Visibility);
            Helper.print( "DefaultValue", m_a_DefaultValue);
        Helper.println("XMLColorZones ");
        Helper.indent--;
    }

    public void marshall(XmlWriter writer) throws XmlException
    {
            // Each inherited attribute is written only when non-null, so an attribute absent on
            // input stays absent on output.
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
            // Written on every call, whatever the fields hold, in the XML Schema instance
            // namespace.
            writer.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "ColorZones");
        // Children follow all attributes; each is enclosed here in DisableValues tags.
        for (int i = 0; i < m_list_DisableValues.size(); i++) {
            writer.startElement("DisableValues");
            ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(writer);
            writer.endElement("DisableValues");
        }
    }
    public boolean equals(Object obj1) {
        // Any other type, or null, is unequal.
        if (!(obj1 instanceof XMLColorZones)) return false;
        XMLColorZones obj = (XMLColorZones)obj1;
        // Same references, including both null, count as equal; otherwise this side must be
        // non-null and equal. Name "x" against null gives false.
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
        return true;
    }
}
