/*
 * Holds a new and a previous value as arbitrary objects and moves them to and from XML on top of
 * the fields RequestBase handles. On reading, createMember builds each child through ClassFactory
 * and keeps it only when the element is named "ReqObject" or "OldReqObject". On writing, either
 * save form opens an element and delegates to saveContents, which writes the base fields first and
 * then the two objects in a fixed order. The getters stand in a fresh Object for an unset field.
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

public class ModifyResultFieldRequest extends RequestBase
{

    private Object m_ReqObject;
    private Object m_OldReqObject;

    public ModifyResultFieldRequest()
    {
        m_ReqObject = null;
        m_OldReqObject = null;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        // The object is built from the attributes before the name is checked, so it is returned
        // for any child name, and a null result leaves the stored field unchanged.
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        if(name.equals("ReqObject"))
        {
            if(member != null)
                m_ReqObject = member;
        } else
        if(name.equals("OldReqObject"))
        {
            if(member != null)
                m_OldReqObject = member;
        }
        // The created object, null included, goes back to the caller whatever the element name
        // was.
        return member;
    }

    public void endElement(String name, Map map)
    {
    }

    public Object getOldReqObject()
    {
        // Never returns null: an unset value is answered with a plain Object that is not kept.
        if(m_OldReqObject == null)
            return new Object();
        return m_OldReqObject;
    }

    public Object getReqObject()
    {
        // Same rule as getOldReqObject: each call on an unset field yields a new Object, so two
        // calls never return the same instance.
        if(m_ReqObject == null)
            return new Object();
        return m_ReqObject;
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        // Text elements are left to RequestBase, which owns every scalar field this class
        // inherits.
        super.readElement(name, value, attributes, map);
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // Root form: a fixed element name plus header attributes derived from this class's name.
        xmlwriter.writeStartElement("CrystalAnalysis.ModifyResultFieldRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("CrystalAnalysis.ModifyResultFieldRequest");
    }

    public void save(XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // Named form: the caller chooses the element name, so the fixed
        // "CrystalAnalysis.ModifyResultFieldRequest" name is absent.
        xmlwriter.writeStartObjectElement(name, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(name);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // Base fields go first, so the two objects always follow them in the output.
        super.saveContents(xmlwriter, xmlserializationcontext);
        // The casts need both fields to implement IXMLSerializable.
        xmlwriter.writeObjectElement((IXMLSerializable)m_ReqObject, "ReqObject", xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable)m_OldReqObject, "OldReqObject", xmlserializationcontext);
    }

    public void setOldReqObject(Object oldReqObject)
    {
        m_OldReqObject = oldReqObject;
    }

    public void setReqObject(Object reqObject)
    {
        m_ReqObject = reqObject;
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
