/*
 * A request that carries one group path, which is serialized after the fields RequestBase handles.
 * createMember keeps a "GroupPath" child. getGroupPath creates and stores an empty GroupPath the
 * first time it finds none, so the getter and later saves share that same object. The root save
 * writes the fixed name "CrystalAnalysis.PrintDocumentRequest", which PlaybackRequest.createMember
 * recognises by its prefix and suffix.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PrintDocumentRequest extends RequestBase
{

    private IGroupPath m_GroupPath;

    public PrintDocumentRequest()
    {
        m_GroupPath = null;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        // The cast throws ClassCastException if the factory builds something other than an
        // IGroupPath.
        if(name.equals("GroupPath") && member != null)
            m_GroupPath = (IGroupPath)member;
        return member;
    }

    public void endElement(String name, Map map)
    {
    }

    public IGroupPath getGroupPath()
    {
        // Unlike the getters in ModifyResultFieldRequest, the new path is stored here, so edits
        // made through the returned object are kept and later saved.
        if(m_GroupPath == null)
            m_GroupPath = new GroupPath();
        return m_GroupPath;
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        // Text elements are left to RequestBase.
        super.readElement(name, value, attributes, map);
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartElement("CrystalAnalysis.PrintDocumentRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("CrystalAnalysis.PrintDocumentRequest");
    }

    public void save(XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(name, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(name);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        super.saveContents(xmlwriter, xmlserializationcontext);
        // The field is read directly rather than through getGroupPath, so saving never creates a
        // path that was not set or read in.
        xmlwriter.writeObjectElement((IXMLSerializable)m_GroupPath, "GroupPath", xmlserializationcontext);
    }

    public void setGroupPath(IGroupPath igrouppath)
    {
        m_GroupPath = igrouppath;
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
