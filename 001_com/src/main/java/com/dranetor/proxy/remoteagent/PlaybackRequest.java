/*
 * Wraps one request together with its security context and routing data (instance, request and
 * agent IDs, options, priority and time) for writing as XML. save puts the routing data into
 * header attributes of a Request element, leaving out agent ID, priority and time when they are
 * null. saveContents then writes the security context and the wrapped request as child elements.
 * When parsing, createMember recognises the security context by its exact tag and takes any tag
 * that starts with the shared prefix and ends with Request as the wrapped request. readElement and
 * startElement do nothing, so no method here reads the header attributes back.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class PlaybackRequest implements IXMLSerializable
{
    // IXMLSerializable method.
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        // Built before the tag is checked, so objects for unmatched tags are returned but not
        // kept.
        Object obj = ClassFactory.createObject(attrs, context, flags);
        if(localName.equals("CrystalAnalysis.SecurityContext"))
        {
            if(obj!=null)
            {
                securityContext = (ISecurityContext)obj;
            }
        }
        else if(localName.startsWith("CrystalAnalysis.") && localName.endsWith("Request"))
        {
            // The suffix test matches the top-level element names that the request classes write,
            // for example the prefix followed by ModifyFilterRequest. The created object must
            // extend RequestBase for the cast to succeed.
            if(obj!=null)
            {
                request = (RequestBase)obj;
            }
        }
        return obj;
    }

    // IXMLSerializable method.
    public void endElement(String localName, Map script)
    {
    }

    public int getInstanceID()
    {
        return instanceID;
    }

    /**
     * This and the following accessors are package-private, so only classes in this package read
     * or set the routing data.
     */
    String getAgentId()
    {
        return agentId;
    }

    int getOptions()
    {
        return options;
    }

    RequestPriority getPriority()
    {
        return priority;
    }

    RequestBase getRequest()
    {
        return request;
    }

    int getRequestId()
    {
        return requestId;
    }

    ISecurityContext getSecurityContext()
    {
        return securityContext;
    }

    Date getTime()
    {
        return time;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        Properties headerAttrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        // IDs and options are always written as decimal strings, and are 0 when never set.
        headerAttrs.setProperty("InstanceID", String.valueOf(instanceID));
        headerAttrs.setProperty("RequestID", String.valueOf(requestId));
        headerAttrs.setProperty("Options", String.valueOf(options));
        if(agentId!=null)
        {
            headerAttrs.setProperty("AgentID", agentId);
        }
        if(priority!=null)
        {
            // The priority is written as its level number.
            headerAttrs.setProperty("Priority", String.valueOf(priority.getLevel()));
        }
        if(time!=null)
        {
            headerAttrs.setProperty("Time", XMLConverter.getDateString(time));
        }
        // The outer element uses the plain name Request rather than a name derived from the class,
        // unlike the request classes.
        writer.writeStartElement("Request", headerAttrs);
        saveContents(writer, context);
        writer.writeEndElement("Request");
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    // IXMLSerializable method.
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // The context is written through IXMLSerializable under the exact tag createMember looks
        // for, so the stored context must also implement IXMLSerializable.
        if(securityContext!=null)
        {
            ((IXMLSerializable)securityContext).save(writer, "CrystalAnalysis.SecurityContext", context);
        }
        if(request!=null)
        {
            // The request's top-level save is used, so its element name comes from its own class,
            // which is what createMember's prefix and suffix test recognises.
            request.save(writer, context);
        }
    }

    void setAgentId(String value)
    {
        agentId = value;
    }

    void setInstanceID(int id)
    {
        instanceID = id;
    }

    void setOptions(int value)
    {
        options = value;
    }

    void setPriority(RequestPriority value)
    {
        priority = value;
    }

    void setRequest(RequestBase value)
    {
        request = value;
    }

    void setRequestId(int value)
    {
        requestId = value;
    }

    void setSecurityContext(ISecurityContext value)
    {
        securityContext = value;
    }

    void setTime(Date date)
    {
        time = date;
    }

    // IXMLSerializable method.
    public void startElement(String localName, Map script, Attributes attrs)
    {
    }

    private int instanceID = 0;

    private String agentId = null;

    private int requestId = 0;

    private int options = 0;

    private RequestPriority priority = null;

    private ISecurityContext securityContext = null;

    private RequestBase request = null;

    /**
     * Has no explicit initializer but starts null as a field, so no Time attribute is written
     * until setTime runs.
     */
    private java.util.Date time;
}
