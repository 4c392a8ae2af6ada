/*
 * Carries one arbitrary payload object inside a request that round-trips through the XML
 * serialization framework. While parsing, the framework calls createMember for each child element.
 * Only a non-null object created for an element named Object replaces the payload, and readElement
 * leaves all text handling to RequestBase. Either save overload opens a wrapping element and then
 * calls saveContents, which writes the base request fields before the payload under the Object
 * tag. setObject and getObject give direct access to the same single field.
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

public class GenericRequest extends RequestBase
{
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        // The object is created before the tag is checked, so it is returned for every tag, even
        // tags this class otherwise ignores.
        Object obj = ClassFactory.createObject(attrs, context, flags);
        if(localName.equals("Object"))
        {
            // A null result leaves any payload set earlier in place.
            if(obj!=null)
            {
                object = obj;
            }
        }
        return obj;
    }

    // IXMLSerializable method.
    public void endElement(String localName, Map script)
    {
    }

    /**
     * Returns a plain Object in place of a null payload, so this never returns null; that
     * placeholder is not stored, so it is never reached by the cast in saveContents.
     */
    public Object getObject()
    {
        if(object==null)
        {
            return new Object();
        }
        return object;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
        super.readElement(localName, value, attrs, script);
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // The top-level form uses a fixed element name plus header attributes derived from the
        // class name through XMLConverter.
        writer.writeStartElement("CrystalAnalysis.GenericRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.GenericRequest");
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
        throws IOException
    {
        // In the tagged form the caller chooses the element name.
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    // RequestBase method.
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // Both save overloads share this body, so a change here alters both the top-level and the
        // tagged output.
        super.saveContents(writer, context);
        writer.writeObjectElement((IXMLSerializable)object, "Object", context);
    }

    public void setObject(Object value)
    {
        object = value;
    }

    // IXMLSerializable method.
    public void startElement(String localName, Map script, Attributes attrs)
    {
    }

    /**
     * Stays null until setObject runs or a non-null Object member is parsed.
     */
    private Object object = null;
}
