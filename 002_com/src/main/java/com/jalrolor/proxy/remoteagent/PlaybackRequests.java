/*
 * Holds the top level of a playback document: three text settings plus a list of requests and a
 * list of results that are paired by index. On reading, readElement takes the text settings, and
 * createMember builds each "Request" or "Result" child through ClassFactory, copies its XML
 * attributes onto it through setters and appends it in document order. On writing, saveContents
 * emits the three text elements and then each request followed by its result.
 * PlaybackSAXParserHandler supplies the type attribute the factory needs for these children.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PlaybackRequests
    implements IXMLSerializable
{

    private String m_Log;
    private String m_ReportAppServer;
    private String m_CommunicationAdapter;
    /**
     * Parallel lists: entry i of m_Results belongs to entry i of m_Requests. Nothing in this class
     * forces them to the same length.
     */
    private ArrayList m_Requests;
    private ArrayList m_Results;

    public PlaybackRequests()
    {
        m_Log = null;
        m_ReportAppServer = null;
        m_CommunicationAdapter = null;
        m_Requests = new ArrayList();
        m_Results = new ArrayList();
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        if(name.equals("Request"))
        {
            // Only an actual PlaybackRequest is appended, so the list index matches the order of
            // the "Request" elements in the document.
            if(member != null && (member instanceof PlaybackRequest))
                m_Requests.add(member);
            PlaybackRequest playbackrequest = (PlaybackRequest)member;
            String instanceId = attributes.getValue("InstanceID");
            // An absent attribute leaves the default 0, while a non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which is not caught here.
            if(instanceId != null)
                playbackrequest.setInstanceID(Integer.parseInt(instanceId));
            // Set unconditionally, so a missing AgentID leaves the id null, and null is also what
            // SAX returns for an absent attribute.
            playbackrequest.setAgentID(attributes.getValue("AgentID"));
            String requestId = attributes.getValue("RequestID");
            if(requestId != null)
                playbackrequest.setRequestID(Integer.parseInt(requestId));
            String options = attributes.getValue("Options");
            if(options != null)
                playbackrequest.setOptions(Integer.parseInt(options));
            String priority = attributes.getValue("Priority");
            if(priority != null)
                playbackrequest.setPriority(RequestPriority.from_int(Integer.parseInt(priority)));
            String time = attributes.getValue("Time");
            if(time != null)
                playbackrequest.setTimeStamp(XMLConverter.getDate(time));
        }
        // This is not an else-if, but the names differ, so at most one of the two branches runs.
        if(name.equals("Result"))
        {
            if(member != null && (member instanceof PlaybackResult))
                m_Results.add(member);
            PlaybackResult playbackresult = (PlaybackResult)member;
            String instanceId = attributes.getValue("InstanceID");
            if(instanceId != null)
                playbackresult.setInstanceID(Integer.parseInt(instanceId));
            String resultCode = attributes.getValue("ResultCode");
            // ResultCode "5" gives 5 and "S_OK" gives 0 through the catch, while a missing
            // attribute leaves the default 0, the same as success.
            if(resultCode != null)
                try
                {
                    playbackresult.setResultCode(Integer.parseInt(resultCode));
                }
                catch(NumberFormatException numberformatexception)
                {
                    // Non-numeric codes such as "S_OK" stand for success
                    playbackresult.setResultCode(0);
                }
        }
        return member;
    }

    public void endElement(String name, Map map)
    {
    }

    public String getCommunicationAdapter()
    {
        return m_CommunicationAdapter;
    }

    int getLength()
    {
        // Counts requests only, and saveContents uses this same count to drive its loop.
        return m_Requests.size();
    }

    public String getLog()
    {
        return m_Log;
    }

    public String getReportAppServer()
    {
        return m_ReportAppServer;
    }

    public PlaybackRequest getRequest(int i)
    {
        // An index outside the list throws IndexOutOfBoundsException from ArrayList.
        return (PlaybackRequest)m_Requests.get(i);
    }

    public PlaybackResult getResult(int i)
    {
        return (PlaybackResult)m_Results.get(i);
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        // Unrecognised text elements are ignored, and a repeated element overwrites the earlier
        // value.
        if(name.equals("Log"))
            m_Log = value;
        else
        if(name.equals("ReportAppServer"))
            m_ReportAppServer = value;
        else
        if(name.equals("CommunicationAdapter"))
            m_CommunicationAdapter = value;
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // The root element name is fixed; the named form below uses the name the caller passes
        // instead.
        xmlwriter.writeStartElement("PriteRio.SCRPlaybackRequests", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.SCRPlaybackRequests");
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
        xmlwriter.writeTextElement("Log", m_Log, null);
        xmlwriter.writeTextElement("ReportAppServer", m_ReportAppServer, null);
        xmlwriter.writeTextElement("CommunicationAdapter", m_CommunicationAdapter, null);
        // Each request is written followed by the result at the same index; with fewer results
        // than requests, getResult throws IndexOutOfBoundsException. The root forms write the
        // "Request" and "Result" elements with the attributes that createMember reads back.
        int i = m_Requests.size();
        // Results beyond the number of requests are never written.
        for(int j = 0; j < i; j++)
        {
            getRequest(j).save(xmlwriter, xmlserializationcontext);
            getResult(j).save(xmlwriter, xmlserializationcontext);
        }

    }

    public void setCommunicationAdapter(String communicationAdapter)
    {
        m_CommunicationAdapter = communicationAdapter;
    }

    public void setLog(String log)
    {
        m_Log = log;
    }

    public void setReportAppServer(String reportAppServer)
    {
        m_ReportAppServer = reportAppServer;
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
