/*
 * Holds an ordered list of paragraphs and reads and writes that list as XML. While reading,
 * createMember builds each nested object from its attributes and appends it when the entry is
 * named Paragraph. saveContents writes each item back under the same Paragraph key, in list order,
 * so the order is kept through a save and reload. The collection reports itself as not directly
 * controllable, and its controller add and remove hooks only assert.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Paragraphs extends ReportSDKVector<IParagraph> implements IClone, IXMLSerializable
{
    /**
     * Copy constructor: deep-copies the given collection into this new one through copyTo; a null
     * argument throws NullPointerException.
     */
    public Paragraphs(Paragraphs collection)
    {
        collection.copyTo(this, true);
    }

    public Paragraphs()
    {
        super();
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext context, Map map, boolean[] flags)
    {
        // The object is created before the name is checked, so an entry with another name still
        // yields an object that is returned but not added.
        Object object = ClassFactory.createObject(attributes, context, flags);
        if (name.equals("Paragraph"))
        {
            if (object != null)
            {
                this.add((IParagraph) object);
            }
        }
        return object;
    }

    public void endElement(String string, Map map)
    {
    }

    public IParagraph getParagraph(int index)
    {
        return this.get(index);
    }

    /**
     * The collection has no text values of its own, so these callbacks ignore them.
     */
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws
            IOException
    {
        String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.Paragraphs",
                             XMLSerializationHelper.getHeaderAttributes(name));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.Paragraphs");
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
        int size = this.size();
        // Each paragraph is cast to IXMLSerializable, so an item that does not implement it throws
        // ClassCastException during saving.
        for (int i = 0; i < size; i++)
        {
            ( (IXMLSerializable) this.get(i)).save(writer, "Paragraph", context);
        }
    }

    public void startElement(String string, Map map, Attributes attributes)
    {
    }

    /**
     * With assertions enabled, either hook throws AssertionError when called.
     */
    protected void doControllerAdd(int index, IParagraph adding)
    {
        assert false : "not directly controllable";
    }

    protected void doControllerRemove(int index)
    {
        assert false : "not directly controllable";
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

}
