/*
 * Wraps a single render option so it can be passed and serialized as one prompting option. Unlike
 * the sibling classes it has no text fields, so readElement does nothing. The only child is a
 * nested object, which arrives through createMember: ClassFactory builds it from the element's
 * attributes, and it is kept when the element is named RenderOption. Saving writes that member
 * back as an object element under the same tag, so the stored render option must also implement
 * IXMLSerializable.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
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
public class PromptingOption implements IPromptingOption, IXMLSerializable
{
    //////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////

    /**
      @exclude
    */
    public IPromptingRenderOption getRenderOption()
    {
        return m_renderOption;
    }

    /**
      @exclude
    */
    public void setRenderOption(IPromptingRenderOption renderOption)
    {
        m_renderOption = renderOption;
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
    }

    /**
      @exclude
    */
    public void readElement(String elemName, String value, Attributes attrs, Map ctx)
    {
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
        // The object is created for any child element and handed back to the serializer, but only
        // a RenderOption child is kept.
        Object member = ClassFactory.createObject(attrs, ctx, accessValue);
        if (elemName.equals(RENDER_OPTION_TAG)) {
            // The cast throws ClassCastException if ClassFactory builds something that is not an
            // IPromptingRenderOption.
            m_renderOption = (IPromptingRenderOption) member;
        }
        return member;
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
        String xmlClassName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(xmlClassName));
        saveContents(writer, sctx);
        writer.writeEndElement(ROOT_TAG);
    }

    /**
      @exclude
    */
    public void save(XMLWriter writer, String tag,
                     XMLSerializationContext sctx)
                throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, sctx);
        saveContents(writer, sctx);
        writer.writeEndElement(tag);
    }

    /**
      @exclude
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext sctx)
            throws IOException
    {
        // The cast requires the render option to implement IXMLSerializable, as
        // PromptingHTMLRenderOption does. Any other implementation fails here with
        // ClassCastException.
        writer.writeObjectElement((IXMLSerializable) m_renderOption, RENDER_OPTION_TAG, sctx);
    }

    // Tags
    private static final String ROOT_TAG = "PromptingOption"; //$NON-NLS-1$
    /**
     * This tag must match the name checked in createMember, or a saved render option is not picked
     * up again on reading.
     */
    private static final String RENDER_OPTION_TAG = "RenderOption"; //$NON-NLS-1$

    // Members
    private IPromptingRenderOption m_renderOption;
}
