/*
 * Wraps one RequestBase in an envelope made of an instance id, a request id, options, an agent id,
 * a priority, a timestamp and an optional security context. The root save writes the envelope
 * values as attributes of a "Request" element and writes the security context and the inner
 * request as child elements. The reading side is split between two classes:
 * PlaybackRequests.createMember copies the attributes back through the package-private setters,
 * while createMember here captures the child objects. A change to an attribute name therefore has
 * to be made in both places.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class PlaybackRequest
    implements IXMLSerializable
{

    private int m_InstanceID;
    private String m_AgentID;
    private int m_RequestID;
    private int m_Options;
    /**
     * Null means the Priority attribute is left out on save.
     */
    private RequestPriority m_Priority;
    private ISecurityContext m_SecurityContext;
    private RequestBase m_Request;
    /**
     * Not set in the constructor, so it starts as null and no Time attribute is written until
     * setTimeStamp is called.
     */
    private Date m_TimeStamp;

    public PlaybackRequest()
    {
        m_InstanceID = 0;
        m_AgentID = null;
        m_RequestID = 0;
        m_Options = 0;
        m_Priority = null;
        m_SecurityContext = null;
        m_Request = null;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        // The exact security-context name is tested first. Any other child named
        // "CrystalAnalysis.<something>Request" becomes the inner request, and a later match
        // replaces an earlier one.
        if(name.equals("CrystalAnalysis.SecurityContext"))
        {
            if(member != null)
                m_SecurityContext = (ISecurityContext)member;
        } else
        if(name.startsWith("CrystalAnalysis.") && name.endsWith("Request") && member != null)
            m_Request = (RequestBase)member;
        return member;
    }

    public void endElement(String name, Map map)
    {
    }

    String getAgentID()
    {
        return m_AgentID;
    }

    public int getInstanceID()
    {
        return m_InstanceID;
    }

    int getOptions()
    {
        return m_Options;
    }

    RequestPriority getPriority()
    {
        return m_Priority;
    }

    RequestBase getRequest()
    {
        return m_Request;
    }

    int getRequestID()
    {
        return m_RequestID;
    }

    ISecurityContext getSecurityContext()
    {
        return m_SecurityContext;
    }

    Date getTimeStamp()
    {
        return m_TimeStamp;
    }

    /**
     * Empty because this element has no text children; its attributes are applied by the enclosing
     * PlaybackRequests.
     */
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // InstanceID, RequestID and Options are always written, even when they are 0, so the
        // reader always finds them.
        Properties properties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        properties.setProperty("InstanceID", String.valueOf(m_InstanceID));
        properties.setProperty("RequestID", String.valueOf(m_RequestID));
        properties.setProperty("Options", String.valueOf(m_Options));
        // Optional attributes are skipped when null, and the reader sets them only when present,
        // so null survives a round trip.
        if(m_AgentID != null)
            properties.setProperty("AgentID", m_AgentID);
        if(m_Priority != null)
            properties.setProperty("Priority", String.valueOf(m_Priority.getValue()));
        // Written with XMLConverter.getDateString, which is matched by XMLConverter.getDate on
        // reading.
        if(m_TimeStamp != null)
            properties.setProperty("Time", XMLConverter.getDateString(m_TimeStamp));
        xmlwriter.writeStartElement("Request", properties);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("Request");
    }

    public void save(XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // The named form writes none of the envelope attributes, so only the root form carries the
        // ids, options, priority and time.
        xmlwriter.writeStartObjectElement(name, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(name);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // The security context is written before the request, under the exact name that
        // createMember matches.
        if(m_SecurityContext != null)
            ((IXMLSerializable)m_SecurityContext).save(xmlwriter, "CrystalAnalysis.SecurityContext", xmlserializationcontext);
        if(m_Request != null)
            m_Request.save(xmlwriter, xmlserializationcontext);
    }

    void setAgentID(String agentId)
    {
        m_AgentID = agentId;
    }

    void setInstanceID(int instanceId)
    {
        m_InstanceID = instanceId;
    }

    void setOptions(int options)
    {
        m_Options = options;
    }

    void setPriority(RequestPriority requestpriority)
    {
        m_Priority = requestpriority;
    }

    void setRequest(RequestBase requestbase)
    {
        m_Request = requestbase;
    }

    void setRequestID(int requestId)
    {
        m_RequestID = requestId;
    }

    void setSecurityContext(ISecurityContext isecuritycontext)
    {
        m_SecurityContext = isecuritycontext;
    }

    void setTimeStamp(Date date)
    {
        m_TimeStamp = date;
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
