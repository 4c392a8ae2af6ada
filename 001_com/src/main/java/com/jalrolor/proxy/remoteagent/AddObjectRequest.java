package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class adds an IXMLSerializable object to a collection at a given position.
 * 
 */
public class AddObjectRequest extends RequestBase
{
    private Object reqObject = null;
    private int position = 0;

    /**
     * Creates an instance of an appropriate object from the given attributes.
     */
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context,
            Map links, boolean[] inplace)
    {
        // The object is built for every member name, even though only ReqObject is kept.
        Object rv = ClassFactory.createObject(attribs, context, inplace);

        //add the object to object members if necessary
        if (name.equals("ReqObject"))
        {
            // A null result leaves any earlier request object in place.
            if (rv != null)
                this.setReqObject(rv);
        }
        return rv;
    }

    public void endElement(String fullName, Map links)
    {
    }

    public int getPosition()
    {
        return this.position;
    }

    public Object getReqObject()
    {
        // When nothing is set, this returns a plain Object without storing it, so later saves
        // still hold null.
        if (this.reqObject == null)
        {
            return new Object();
        }
        return this.reqObject;

    }

    public void readElement(String name, String data, Attributes attribs, Map links)
    {
        super.readElement(name, data, attribs, links);

        if (name.equals("Position"))
        {
            // The position is read from element text; unmatched names are left to the base class.
            this.position = XMLConverter.getInt(data);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement(
                "CrystalAnalysis.AddObjectRequest",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.AddObjectRequest");

    }

    public void save(XMLWriter writer, String sElementName, XMLSerializationContext context)
            throws IOException
    {

        writer.writeStartObjectElement(sElementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(sElementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeIntElement("Position", this.position, null);
        // The cast throws ClassCastException if the request object is not IXMLSerializable.
        writer.writeObjectElement((IXMLSerializable) this.reqObject, "ReqObject", context);

    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setReqObject(Object reqObject)
    {
        this.reqObject = reqObject;
    }

    public void startElement(String fullName, Map links, Attributes attribs)
    {
    }

}
