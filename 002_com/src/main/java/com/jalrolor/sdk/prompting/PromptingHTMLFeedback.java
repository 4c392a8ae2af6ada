/*
 * Holds the three strings of an HTML prompting feedback as plain properties and reads and writes
 * them as XML: a context handle, a context and the values. saveContents writes ContextHandle,
 * Context and Values elements, and readElement maps those names back to the fields and ignores any
 * others. The format is fixed and is neither stored nor serialized.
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

public class PromptingHTMLFeedback implements IPromptingHTMLFeedback, IXMLSerializable
{
    private static final String XML_HTMLFEEDBACK_TYPENAME      = "PromptingHTMLFeedback";
    private static final String XML_HTMLFEEDBACK_CONTEXTHANDLE = "ContextHandle";
    private static final String XML_HTMLFEEDBACK_CONTEXT       = "Context";
    private static final String XML_HTMLFEEDBACK_VALUES        = "Values";

    /**
     * All three fields start null until they are set or loaded.
     */
    private String m_contextHandle;
    private String m_values;
    private String m_context;


    public PromptingHTMLFeedback()
    {
    }


    // IPromptingHTMLFeedback Interface

    public String getFormat()
    {
        // The same for every instance, with no setter and no field behind it.
        return "html";
    }

    public String getContextHandle()
    {
        return m_contextHandle;
    }

    public void setContextHandle(String contextHandle)
    {
        m_contextHandle = contextHandle;
    }


    public String getValues()
    {
        return m_values;
    }

    public void setValues(String values)
    {
        m_values = values;
    }


    public String getContext()
    {
        return m_context;
    }

    public void setContext(String context)
    {
        m_context = context;
    }

    // IXMLSerializable Methods

   public Object createMember(String strName, Attributes attrs,
            XMLSerializationContext aContext, Map aRecon, boolean[] bLoaded) { return null; }
    public void endElement(String strName, Map aRecon)
    {
    }

    public void readElement(String strLocalName, String strValue, Attributes attrs, Map aRecon)
    {
        // Elements may arrive in any order, since each name is matched on its own. A missing
        // element leaves its field unchanged.
        if  (strLocalName.equals(XML_HTMLFEEDBACK_CONTEXTHANDLE))
            m_contextHandle = strValue;
        else if (strLocalName.equals(XML_HTMLFEEDBACK_CONTEXT))
        {
            m_context = strValue;
        }
        else if (strLocalName.equals(XML_HTMLFEEDBACK_VALUES))
        {
            m_values = strValue;
        }
    }

    public void save(XMLWriter wtr, XMLSerializationContext aContext) throws IOException
    {
        // Top-level form: the PromptingHTMLFeedback element name with header attributes taken from
        // the class name. The overload below writes the same contents under a name chosen by the
        // caller.
        wtr.writeStartElement(XML_HTMLFEEDBACK_TYPENAME,
        XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(wtr, aContext);
        wtr.writeEndElement(XML_HTMLFEEDBACK_TYPENAME);
    }

    public void save(XMLWriter wtr, String strNodeName, XMLSerializationContext aContext) throws IOException
    {
        wtr.writeStartObjectElement(strNodeName, "2", this, aContext);
        saveContents(wtr, aContext);
        wtr.writeEndElement(strNodeName);
    }

    public void saveContents(XMLWriter wtr, XMLSerializationContext aContext) throws IOException
    {
        // These element names must stay equal to the ones readElement compares against, or a saved
        // feedback would reload with null fields.
        wtr.writeTextElement(XML_HTMLFEEDBACK_CONTEXTHANDLE, m_contextHandle, null);
        wtr.writeTextElement(XML_HTMLFEEDBACK_CONTEXT, m_context, null);
        wtr.writeTextElement(XML_HTMLFEEDBACK_VALUES, m_values, null);
    }

    public void startElement(String strName, Map aRecon, Attributes attrs)
    {
    }
}
