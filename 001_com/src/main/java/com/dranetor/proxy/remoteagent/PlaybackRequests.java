package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * The root class for an XML-serializable SCR request log file. This is the
 * main class that is used to build the object tree from a saved log file, then 
 * the objects that it contains are used to call on the SCR to replay the logged 
 * requests.
 */
public class PlaybackRequests implements IXMLSerializable
{
    /**
     * Each field stays null until a matching element is read or its setter is called, and
     * saveContents passes the null value straight to the writer.
     */
    private String m_log = null;
    private String m_reportAppServer = null;
    private String m_communicationAdapter = null;
    /**
     * Requests and results are kept in parallel lists: index i of one belongs with index i of the
     * other, and saveContents and playback both rely on that pairing.
     */
    private ArrayList m_requestList = new ArrayList();
    private ArrayList m_resultList = new ArrayList();

    /**
     * During parsing, this method if responsible for creating the member objects
     * that will be added to the object tree
     * @param elementName - The name of the element in the XML document being read
     * @param attributes - A collection of attributes associated with the given
     * element
     * @param context - The IXMLSerializable's XMLSerializationContext 
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     * @param isByRef - If true, the requested XML Element is a reference to 
     * another XML Element
     * @return A reference to the Object that was added to the object tree
     */
    @Override
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context,
            Map errorTable, boolean[] isByRef)
    {
        // The member is built from the element's attributes before the name is checked, so every
        // child element gets an object, whatever its name.
        Object member = ClassFactory.createObject(attributes, context, isByRef);
        if (elementName.equals("Request"))
        {
            // The instanceof check already rejects null, so a null member or one of the wrong type
            // is simply not recorded.
            if (member != null && member instanceof PlaybackRequest)
                m_requestList.add(member);
            
            // The cast and the setters run even when the member was not added, so a
            // non-PlaybackRequest member throws ClassCastException and a null member throws
            // NullPointerException.
            PlaybackRequest request = (PlaybackRequest)member;
            // Each numeric attribute is optional and is applied only when present; a present but
            // non-numeric value throws NumberFormatException out of this method.
            String attr = attributes.getValue("InstanceID");
            if (attr != null )
                request.setInstanceID( Integer.parseInt(attr) );
            // AgentID is copied unconditionally, so a missing attribute sets the agent ID to null.
            request.setAgentId( attributes.getValue("AgentID") );
            attr = attributes.getValue("RequestID");
            if (attr != null )
                request.setRequestId( Integer.parseInt(attr) );
            attr = attributes.getValue("Options");
            if (attr != null )
                request.setOptions(Integer.parseInt(attr));
            attr = attributes.getValue("Priority");
            if (attr != null )
                request.setPriority( RequestPriority.fromLevel( Integer.parseInt(attr) ) );
            attr = attributes.getValue("Time");
            if (attr != null )
                request.setTime( XMLConverter.getDate(attr) );
        }
        
        // This is a separate if rather than an else, but an element name cannot equal both
        // strings, so at most one branch runs.
        if (elementName.equals("Result"))
        {
            if (member != null && member instanceof PlaybackResult)
                m_resultList.add(member);
            
            // As with requests, the cast and setters run even when the member was not added to the
            // list.
            PlaybackResult result = (PlaybackResult) member;            
            String attr = attributes.getValue("InstanceID");
            if (attr != null )
                result.setInstanceId( Integer.parseInt(attr) );
            attr = attributes.getValue("ResultCode");
            if (attr != null )
            {
                // Only ResultCode tolerates non-numeric text; the save methods write zero as
                // "S_OK", and this maps it back to 0.
                try
                {
                    result.setResultCode( Integer.parseInt(attr) );
                }
                catch( NumberFormatException ex )
                {
                    // a non-numeric code such as "S_OK" means success
                    result.setResultCode(0);
                }
            }
        }

        return member;
    }

    /**
     * Called when the end of an element is encountered.
     * @param elementName The name of the element in the XML document being read
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     */
    @Override
    public void endElement(String elementName, Map errorTable)
    {
        // do nothing
    }

    /**
     * @return A String reference to the current communication adapter
     */
    public String getCommunicationAdapter()
    {
        return m_communicationAdapter;
    }

    /**
     * @return An int reference to the current number of requests
     */
    int getRequestCount()
    {
        // The count comes from requests alone, and callers index results with the same count.
        return m_requestList.size();
    }

    /**
     * @return A String reference to the current log destination
     */
    public String getLog()
    {
        return m_log;
    }

    /**
     * @return A String reference to the current report application server name
     */
    public String getReportAppServer()
    {
        return m_reportAppServer;
    }

    /**
     * 
     * @param index - The List index that indicates the request that is to be 
     * obtained
     * @return A reference to the PlaybackRequest found at the given List index
     */
    public PlaybackRequest getRequest(int index)
    {
        return (PlaybackRequest)m_requestList.get(index);
    }

    /**
     * 
     * @param index - The List index that indicates the result that is to be obtained
     * @return A reference to the PlaybackResult found at the given List index
     */
    public PlaybackResult getResult(int index)
    {
        return (PlaybackResult)m_resultList.get(index);
    }

    /**
     * This method is responsible for assigning parsed data to the specific 
     * IXMLSerializable objects
     * @param elementName The name of the element in the XML document being read
     * @param value The parsed data that was located between the given element's tags
     * @param attributes A collection of attributes associated with the given element
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     */
    @Override
    public void readElement(String elementName, String value, Attributes attributes, Map errorTable)
    {
        // Only these three text elements are kept; any other text element is ignored.
        if (elementName.equals("Log"))
        {
            m_log = value;
        }
        else if( elementName.equals("ReportAppServer") )
            m_reportAppServer = value;
        else if( elementName.equals("CommunicationAdapter")  )
            m_communicationAdapter = value;
    }

    /**
     * Serialize this object's XML representation to an XMLWriter's Stream
     * @param xmlWriter The XMLWriter that is used to write an XML 
     * representation of this object to the OutputStream
     * @param context A reference to the XMLSerializationContext class. This is
     * given to the XMLWriter's writer() method to provide an XMLSerializationOptionSet
     * during the serialization process
     * @throws IOException If an exception occurred while serializing the object
     */
    @Override
    public void save(XMLWriter xmlWriter, XMLSerializationContext context)
            throws java.io.IOException
    {
        // The header attributes are derived from this class's XML name, while the root element
        // name is fixed.
        String className = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties props = XMLSerializationHelper.getHeaderAttributes(className);
        xmlWriter.writeStartElement("PriteRio.SCRPlaybackRequests", props);        
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.SCRPlaybackRequests");
    }

    /**
     * Serialize this object's XML representation to an XMLWriter
     * @param xmlWriter The XMLWriter that is used to write an XML representation 
     * of this object to the OutputStream. This is given to the XMLWriter's writer() 
     * method to provide an XMLSerializationOptionSet during the serialization process
     * @param elementName A string that describes the root element of this object's XML
     * representation
     * @param context
     * @throws IOException If an exception occurred during the write
     */
    @Override
    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context)
         throws java.io.IOException
    {
        // The literal "2" is passed through unchanged, as in the other request classes here.
        xmlWriter.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(elementName);
    }

    /**
     * Saves this object's contents to/via the given XMLWriter
     * @param xmlWriter The XMLWriter that is used to write an XML representation 
     * of this object to the OutputStream. This is given to the XMLWriter's writer() 
     * method to provide an XMLSerializationOptionSet during the serialization process
     * @param context A reference to the XMLSerializationContext class. This is
     * given to the XMLWriter's writer() method to provide an XMLSerializationOptionSet
     * during the serialization process.
     * @throws java.io.IOException If an exception occurred during the write
     */
    @Override
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
            throws java.io.IOException
    {
        // These text elements are written before the request and result pairs so that the header
        // fields come first in the output.
        xmlWriter.writeTextElement("Log", m_log, null);
        xmlWriter.writeTextElement("ReportAppServer", m_reportAppServer, null);
        xmlWriter.writeTextElement("CommunicationAdapter", m_communicationAdapter, null);
        
        // Results are read by request index, so there must be at least as many results as
        // requests; a shorter result list throws IndexOutOfBoundsException here.
        int requestCount = m_requestList.size();
        for (int i = 0; i < requestCount; i++)
        {
            // Each request is written directly before its result, keeping the request-then-result
            // pairing that the recording format uses; the root forms write the "Request" and
            // "Result" elements with the attributes that createMember reads back.
            getRequest(i).save(xmlWriter, context);
            getResult(i).save(xmlWriter, context);
        }
    }

    /**
     * @param communicationAdapter - A String reference to the new communication adapter
     */
    public void setCommunicationAdapter(String communicationAdapter)
    {
        m_communicationAdapter = communicationAdapter;
    }

    /**
     * @param log - A String reference to the new log destination
     */
    public void setLog(String log)
    {
        m_log = log;
    }

    /**
     * @param reportAppServer - A String reference to the new report application server name
     */
    public void setReportAppServer(String reportAppServer)
    {
        m_reportAppServer = reportAppServer;
    }

    /**
     * Called when the start of an element is encountered.
     * @param elementName The name of the element in the XML document being read
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     * @param attributes A collection of attributes associated with the given element
     */
    @Override
    public void startElement(String elementName, Map errorTable, Attributes attributes)
    {
        // do nothing
    }
}
