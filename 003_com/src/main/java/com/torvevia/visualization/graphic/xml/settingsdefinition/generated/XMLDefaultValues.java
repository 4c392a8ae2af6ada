/*
 * Groups an ordered list of XMLDefaultValue entries under optional language and country
 * attributes. unmarshall reads those attributes from the current start element, then consumes
 * events up to the closing DefaultValues tag, creating and filling an XMLDefaultValue for each
 * DefaultValue element it meets. marshall writes the attributes and wraps each entry in
 * DefaultValue tags, leaving this element's own tags to the caller; dump prints the attributes and
 * then every entry; equals compares attributes and entries in order.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDefaultValues
{
    /**
     * Raw list that holds XMLDefaultValue entries in document order; dump and marshall cast each
     * element to that type.
     */
    public ArrayList              m_list_DefaultValue = new ArrayList();

    /**
     * language and country stay null when absent and are then omitted by marshall.
     */
    public java.lang.String       m_a_language;

    public java.lang.String       m_a_country;

    public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        processAttribute(xmlReaderVersion);
        // Only an end tag named DefaultValues, or the end of the document, stops the loop; next()
        // first moves past the start element.
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && (xmlReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || xmlReaderVersion.getXmlReader().getName() == null || !xmlReaderVersion.getXmlReader().getName().equals("DefaultValues")))
        {
            java.lang.String sNode = xmlReaderVersion.getXmlReader().getName();
            // Every event is passed to the migration hook before the DefaultValue match. A null
            // node name does not match below.
            MigrationSettingsDefinition.instance().manageNode(this, xmlReaderVersion, sNode);
            if ("DefaultValue".equals(sNode))
            {
                XMLDefaultValue defaultValue = new XMLDefaultValue();

                // The entry is listed before it reads itself, so list order follows the document
                // and a failing read still leaves it listed.
                m_list_DefaultValue.add(defaultValue);
                defaultValue.unmarshall(xmlReaderVersion);
            }
        }
    }
    public void processAttribute(XmlReaderVersion xmlReaderVersion) throws XmlException
    {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
            java.lang.String prefix_attributeName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            java.lang.String attributeName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Prefix and local name are joined with a colon only when both exist; xml and lang,
            // for instance, give xml:lang, which does not set language.
            java.lang.String sattributeName =  (prefix_attributeName != null ? prefix_attributeName : "") + (prefix_attributeName != null && attributeName != null ? ":" : "") + (attributeName != null ? attributeName : "");
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, sattributeName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if (sattributeName.equals("language"))
                m_a_language = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            else if (sattributeName.equals("country"))
                m_a_country = xmlReaderVersion.getXmlReader().getAttributeValue(i);
        }
    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDefaultValues");
            Helper.print("language", m_a_language);
            Helper.print("country", m_a_country);
           // Entries are printed inside this element's indent level, after the attributes.
           for (int i = 0; i < m_list_DefaultValue.size(); i++)
                ((XMLDefaultValue)m_list_DefaultValue.get(i)).dump();
        Helper.println("XMLDefaultValues ");
        Helper.indent--;
    }

    public void marshall(XmlWriter writer) throws XmlException
    {
            if (m_a_language != null)
                writer.attribute(null, "language", m_a_language );
            if (m_a_country != null)
                writer.attribute(null, "country", m_a_country );
        // Attributes precede children; each entry is given its own DefaultValue tags here.
        for (int i = 0; i < m_list_DefaultValue.size(); i++) {
            writer.startElement("DefaultValue");
            ((XMLDefaultValue)m_list_DefaultValue.get(i)).marshall(writer);
            writer.endElement("DefaultValue");
        }
    }
    public boolean equals(Object obj1) {
        XMLDefaultValues obj = (XMLDefaultValues)obj1;
        if (m_a_language == null && obj.m_a_language != null)
            return false;
        if (m_a_language != null && !m_a_language.equals(obj.m_a_language))
            return false;
        if (m_a_country == null && obj.m_a_country != null)
            return false;
        if (m_a_country != null && !m_a_country.equals(obj.m_a_country))
            return false;
        // Entries are compared in order, once both lists are known to have the same size.
        if (m_list_DefaultValue.size() != obj.m_list_DefaultValue.size())
            return false;
        for (int i = 0; i < m_list_DefaultValue.size(); i++)
            if (!m_list_DefaultValue.get(i).equals(obj.m_list_DefaultValue.get(i)))
                return false;
        return true;
    }
}
