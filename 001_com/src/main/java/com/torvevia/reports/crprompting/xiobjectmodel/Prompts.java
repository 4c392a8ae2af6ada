package com.torvevia.reports.crprompting.xiobjectmodel;

import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * Prompts contains the features declared within <b>IPrompts</b> interface. Prompts object is in charge
 * of contain a list of prompts to request values for.
 * 
 * 
 */
public class Prompts extends ClonableList<IPrompt> implements IPrompts
{
    // prompts xml tags
    private static final String XML_PROMPTS_PROMPT = "Prompt";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPrompts#findPrompt(java.util.UUID)
     */
    public IPrompt findPrompt(UUID promptUUID)
    {
        // Stays null for an empty list or when no prompt matches; with repeated UUIDs the first
        // one in list order wins.
        IPrompt foundPrompt = null;

        for (IPrompt prompt : this)
        {
            // The call is made on the prompt's UUID, so promptUUID may be null, but a prompt whose
            // getUUID returns null throws NullPointerException here.
            if (prompt.getUUID().equals(promptUUID))
            {
                foundPrompt = prompt;
                break;
            }
        }

        return foundPrompt;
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
        // An object is created for every child element, but only a non-null object under a Prompt
        // tag is added to the list.
        Object newObj = ClassFactory.createObject(attrs, ctxt, bLoaded);

        if (eleName.equals(XML_PROMPTS_PROMPT) && (newObj != null))
        {
            // Prompts are appended in document order, which is the order saveContents writes them.
            add((IPrompt) newObj);
        }

        return newObj;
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
        // The element itself is named Prompt; the class-derived type name is used only to build
        // the header attributes.
        String sTypeName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);

        writer.writeStartElement(XML_PROMPTS_PROMPT, attrs);
        saveContents(writer, ctxt);
        writer.writeEndElement(XML_PROMPTS_PROMPT);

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
        // Each prompt is written under the Prompt tag that createMember matches on reload; an
        // empty list writes no child elements.
        int nItems = size();

        for (int itemN = 0; itemN < nItems; itemN++)
        {
            IPrompt prompt = get(itemN);

            prompt.save(writer, XML_PROMPTS_PROMPT, ctxt);
        }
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
        // do nothing for "start element event"
        return;
    }

    /**
     * Clones the IPrompts.
     */
    public IPrompts deepClone()
    {
        // The copy is a new Prompts filled with clone(true) of each prompt, in the same order.
        IPrompts clonedPrompts = new Prompts();

        for (int idx = 0; idx < size(); ++idx)
        {
            clonedPrompts.add((IPrompt) get(idx).clone(true));
        }

        return clonedPrompts;
    }

    /**
     * Copy this object's contents to another Prompts object.
     * 
     * @param destObject The destination object to receive the copy.
     * @param deepCopy a flag indicating whether to do a deep copy when copying embedded objects.
     */
    public void copyTo(Object destObject, boolean deepCopy)
    {
        // make sure we are copying to an Prompts type object
        Prompts destPrompts = (Prompts) destObject;
        // The cast throws ClassCastException unless the destination is a Prompts; the copy itself
        // is done by the base list.
        super.copyTo(destPrompts, deepCopy);
    }

    /**
     * Check if an object is has the content as this object.
     * 
     * @param obj The object to check.
     * @return True if the object has the same content as this object and false otherwise.
     */
    public boolean hasContent(Object obj)
    {
        // make sure we are checking an Prompts type object
        if (!(obj instanceof Prompts))
        {
            // Any object that is not a Prompts, null included, is reported as having different
            // content.
            return false;
        }
        Prompts otherPrompts = (Prompts) obj;
        // The content check is done by the base list; this class adds no fields of its own to
        // compare.
        if (!super.hasContent(otherPrompts))
        {
            return false;
        }

        return true;
    }
}
