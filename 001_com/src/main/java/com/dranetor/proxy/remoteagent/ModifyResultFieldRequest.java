/*
 * Carries two payload objects through XML serialization: the new target under ReqObject and the
 * previous one under OldReqObject. createMember keeps a non-null child under whichever of the two
 * tags it arrives with and returns the created object in every case. readElement adds nothing to
 * RequestBase. saveContents writes the base fields and then both payloads, casting each to
 * IXMLSerializable, so values given to the setters, which accept any Object, must implement that
 * interface or be null for saving to complete.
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

public class ModifyResultFieldRequest extends RequestBase
{
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        // Built for every child tag, and returned even when neither field keeps it.
        Object obj = ClassFactory.createObject(attrs, context, flags);
        if(localName.equals("ReqObject"))
        {
            // A null result leaves an earlier value in place. This differs from ModifyAliasRequest
            // and ModifyObjectRequest, which overwrite with null.
            if(obj!=null)
            {
                reqObject = obj;
            }
        }
        else if(localName.equals("OldReqObject"))
        {
            // The same null rule applies to the previous value.
            if(obj!=null)
            {
                oldReqObject = obj;
            }
        }
        return obj;
    }

    // IXMLSerializable method.
    public void endElement(String localName, Map script)
    {
    }

    /**
     * Returns a plain Object in place of null, so this never returns null; that placeholder is not
     * stored, so saving never meets it.
     */
    public Object getOldReqObject()
    {
        if(oldReqObject==null)
        {
            return new Object();
        }
        return oldReqObject;
    }

    /**
     * Same unstored placeholder as getOldReqObject.
     */
    public Object getReqObject()
    {
        if(reqObject==null)
        {
            return new Object();
        }
        return reqObject;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
        // No text fields of its own, so every text element is left to RequestBase.
        super.readElement(localName, value, attrs, script);
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("CrystalAnalysis.ModifyResultFieldRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.ModifyResultFieldRequest");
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
        super.saveContents(writer, context);
        writer.writeObjectElement((IXMLSerializable)reqObject, "ReqObject", context);
        // The previous value is written after the new one, each under the tag that createMember
        // matches when parsing.
        writer.writeObjectElement((IXMLSerializable)oldReqObject, "OldReqObject", context);
    }

    public void setOldReqObject(Object value)
    {
        oldReqObject = value;
    }

    public void setReqObject(Object value)
    {
        reqObject = value;
    }

    // IXMLSerializable method.
    public void startElement(String localName, Map script, Attributes attrs)
    {
    }

    /**
     * Stays null until setReqObject runs or a non-null ReqObject member is parsed.
     */
    private Object reqObject = null;

    private Object oldReqObject = null;
}
