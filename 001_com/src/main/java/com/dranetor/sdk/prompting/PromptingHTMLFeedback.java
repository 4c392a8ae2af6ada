/*
 * Holds what an HTML prompting page posts back: a context handle, a context string, a values
 * string and a format version. The object moves to and from XML. On reading, startElement may
 * reset the version and readElement copies each known child element's text into its field. On
 * saving, either the root form or the named-element form of save writes the wrapper element and
 * hands the children to saveContents. getFormat derives its format string from the version through
 * PromptingHTMLRenderOption.formatFor, so the version alone decides which format is reported.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
  @exclude from public open api
*/
public class PromptingHTMLFeedback implements IPromptingHTMLFeedback, IXMLSerializable
{
    //////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public String getFormat()
    {
        // A version of 2 or more gives "html_2". Anything lower, including the 0 that startElement
        // can set, gives "html".
        return PromptingHTMLRenderOption.formatFor(m_version);
    }

    /**
      @exclude
    */
    public int getVersion()
    {
        return m_version;
    }

    /**
      @exclude
    */
    public void setVersion(int version)
    {
        m_version = version;
    }

    /**
      @exclude
    */
    public String getContextHandle()
    {
        return m_contextHandle;
    }

    /**
      @exclude
    */
    public void setContextHandle(String contextHandle)
    {
        m_contextHandle = contextHandle;
    }

    /**
      @exclude
    */
    public String getValues()
    {
        return m_values;
    }

    /**
      @exclude
    */
    public void setValues(String values)
    {
        m_values = values;
    }

    /**
      @exclude
    */
    public String getContext()
    {
        return m_context;
    }

    /**
      @exclude
    */
    public void setContext(String context)
    {
        m_context = context;
    }

    //////////////////////////////////////////////////////////////////
    //
    // IXMLSerializable
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public void startElement(String elemName, Map ctx, Attributes attrs)
    {
        // Only a null or empty element name resets the version; named elements leave it alone. If
        // the reset fires and no Version child follows, the version stays 0 and getFormat reports
        // "html" instead of the default "html_2".
        if (elemName == null || elemName.length() == 0) {
            m_version = 0;
        }
    }

    /**
      @exclude
    */
    public void readElement(String elemName, String value, Attributes attrs, Map ctx)
    {
        // Tags are matched case-sensitively. Unlike startElement, this method calls equals on
        // elemName directly, so elemName must not be null here.
        if (elemName.equals(CONTEXT_HANDLE_TAG)) {
            m_contextHandle = value;
        }
        else if (elemName.equals(CONTEXT_TAG)) {
            m_context = value;
        }
        else if (elemName.equals(VALUES_TAG)) {
            m_values = value;
        }
        else if (elemName.equals(VERSION_TAG)) {
            // The version is read back as an integer through XMLConverter.getInt, the counterpart
            // of writeIntElement in saveContents.
            m_version = XMLConverter.getInt(value);
        }
        // else ignore unknown tag
    }

    /**
      @exclude
    */
    public void endElement(String elemName, Map ctx)
    {
    }

    /**
      @exclude
    */
    public Object createMember(String elemName, Attributes attrs, XMLSerializationContext ctx, Map ctxOut, boolean[] accessValue)
    {
        // Every child of this object is plain text handled by readElement, so there is never a
        // nested member to create.
        return null;
    }

    //////////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public void save(XMLWriter writer, XMLSerializationContext sctx)
            throws IOException
    {
        // The class name is converted to its XML form and written into the root element's header
        // attributes, so the root carries the type name.
        String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(xmlName));
        saveContents(writer, sctx);
        writer.writeEndElement(ROOT_TAG);
    }

    /**
      @exclude
    */
    public void save(XMLWriter writer, String elemName,
                     XMLSerializationContext sctx)
                throws IOException
    {
        // "2" is the same literal that the other classes here pass to writeStartObjectElement.
        writer.writeStartObjectElement(elemName, "2", this, sctx);
        saveContents(writer, sctx);
        writer.writeEndElement(elemName);
    }

    /**
      @exclude
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext sctx)
            throws IOException
    {
        // Write out the elements
        writer.writeTextElement(CONTEXT_HANDLE_TAG, m_contextHandle, null);
        // readElement matches children by name, so reading them back does not depend on this
        // order.
        writer.writeTextElement(CONTEXT_TAG, m_context, null);
        writer.writeTextElement(VALUES_TAG, m_values, null);

        // Write out the version
        writer.writeIntElement(VERSION_TAG, m_version, null);
    }



    private static final String ROOT_TAG = "PromptingHTMLFeedback"; //$NON-NLS-1$
    private static final String CONTEXT_HANDLE_TAG = "ContextHandle"; //$NON-NLS-1$
    private static final String CONTEXT_TAG = "Context"; //$NON-NLS-1$
    private static final String VALUES_TAG = "Values"; //$NON-NLS-1$
    private static final String VERSION_TAG = "Version"; //$NON-NLS-1$

    /**
     * Objects built in code start at 2, the "html_2" format. Reading XML can lower this through
     * startElement or a Version element.
     */
    private int m_version = 2;
    private String m_contextHandle;
    private String m_values;
    private String m_context;
}
