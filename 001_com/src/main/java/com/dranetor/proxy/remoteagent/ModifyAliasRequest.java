/*
 * Carries an alias change through XML serialization: a serializable target object, the new alias
 * and the old alias. While parsing, createMember keeps the child built for a ReqObject element.
 * readElement lets RequestBase read its own fields first and then copies NewAlias and OldAlias
 * text. On saving, saveContents writes the base fields, then ReqObject, NewAlias and OldAlias.
 * Both alias getters turn a null field into an empty string and store it, so calling a getter
 * before saving changes the saved value from null to an empty string.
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

public class ModifyAliasRequest extends RequestBase
{
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        // Every child is built and returned, whatever its tag. Only a ReqObject child is kept, and
        // the cast requires it to implement IXMLSerializable or be null.
        Object obj = ClassFactory.createObject(attrs, context, flags);
        if(localName.equals("ReqObject"))
        {
            // Unlike GenericRequest, a null result here overwrites any target set earlier.
            reqObject = (IXMLSerializable)obj;
        }
        return obj;
    }

    public String getNewAlias()
    {
        if(newAlias==null)
        {
            newAlias = "";
        }
        return newAlias;
    }

    public String getOldAlias()
    {
        if(oldAlias==null)
        {
            oldAlias = "";
        }
        return oldAlias;
    }

    public IXMLSerializable getReqObject()
    {
        return reqObject;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
        // A tag that matches neither alias leaves both fields unchanged.
        super.readElement(localName, value, attrs, script);
        if(localName.equals("NewAlias"))
        {
            newAlias = value;
        }
        else if(localName.equals("OldAlias"))
        {
            oldAlias = value;
        }
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("CrystalAnalysis.ModifyAliasRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.ModifyAliasRequest");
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
        writer.writeObjectElement(reqObject, "ReqObject", context);
        // The raw fields are written, so an alias that was never set or read through its getter is
        // passed as null.
        writer.writeTextElement("NewAlias", newAlias, null);
        writer.writeTextElement("OldAlias", oldAlias, null);
    }

    public void setNewAlias(String value)
    {
        newAlias = value;
    }

    public void setOldAlias(String value)
    {
        oldAlias = value;
    }

    public void setReqObject(IXMLSerializable value)
    {
        reqObject = value;
    }

    /**
     * Written under ReqObject, which is the same tag createMember recognises, so a saved target is
     * picked up again on parsing.
     */
    private IXMLSerializable reqObject = null;

    private String newAlias = null;

    private String oldAlias = null;
}
