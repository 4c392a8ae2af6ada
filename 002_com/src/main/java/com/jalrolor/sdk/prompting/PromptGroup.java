/*
 * Holds a named group of prompts with a description and a list-of-values reference string, and
 * reads and writes them as XML. While loading, createMember stores the nested Prompts object and
 * readElement sets the three text fields by tag name. The save overloads write a root or nested
 * element around saveContents. saveContents writes the prompts first and then the text fields, and
 * reading does not depend on that order.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Implements IPromptGroup interface
 */

public class PromptGroup implements IPromptGroup, IXMLSerializable
{
    private static final String XML_PROMPTGROUP_NAME = "Name";
    private static final String XML_PROMPTGROUP_DESC = "Description";
    private static final String XML_PROMPTGROUP_LOVDSREF = "LOVDS";
    private static final String XML_PROMPTGROUP_PROMPTS = "Prompts";

    /**
     * All fields start null, so a group loaded from XML that lacks a tag keeps null for that
     * field.
     */
    private String m_name = null;
    private String m_description = null;
    /**
     * Exposed through getLOVInfo and setLOVInfo but written under the LOVDS tag.
     */
    private String m_lovDS = null;
    private IPrompts m_prompts = null;

    public PromptGroup()
    {
    }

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

    public IPrompts getPrompts()
    {
        return m_prompts;
    }

    public void setPrompts(IPrompts prompts)
    {
        m_prompts = prompts;
    }

    public String getLOVInfo()
    {
        return m_lovDS;
    }

    public void setLOVInfo(String lovDS)
    {
        m_lovDS = lovDS;
    }

    /*
     *   IXMLSerializable interfaces
     */

    public Object createMember(String localName, Attributes sx, XMLSerializationContext context, Map namespaceTable,
                               boolean[] continueDeserialize)
    {

        // ask the factory to give us a reference of type that corresponds to "sx" attribute in the xml
        Object objResult = ClassFactory.createObject(sx, context, continueDeserialize); // This may return null so make sure to check null in further processings

        // Only an object under the Prompts tag is kept. Objects under any other tag are still
        // returned to the parser but are not stored here, and a null from the factory leaves
        // m_prompts null.
        if (localName.equals(XML_PROMPTGROUP_PROMPTS))
        {
            m_prompts = (IPrompts) objResult;
        }

        return objResult;
    }

    public void startElement(String localName, Map namespaceTable, Attributes sx)
    {
    }

    public void readElement(String localName, String value, Attributes sx, Map namespaceTable)
    {
        if (localName.equals(XML_PROMPTGROUP_NAME))
        {
            m_name = value;
        }
        else if (localName.equals(XML_PROMPTGROUP_DESC))
        {
            m_description = value;
        }
        else if (localName.equals(XML_PROMPTGROUP_LOVDSREF))
        {
            m_lovDS = value;
        }
    }

    public void endElement(String localName, Map namespaceTable)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PromptGroup", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement("PromptGroup");
    }

    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(localName, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(localName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The prompts object is cast to IXMLSerializable, so a prompts implementation set through
        // setPrompts that does not implement that interface fails here with a ClassCastException.
        writer.writeObjectElement((IXMLSerializable) m_prompts, XML_PROMPTGROUP_PROMPTS, context);
        writer.writeTextElement(XML_PROMPTGROUP_NAME, m_name, null);
        writer.writeTextElement(XML_PROMPTGROUP_DESC, m_description, null);
        writer.writeTextElement(XML_PROMPTGROUP_LOVDSREF, m_lovDS, null);
    }

}
