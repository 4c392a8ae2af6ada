package com.torvevia.reports.crprompting.xiobjectmodel;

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
 * PromptGroup contains the features declared within <b>IPromptGroup</b> interface. PromptGroup object is
 * in charge of contain the needed information for a set of related prompts. This is the actual object
 * contained in the container that can be edited.
 * 
 * 
 */
public class PromptGroup implements IPromptGroup
{
    // prompt group xml tags
    private static final String XML_PROMPTGROUP_NAME = "Name";
    private static final String XML_PROMPTGROUP_DESC = "Description";
    private static final String XML_PROMPTGROUP_LOVDSREF = "LOVDS";
    private static final String XML_PROMPTGROUP_PROMPTS = "Prompts";
    private static final String XML_PROMPTGROUP_CUID = "CUID";

    /**
     * All fields start as null and stay null until a setter or the reader fills them, so getters
     * may return null.
     */
    private String m_name = null;
    private String m_description = null;
    private String m_lovDS = null;
    private IPrompts m_prompts = null;
    
    /**
     * Every new group gets a random CUID in the constructor; reading a saved group replaces it in
     * readElement.
     */
    private UUID m_cuid = null;

    /**
     * This is the default constructor
     */
    public PromptGroup()
    {
        // generate the CUID
        m_cuid = UUID.randomUUID();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#getName()
     */
    public String getName()
    {
        return m_name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#setName(java.lang.String)
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#getDescription()
     */
    public String getDescription()
    {
        return m_description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#setDescription(java.lang.String)
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#getPrompts()
     */
    public IPrompts getPrompts()
    {
        return m_prompts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#setPrompts(com.torvevia
     * .reports.crprompting.xiobjectmodel.IPrompts)
     */
    public void setPrompts(IPrompts prompts)
    {
        m_prompts = prompts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#getLOVURI()
     */
    public String getLOVURI()
    {
        return m_lovDS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup#setLOVURI(java.lang.String)
     */
    public void setLOVURI(String lovURI)
    {
        m_lovDS = lovURI;
    }

    public UUID getCUID()
    {
        return m_cuid;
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
        // An object is built for every child element, even ones this class ignores, and returned
        // so the reader can fill it.
        Object newObject = ClassFactory.createObject(attrs, ctxt, bLoaded);

        // Only Prompts, and CUID when it arrives as an object, are read here; Name, Description,
        // LOVDS and a text CUID arrive as plain text through readElement.
        if (eleName.equals(XML_PROMPTGROUP_PROMPTS))
        {
            m_prompts = (IPrompts) newObject;
        }
        else if (eleName.equals(XML_PROMPTGROUP_CUID ))
        {
            // Taking the stored CUID keeps a reloaded group's identity instead of the random one
            // from the constructor.
            if (newObject instanceof UUID)
            {
                m_cuid = (UUID) newObject;
            }
        }
        return newObject;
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
        // Tags are matched by exact name and must equal those written in saveContents; unknown
        // elements leave the fields unchanged.
        if (eleName.equals(XML_PROMPTGROUP_NAME))
        {
            m_name = sVal;
        }
        else if (eleName.equals(XML_PROMPTGROUP_DESC))
        {
            m_description = sVal;
        }
        else if (eleName.equals(XML_PROMPTGROUP_LOVDSREF))
        {
            m_lovDS = sVal;
        }
        else if (eleName.equals(XML_PROMPTGROUP_CUID))
        {
            m_cuid = UUID.fromString(sVal);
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
        // The untagged form names the element after this class and adds header attributes; the
        // tagged form below uses the tag given by the parent.
        String sTypeName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);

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
        // Both save forms write the same contents; only the enclosing element differs.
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
        // These tag names must stay equal to those matched in createMember and readElement, or the
        // values are dropped on reload.
        writer.writeObjectElement(m_prompts, XML_PROMPTGROUP_PROMPTS, ctxt);
        writer.writeTextElement(XML_PROMPTGROUP_NAME, m_name, null);
        writer.writeTextElement(XML_PROMPTGROUP_DESC, m_description, null);
        writer.writeTextElement(XML_PROMPTGROUP_LOVDSREF, m_lovDS, null);
        // The CUID is written in the standard UUID string form.
        writer.writeTextElement(XML_PROMPTGROUP_CUID, m_cuid.toString(), null );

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

}
