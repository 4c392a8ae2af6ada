/*
 * Extends the paragraph element with a text string. The text is added to copying, comparison, XML
 * reading and XML writing after the base class has dealt with kind, font color and spacing. The
 * text is null until set and is written as a Text entry. No nested objects are added, so
 * createMember only hands off to the base. setText passes its change to the inherited mixin like
 * the other setters.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphTextElement extends ParagraphElement implements
        IParagraphTextElement, IClone
{
    /**
     * Null until setText, copyTo or an XML Text entry assigns it.
     */
    private String text;

    public ParagraphTextElement(IParagraphTextElement other)
    {
        // The implicit super() runs first and creates the mixin, then other deep-copies itself
        // into this element.
        other.copyTo(this, true);
    }

    public ParagraphTextElement()
    {
        super();
        this.text = null;
    }

    /**
     * Overridden so that the copy keeps the text element type.
     */
    public Object clone(boolean deep)
    {
        ParagraphTextElement copy = new ParagraphTextElement();
        this.copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object dest, boolean deep)
    {
        // Base fields are copied, and null or non-paragraph destinations are rejected, before the
        // text-specific type check.
        super.copyTo(dest, deep);
        if (dest instanceof IParagraphTextElement == false)
        {
            throw new ClassCastException();
        }
        IParagraphTextElement destObject = (IParagraphTextElement) dest;

        // text
        destObject.setText(this.text);
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext context, Map map,
                               boolean[] flags)
    {
        // No text-specific nested objects exist, so only the base FontColor handling applies.
        return super.createMember(name, attributes, context, map, flags);
    }


    public void endElement(String string, Map map)
    {
    }

    public String getText()
    {
        return this.text;
    }

    public boolean hasContent(Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (object instanceof IParagraphTextElement == false)
        {
            return false;
        }

        IParagraphTextElement other = (IParagraphTextElement) object;

        // The base check compares kind, spacing and font color before the text is looked at.
        if (!super.hasContent(other))
        {
            return false;
        }

        // Character spacing is compared here as well; the base hasContent compares it too.
        if (this.characterSpacing !=
            other.getCharacterSpacing())
        {
            return false;
        }

        // Texts are compared through CloneUtil.equalStrings.
        if (!CloneUtil.equalStrings(this.text,
                other.getText()))
        {
            return false;
        }

        return true;
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        // Base parsing runs first and already handles Kind and CharacterSpacing; Text is the value
        // added here.
        super.readElement(name, value, attributes, map);
        if (name.equals("Text"))
        {
            this.text = value;
        }
        else
        if (name.equals("CharacterSpacing"))
        {
            this.characterSpacing = XMLConverter.getInt(value);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws
            IOException
    {
        String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.ParagraphTextElement",
                XMLSerializationHelper.getHeaderAttributes(name));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ParagraphTextElement");
    }


    public void save(XMLWriter writer, String key, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(key, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(key);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws
            IOException
    {
        // Base entries come first, then Text; getText returns the raw field, so a null text is
        // passed on as is.
        super.saveContents(writer, context);
        writer.writeTextElement("Text", this.getText(), null);
    }

    public void setText(final String text)
    {
        controllableMixin.makeChange(new IChange()
                {
                    public void run()
                    {
                        ParagraphTextElement.this.text = text;
                    }
                });
    }

    public void startElement(String name, Map map)
    {
    }
}
