/*
 * Holds one default entry with an integer type and a string value, read from and written back as
 * attributes. unmarshall takes the attributes of the current start element and then discards every
 * event up to the closing DefaultValue tag, so any nested content is dropped; marshall writes only
 * attributes, leaving the element tags to the caller.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDefaultValue
{
    /**
     * -1 until a type attribute is read; marshall writes it even then.
     */
    public int                    m_a_type           = -1;
    public java.lang.String       m_a_value;

    public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        // skip everything up to the closing DefaultValue element
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && (xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("DefaultValue")))
        {
        }
    }
    public void processAttribute(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
            java.lang.String prefix_attributeName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            java.lang.String attributeName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            java.lang.String sattributeName =  (prefix_attributeName != null ? prefix_attributeName : "") + (prefix_attributeName != null && attributeName != null ? ":" : "") + (attributeName != null ? attributeName : "");
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, sattributeName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            // The text is parsed as a decimal int: "3" gives 3, while text that is not a number
            // makes the Integer constructor throw NumberFormatException.
            if (sattributeName.equals("type"))
                m_a_type = new Integer(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
            else if (sattributeName.equals("value"))
                m_a_value = xmlReaderVersion.getXmlReader().getAttributeValue(i);
        }
    }

    /**
     * Prints type and value one indent level deeper, then restores the indent.
     */
    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDefaultValue");
            Helper.print("type", m_a_type);
            Helper.print("value", m_a_value);
        Helper.println("XMLDefaultValue ");
        Helper.indent--;
    }

    public void marshall(XmlWriter writer) throws XmlException
    {
            // type has no null check because it is an int, so it is always written; value only
            // when set.
            writer.attribute(null, "type", m_a_type );
            if (m_a_value != null)
                writer.attribute(null, "value", m_a_value );
    }
    /**
     * Equal when the types match numerically and the values are both null or equal strings; for
     * example type 2 with value null differs from type 2 with value "a".
     */
    public boolean equals(Object obj1) {
        XMLDefaultValue obj = (XMLDefaultValue)obj1;
        if (m_a_type != obj.m_a_type)
            return false;
        if (m_a_value == null && obj.m_a_value != null)
            return false;
        if (m_a_value != null && !m_a_value.equals(obj.m_a_value))
            return false;
        return true;
    }
}
