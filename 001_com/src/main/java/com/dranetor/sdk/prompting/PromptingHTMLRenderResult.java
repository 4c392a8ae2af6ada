/*
 * Carries the output of rendering a prompting page as HTML: the markup itself plus the submit,
 * cancel, update and reset method names. Its version selects the format string through
 * PromptingHTMLRenderOption.formatFor. Reading and writing XML follows the same cycle as the
 * option and feedback classes. startElement may reset the version, readElement fills the text
 * fields by element name, and both save overloads wrap saveContents in either a root element or a
 * named object element.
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
public class PromptingHTMLRenderResult implements IPromptingHTMLRenderResult, IXMLSerializable
{
    //////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////

    /**
    * @exclude
    */
    public String getFormat()
    {
        // The same mapping as the option class: a version of 2 or more gives "html_2", and lower
        // values give "html".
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
    public String getHTML()
    {
        // Null until setHTML is called or an HTML element is read.
        return m_html;
    }

    /**
      @exclude
    */
    public void setHTML(String html)
    {
        m_html = html;
    }

    /**
      @exclude
    */
    public String getSubmitMethod()
    {
        return m_submitMethod;
    }

    /**
      @exclude
    */
    public void setSubmitMethod(String submitMethod)
    {
        m_submitMethod = submitMethod;
    }

    /**
      @exclude
    */
    public String getCancelMethod()
    {
        return m_cancelMethod;
    }

    /**
      @exclude
    */
    public void setCancelMethod(String cancelMethod)
    {
        m_cancelMethod = cancelMethod;
    }

    /**
      @exclude
    */
    public String getUpdateMethod()
    {
        return m_updateMethod;
    }

    /**
      @exclude
    */
    public void setUpdateMethod(String updateMethod)
    {
        m_updateMethod = updateMethod;
    }

    /**
      @exclude
    */
    public String getResetMethod()
    {
        return m_resetMethod;
    }

    /**
      @exclude
    */
    public void setResetMethod(String resetMethod)
    {
        m_resetMethod = resetMethod;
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
        // Only a null or empty element name resets the version to 0; named elements leave it
        // unchanged.
        if (elemName == null || elemName.length() == 0) {
            m_version = 0;
        }
    }

    /**
      @exclude
    */
    public void readElement(String elemName, String value, Attributes attrs, Map ctx)
    {
        // These are separate if statements, not an else-if chain; because the tag names all
        // differ, at most one branch matches each element. An unknown tag matches none and is
        // dropped.
        if (elemName.equals(HTML_TAG)) {
            m_html = value;
        }
        if (elemName.equals(SUBMIT_METHOD_TAG)) {
            m_submitMethod = value;
        }
        if (elemName.equals(CANCEL_METHOD_TAG)) {
            m_cancelMethod = value;
        }
        if (elemName.equals(UPDATE_METHOD_TAG)) {
            m_updateMethod = value;
        }
        if (elemName.equals(RESET_METHOD_TAG)) {
            m_resetMethod = value;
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
        // Every child of this object is text handled by readElement, so no nested member is ever
        // created.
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
        // The root element carries the XML form of the class name in its header attributes.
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
        // The five text elements pair one-to-one with the branches in readElement. Reading matches
        // by name, so this order is not required for reading them back.
        writer.writeTextElement(HTML_TAG, m_html, null);
        writer.writeTextElement(SUBMIT_METHOD_TAG, m_submitMethod, null);
        writer.writeTextElement(CANCEL_METHOD_TAG, m_cancelMethod, null);
        writer.writeTextElement(UPDATE_METHOD_TAG, m_updateMethod, null);
        writer.writeTextElement(RESET_METHOD_TAG, m_resetMethod, null);
    }

    private static final String ROOT_TAG = "PromptingHTMLRenderResult";  //$NON-NLS-1$
    private static final String HTML_TAG = "HTML";                       //$NON-NLS-1$
    private static final String SUBMIT_METHOD_TAG = "SubmitMethod";      //$NON-NLS-1$
    private static final String CANCEL_METHOD_TAG = "CancelMethod";      //$NON-NLS-1$
    private static final String UPDATE_METHOD_TAG = "UpdateMethod";      //$NON-NLS-1$
    private static final String RESET_METHOD_TAG = "ResetMethod";        //$NON-NLS-1$

    /**
     * Objects built in code start at 2, the "html_2" format.
     */
    private int m_version = 2;
    private String m_html;
    private String m_submitMethod;
    private String m_updateMethod;
    private String m_cancelMethod;
    private String m_resetMethod;
}
