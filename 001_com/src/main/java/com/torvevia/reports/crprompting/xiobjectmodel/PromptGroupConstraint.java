/*
 * Holds a named, described constraint with a mandatory flag and a starting and finishing level,
 * and carries it to and from XML. Setters and readElement fill the same five fields that
 * saveContents writes out. Both save overloads open an element, call saveContents and close the
 * same tag. Reading uses only readElement, which matches each text element by name. createMember
 * returns null and the start and end events do nothing, so no nested objects are read.
 */
package com.torvevia.reports.crprompting.xiobjectmodel;

import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * PromptGroupConstraint contains the features declared within <b>IPromptGroupConstraint</b> interface.
 * PromptGroupConstraint object is in charge of contain the needed information to disable, enable a
 * group prompts and make them mandatory or non mandatory
 * 
 * 
 */
public class PromptGroupConstraint implements IPromptGroupConstraint, IXMLSerializable
{
    // prompt group constraint xml tags
    private static final String XML_CONSTRAINT_NAME = "Name";
    /**
     * readElement and saveContents both use this constant, so XML saved with "Desc" is only read
     * back while the value stays the same; PromptGroup spells its own tag "Description".
     */
    private static final String XML_CONSTRAINT_DESC = "Desc";
    private static final String XML_CONSTRAINT_FROM = "From";
    private static final String XML_CONSTRAINT_TO = "To";
    private static final String XML_CONSTRAINT_MANDATORY = "Mandatory";

    /**
     * Name and description start as empty strings, so a new constraint never returns null from its
     * getters until a setter or readElement stores null.
     */
    private String m_name = "";
    private String m_description = "";
    private boolean m_mandatory = false;
    /**
     * Both levels stay -1 until set or read, and saveContents writes them unchanged, so an unset
     * constraint is saved and read back as -1.
     */
    private int m_nFrom = -1;
    private int m_nTo = -1;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#getName()
     */
    public String getName()
    {
        return m_name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#setName(java.lang.String)
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#getDescription()
     */
    public String getDescription()
    {
        return m_description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#setDescription(java
     * .lang.String)
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#getMandatory()
     */
    public boolean getMandatory()
    {
        return m_mandatory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#setMandatory(boolean
     * )
     */
    public void setMandatory(boolean mandatory)
    {
        m_mandatory = mandatory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#getStartingLevel()
     */
    public int getStartingLevel()
    {
        return m_nFrom;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#setStartingLevel(int
     * )
     */
    public void setStartingLevel(int level)
    {
        // No check ties the starting level to the finishing level, so any pair, for example 5 and
        // 2, is stored as given.
        m_nFrom = level;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#getFinishingLevel()
     */
    public int getFinishingLevel()
    {
        return m_nTo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroupConstraint#setFinishingLevel(
     * int)
     */
    public void setFinishingLevel(int level)
    {
        m_nTo = level;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String,
     * org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext,
     * java.util.Map, boolean[])
     */
    public Object createMember(String eleName, Attributes attrs, XMLSerializationContext ctxt,
            Map<Object, Object> objState, boolean[] bLoaded)
    {
        // group constraint does not support "createMember" functionality so it will return null
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String,
     * java.util.Map)
     */
    public void endElement(String eleName, Map<Object, Object> objState)
    {
        // do nothing for "end element event"
        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String,
     * java.lang.String, org.xml.sax.Attributes, java.util.Map)
     */
    public void readElement(String eleName, String sVal, Attributes attrs, Map<Object, Object> objState)
    {
        // Names are compared with exact, case-sensitive equals; an element with any other name is
        // skipped and leaves its field at its current value.
        if (eleName.equals(XML_CONSTRAINT_NAME))
        {
            m_name = sVal;
        }
        else if (eleName.equals(XML_CONSTRAINT_DESC))
        {
            m_description = sVal;
        }
        else if (eleName.equals(XML_CONSTRAINT_MANDATORY))
        {
            // XMLConverter parses the text that writeBooleanElement produced in saveContents.
            m_mandatory = XMLConverter.getBooleanValue(sVal);
        }
        else if (eleName.equals(XML_CONSTRAINT_FROM))
        {
            // From and To are parsed from the text written by writeIntElement, so a saved -1 comes
            // back as -1.
            m_nFrom = XMLConverter.getInt(sVal);
        }
        else if (eleName.equals(XML_CONSTRAINT_TO))
        {
            m_nTo = XMLConverter.getInt(sVal);
        }
        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization
     * .XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext ctxt) throws IOException
    {
        // The element name comes from the runtime class name, so a subclass would be written under
        // its own type name.
        String sTypeName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);

        // The header attributes come from SerializationHelper for this type name and go on the
        // opening element.
        writer.writeStartElement(sTypeName, attrs);
        saveContents(writer, ctxt);
        writer.writeEndElement(sTypeName);

        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization
     * .XMLWriter, java.lang.String,
     * com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String sTag, XMLSerializationContext ctxt) throws IOException
    {
        // The caller chooses the tag, and the contents are the same as in the untagged save.
        writer.writeStartObjectElement(sTag, "2", this, ctxt);
        saveContents(writer, ctxt);
        writer.writeEndElement(sTag);

        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml
     * .serialization.XMLWriter,
     * com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException
    {
        // The order Name, Desc, Mandatory, From, To is not needed for reading, because readElement
        // dispatches on element name and not on position.
        writer.writeTextElement(XML_CONSTRAINT_NAME, m_name, null);
        writer.writeTextElement(XML_CONSTRAINT_DESC, m_description, null);
        writer.writeBooleanElement(XML_CONSTRAINT_MANDATORY, m_mandatory, null);
        writer.writeIntElement(XML_CONSTRAINT_FROM, m_nFrom, null);
        writer.writeIntElement(XML_CONSTRAINT_TO, m_nTo, null);

        return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String,
     * java.util.Map, org.xml.sax.Attributes)
     */
    public void startElement(String eleName, Map<Object, Object> objState, Attributes attrs)
    {
        // The start event carries nothing that is kept; every field is set only in readElement.
        return;
    }
}
