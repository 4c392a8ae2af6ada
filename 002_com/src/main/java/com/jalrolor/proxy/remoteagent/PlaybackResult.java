/*
 * Carries the outcome of one playback request: an instance id, a numeric result code and an
 * optional ResultInfo. The id and the code are written as attributes of a "Result" element and
 * read back by PlaybackRequests.createMember through the package-private setters. createMember
 * here only captures the ResultInfo child, and saveContents writes that child under the name
 * createMember accepts.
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
import java.util.Properties;

import org.xml.sax.Attributes;

public class PlaybackResult
    implements IXMLSerializable
{

    private int m_InstanceID;
    private int m_ResultCode;
    /**
     * Optional; when null, the "Result" element is written with no children.
     */
    private ResultInfo m_ResultInfo;

    public PlaybackResult()
    {
        m_InstanceID = 0;
        m_ResultCode = 0;
        m_ResultInfo = null;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        // Matched by prefix, so any element name starting with "CrystalAnalysis.ResultInfo" is
        // taken and cast to ResultInfo, as is the plain "ResultInfo" written by saveContents.
        if((name.startsWith("CrystalAnalysis.ResultInfo") || name.equals("ResultInfo")) && member != null)
            m_ResultInfo = (ResultInfo)member;
        return member;
    }

    public void endElement(String name, Map map)
    {
    }

    public int getInstanceID()
    {
        return m_InstanceID;
    }

    int getResultCode()
    {
        return m_ResultCode;
    }

    ResultInfo getResultInfo()
    {
        return m_ResultInfo;
    }

    /**
     * Empty because the result has no text children; the attributes are handled by the container.
     */
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        Properties properties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        properties.setProperty("InstanceID", String.valueOf(m_InstanceID));
        // A code of 0 is written as "S_OK" and any other code as its number, so -5 gives "-5". On
        // reading, "S_OK" fails to parse and is turned back into 0.
        properties.setProperty("ResultCode", m_ResultCode != 0 ? String.valueOf(m_ResultCode) : "S_OK");
        xmlwriter.writeStartElement("Result", properties);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("Result");
    }

    public void save(XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // The named form omits the InstanceID and ResultCode attributes, so only the root form
        // keeps them.
        xmlwriter.writeStartObjectElement(name, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(name);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // Written under the plain name "ResultInfo", which createMember matches exactly.
        if(m_ResultInfo != null)
            m_ResultInfo.save(xmlwriter, "ResultInfo", xmlserializationcontext);
    }

    void setInstanceID(int instanceId)
    {
        m_InstanceID = instanceId;
    }

    void setResultCode(int resultCode)
    {
        m_ResultCode = resultCode;
    }

    void setResultInfo(ResultInfo resultinfo)
    {
        m_ResultInfo = resultinfo;
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
