/*
 * Describes a constraint on a prompt group: a name, a description, a mandatory flag, and a
 * starting and finishing level kept as integers. It supports the same XML read and write callbacks
 * as the other prompting types. Everything is scalar, so loading happens entirely in readElement
 * by tag name, and saveContents writes the five fields back in a fixed order.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroupConstraint implements IPromptGroupConstraint, IXMLSerializable
{
    private static final String XML_CONSTRAINT_NAME = "Name";
    private static final String XML_CONSTRAINT_DESC = "Desc";
    private static final String XML_CONSTRAINT_FROM = "From";
    private static final String XML_CONSTRAINT_TO = "To";
    private static final String XML_CONSTRAINT_MANDATORY = "Mandatory";

    /**
     * Text fields start as empty strings rather than null, so a constraint built in code writes
     * empty Name and Desc elements instead of null ones.
     */
    private String  m_name = "";
    private String m_description = "";
    private boolean m_mandatory = false;
    /**
     * Both levels default to -1, which is what a constraint loaded without From or To elements
     * reports from getStartingLevel and getFinishingLevel.
     */
    private int m_nFrom = -1;
    private int m_nTo = -1;

    public String getName()
    {
        return m_name;
    }

    public void setName(String value)
    {
        m_name = value;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String value)
    {
        m_description = value;
    }

    public boolean getMandatory()
    {
        return m_mandatory;
    }

    public void setMandatory(boolean value)
    {
        m_mandatory = value;
    }

    public int getStartingLevel()
    {
        return m_nFrom;
    }

    public void setStartingLevel(int value)
    {
        m_nFrom = value;
    }

    public int getFinishingLevel()
    {
        return m_nTo;
    }

    public void setFinishingLevel(int value)
    {
        m_nTo = value;
    }
    /*
     *   IXMLSerializable interfaces
     */

    public Object createMember(String localName, Attributes sx, XMLSerializationContext context,
                               Map namespaceTable, boolean[] continueDeserialize)
    {
        // this class has no member objects
        return null;
    }

    public void startElement(String localName, Map namespaceTable, Attributes sx)
    {
    }

    public void readElement(String localName, String value, Attributes sx, Map namespaceTable)
    {
        if (localName.equals(XML_CONSTRAINT_NAME))
        {
            m_name = value;
        }
        else if (localName.equals(XML_CONSTRAINT_DESC))
        {
            m_description = value;
        }
        else if (localName.equals(XML_CONSTRAINT_MANDATORY))
        {
            // The boolean is read with getBooleanValue, while Prompt uses getBoolean for the same
            // kind of field.
            m_mandatory = XMLConverter.getBooleanValue(value);
        }
        else if (localName.equals(XML_CONSTRAINT_FROM))
        {
            // From and To are read as integers into the starting and finishing levels, and
            // saveContents writes them back under the same tags with writeIntElement.
            m_nFrom = XMLConverter.getInt(value);
        }
        else if (localName.equals(XML_CONSTRAINT_TO))
        {
            m_nTo = XMLConverter.getInt(value);
        }
    }

    public void endElement(String localName, Map namespaceTable)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Root form: the element is named after this class and carries header attributes derived
        // from the class name.
        writer.writeStartElement("PromptGroupConstraint", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement("PromptGroupConstraint");
    }

    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
    {
        // Nested form: the caller supplies the element name, as PromptGroupConstraints does with
        // Constraint.
        writer.writeStartObjectElement(localName, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(localName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeTextElement(XML_CONSTRAINT_NAME, m_name, null);
        writer.writeTextElement(XML_CONSTRAINT_DESC, m_description, null);
        writer.writeBooleanElement(XML_CONSTRAINT_MANDATORY, m_mandatory, null);
        // Levels are written with writeIntElement, so the -1 default shows up in the output like
        // any other number.
        writer.writeIntElement(XML_CONSTRAINT_FROM, m_nFrom, null);
        writer.writeIntElement(XML_CONSTRAINT_TO, m_nTo, null);
    }
}
