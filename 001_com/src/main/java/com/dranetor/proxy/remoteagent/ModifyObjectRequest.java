/*
 * Carries a serializable target object and a name for it through XML serialization. While parsing,
 * createMember keeps the child built for a ReqObject element, cast to IXMLSerializable.
 * readElement lets RequestBase read its fields and then takes ObjectName as text. Both save
 * overloads open a wrapping element and call saveContents. getObjectName stores an empty string in
 * place of null, so reading the name before saving changes what is saved.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ModifyObjectRequest extends RequestBase
{
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        // The object is built and returned for every tag. Only a ReqObject child is stored.
        Object obj = ClassFactory.createObject(attrs, context, flags);
        if(localName.equals("ReqObject"))
        {
            // A null result overwrites any earlier target, unlike GenericRequest, which keeps the
            // old value.
            reqObject = (IXMLSerializable)obj;
        }
        return obj;
    }

    public String getObjectName()
    {
        if(objectName==null)
        {
            objectName = "";
        }
        return objectName;
    }

    public IXMLSerializable getReqObject()
    {
        return reqObject;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
        // Base fields are read first, and any tag other than ObjectName leaves the name unchanged.
        super.readElement(localName, value, attrs, script);
        if(localName.equals("ObjectName"))
        {
            objectName = value;
        }
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("CrystalAnalysis.ModifyObjectRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.ModifyObjectRequest");
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    // RequestBase method.
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // Base fields first, then target, then name; readElement reads ObjectName back.
        super.saveContents(writer, context);
        writer.writeObjectElement(reqObject, "ReqObject", context);
        // The raw field is written, so a name that was never set or read through its getter is
        // passed as null.
        writer.writeTextElement("ObjectName", objectName, null);
    }

    public void setObjectName(String value)
    {
        objectName = value;
    }

    public void setReqObject(IXMLSerializable value)
    {
        reqObject = value;
    }

    /**
     * Set through setReqObject or by parsing a ReqObject member, and returned by getReqObject
     * without a placeholder, so it can be null.
     */
    private IXMLSerializable reqObject = null;

    private String objectName = null;
}
