/*
 * Ordered list of subreport links. Saving writes each link as a "Link" child element; loading adds
 * each "Link" child built by ClassFactory back to the list. Both add overloads reject null and any
 * object that is not an ISubreportLink, so the cast in getSubreportLink holds for every stored
 * element.
 */
package com.jalrolor.sdk.occa.report.definition;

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

public class SubreportLinks extends ReportSDKVector
    implements IClone, IXMLSerializable
{
    @Override
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map fixups, boolean[] pinfo)
    {
        // The child is built from its attributes. Only elements named "Link" are added, and they
        // go through the checked add, so a non-link object throws ClassCastException.
        Object member = ClassFactory.createObject(attrs, serializationContext, pinfo);

        if (name.equals("Link") && (member != null))
        {
            add(member);
        }

        return member;
    }

    @Override
    public void endElement(String name, Map fixups)
    {
    }

    public ISubreportLink getSubreportLink(int index)
    {
        // No range check here; the index goes straight to the inherited get.
        return (ISubreportLink)get(index);
    }

    @Override
    public void readElement(String name, String contentValue, Attributes attrs, Map fixups)
    {
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Header element
        writer.writeStartElement("PriteRio.SubreportLinks", 
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(
                this.getClass().getName())));

        saveContents(writer, serializationContext);

        // Header end element
        writer.writeEndElement("PriteRio.SubreportLinks");

    } // end, save method

    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
    {
        // Save element header
        writer.writeStartObjectElement(elementName, "2", this, serializationContext);

        saveContents( writer, serializationContext );

        // Save element footer
        writer.writeEndElement( elementName );
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Links are written in list order, each as a "Link" element that createMember reads back.
        // Each stored link must also implement IXMLSerializable, or the cast throws
        // ClassCastException.
        int numLinks = this.size();
        for (int i = 0; i < numLinks; i++)
        {
            // save link element to output stream
            ((IXMLSerializable)getSubreportLink(i)).save(writer, "Link", serializationContext);
        }

    } // end, saveContents method

    @Override
    public void startElement(String name, Map fixups, Attributes attrs)
    {
    }

    @Override
    public boolean add(Object obj)
    {
        // verify nulls
        if (obj == null)
        {
            throw new NullPointerException();
        }

        // verify object type
        if (!(obj instanceof ISubreportLink) )
        {
            // Wrong class
            throw new ClassCastException();
        }

        return super.add(obj);
    }

    @Override
    public void add(int index, Object obj)
    {
        // verify nulls
        if (obj == null)
        {
            throw new NullPointerException();
        }

        // verify object type
        if (!(obj instanceof ISubreportLink) )
        {
            // Wrong class
            throw new ClassCastException();
        }

        super.add(index, obj);
    }

}
