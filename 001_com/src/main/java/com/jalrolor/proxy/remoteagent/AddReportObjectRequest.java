/*
 * Carries one request object and moves it to and from XML under the element ReqObject, after
 * whatever the base request writes. Reading builds members through ClassFactory. Saving either
 * opens a top-level element with header attributes derived from the class name, or an object
 * element under a caller-chosen name, and both paths share saveContents. The bounds methods have
 * empty bodies, so they neither store nor return anything.
 */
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

public class AddReportObjectRequest extends RequestBase
{
    private Object reqObject;

    public AddReportObjectRequest()
    {
        this.reqObject = null;
    }

    public Object createMember(String name, Attributes attribs, XMLSerializationContext context,
            Map links, boolean[] inplace)
    {
        // An object is created for every child element, but only a non-null one named ReqObject is
        // kept; the created object is returned either way.
        Object rv = ClassFactory.createObject(attribs, context, inplace);

        if (name.equals("ReqObject") && rv != null)
        {
            this.reqObject = rv;
        }
        return rv;
    }

    public void endElement(String fullName, Map links)
    {
    }

    public void getBounds(int left, int right, int top, int bottom)
    {
    }

    public Object getReqObject()
    {
        // A missing object is replaced by a plain Object that is not kept, so the cast in
        // saveContents never meets it.
        if (this.reqObject == null)
        {
            return new Object();
        }
        return this.reqObject;
    }

    public void readElement(String name, String data, Attributes attribs, Map links)
    {
        super.readElement(name, data, attribs, links);
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement(
                "CrystalAnalysis.AddReportObjectRequest",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.AddReportObjectRequest");
    }

    public void save(XMLWriter writer, String element, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(element, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(element);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        // The stored object must implement IXMLSerializable or the cast throws ClassCastException;
        // a null field passes the cast unchanged.
        writer.writeObjectElement((IXMLSerializable) this.reqObject, "ReqObject", context);
    }

    public void setBounds(int left, int right, int top, int bottom)
    {
    }

    public void setReqObject(Object obj)
    {
        this.reqObject = obj;
    }

    public void startElement(String fullName, Map links, Attributes attribs)
    {
    }
}
