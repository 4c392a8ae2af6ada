/*
 * Holds a list of ISort entries and reads and writes it as XML. While parsing, createMember builds
 * each child element through ClassFactory and keeps it only when the element is named "Sort".
 * Saving writes a wrapper element, then each entry as a "Sort" child through saveContents. Both
 * add overloads reject null and non-ISort values, so the cast in getSort holds for entries added
 * through them.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Sorts extends ReportSDKVector implements IClone, IXMLSerializable
{
    /**
     * Fills this new list from rhs through copyTo; a null rhs throws NullPointerException.
     */
    public Sorts(Sorts rhs)
    {
        rhs.copyTo(this, true);
    }

    public Sorts()
    {
    }

    public Object createMember(String elementName, Attributes attr, XMLSerializationContext context, Map extraData, boolean[] retval)
    {
        // The object is built and returned for any element name, but only "Sort" children join the
        // list. The null check keeps add from throwing when the factory yields nothing.
        Object obj = ClassFactory.createObject(attr, context, retval);
        if(elementName.equals("Sort"))
        {
            if(obj != null)
            {
                this.add(obj);
            }
        }

        return obj;
    }

    public void endElement(String elementName, Map extraData)
    {
    }

    public ISort getSort(int index)
    {
        return (ISort)this.get(index);
    }

    public void readElement(String elementName, String data, Attributes attr, Map extraData)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Top-level form: a fixed root element whose header attributes are derived from this
        // runtime class name.
        writer.writeStartElement("PriteRio.Sorts", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.Sorts");
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        // Nested form: the caller picks the element name, so it fits inside a parent's output.
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        int i = 0;

        // The size is read once, before the loop, and each entry is written under the element name
        // "Sort".
        for(int num = this.size(); i < num; ++i)
        {
            ((IXMLSerializable)this.getSort(i)).save(writer, "Sort", context);
        }

    }

    public void startElement(String elementName, Map extraData, Attributes attr)
    {
    }

    public boolean add(Object obj)
    {
        // Null is checked before the type, so a null value raises NullPointerException rather than
        // ClassCastException.
        if(obj == null)
        {
            throw new NullPointerException();
        }
        else if(!(obj instanceof ISort))
        {
            throw new ClassCastException();
        }
        else
        {
            return super.add(obj);
        }
    }

    public void add(int index, Object obj)
    {
        if(obj == null)
        {
            throw new NullPointerException();
        }
        else if(!(obj instanceof ISort))
        {
            throw new ClassCastException();
        }
        else
        {
            super.add(index, obj);
        }
    }
}
