/*
 * Holds a parsed playback file: three text settings plus two parallel lists, one of recorded
 * requests and one of their results. An XML load fills it, and the save methods write it back out.
 * During loading the serializer calls readElement for simple text children and createMember for
 * child objects. createMember builds each object through ClassFactory and copies its identifying
 * attributes onto it. Requests and results are matched only by position, so result i is taken to
 * answer request i, both here and during replay.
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

public class PlaybackRequests implements IXMLSerializable {
    private String log = null;

    private String reportAppServer = null;

    private String communicationAdapter = null;

    /**
     * Recorded requests in file order; index i pairs with index i of results.
     */
    private ArrayList requests = new ArrayList();

    /**
     * Results in file order; saveContents reads one result per request, so it throws
     * IndexOutOfBoundsException if this list is shorter than requests.
     */
    private ArrayList results = new ArrayList();

    /**
     * @return Returns the communicationAdapter.
     */
    public String getCommunicationAdapter() {
        return this.communicationAdapter;
    }

    /**
     * Package-private; replay uses it to bound its loop over getRequest and getResult.
     */
    int getRequestCount() {
        return this.requests.size();
    }

    /**
     * @return Returns the log.
     */
    public String getLog() {
        return this.log;
    }

    /**
     * @return Returns the reportAppServer.
     */
    public String getReportAppServer() {
        return this.reportAppServer;
    }

    /**
     * Casts the stored element; the index must be below getRequestCount or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public PlaybackRequest getRequest(int index) {
        return (PlaybackRequest)this.requests.get(index);
    }

    public PlaybackResult getResult(int index) {
        return (PlaybackResult)this.results.get(index);
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String localName, String value, Attributes attributes, Map context) {
        // Only these three names are recognized; the text of any other element is dropped without
        // error.
        if (localName.equals("Log")) {
            this.log = value;
        } else if (localName.equals("ReportAppServer")) {
            this.reportAppServer = value;
        } else if (localName.equals("CommunicationAdapter")) {
            this.communicationAdapter = value;
        }
    }

    public void endElement(String localName, Map context) {
    }

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map currentObject, boolean[] canAddMember) {
        // ClassFactory picks the class from the element's attributes, which for Request and Result
        // include the xsi:type added by PlaybackSAXParserHandler.
        Object ret = ClassFactory.createObject(attributes, context, canAddMember);

        // Attributes are applied after the object is created; a missing numeric attribute leaves
        // the value unchanged, while non-numeric InstanceID, RequestID, Options or Priority text
        // fails the load with NumberFormatException.
        if (localName.equals("Request")) {
            if (ret != null && ret instanceof PlaybackRequest) {
                this.requests.add(ret);
            }
            PlaybackRequest req = (PlaybackRequest)ret;
            String instanceId = attributes.getValue("InstanceID");
            if (instanceId != null) {
                req.setInstanceID(Integer.parseInt(instanceId));
            }
            // Unlike the numeric attributes, AgentID is passed on even when absent, so the request
            // then receives null.
            req.setAgentID(attributes.getValue("AgentID"));

            String requestId = attributes.getValue("RequestID");
            if (requestId != null) {
                req.setRequestID(Integer.parseInt(requestId));
            }

            String options = attributes.getValue("Options");
            if (options != null) {
                req.setOptions(Integer.parseInt(options));
            }
            String priority = attributes.getValue("Priority");
            if (priority != null) {
                // The stored integer is converted back to a RequestPriority; writeRequest records
                // it with getPriority().getValue().
                req.setPriority(RequestPriority.fromValue(Integer.parseInt(priority)));
            }

            String time = attributes.getValue("Time");
            if (time != null) {
                // Parsed by XMLConverter.getDate; writeRequest produces this text with
                // XMLConverter.getDateString.
                req.setTime(XMLConverter.getDate(time));
            }
        }

        // Only InstanceID and ResultCode are read here; the ResultInfo body is attached later
        // through PlaybackResult.createMember.
        if (localName.equals("Result")) {
            if (ret != null && ret instanceof PlaybackResult) {
                this.results.add(ret);
            }
            PlaybackResult result = (PlaybackResult)ret;
            String instanceId = attributes.getValue("InstanceID");
            if (instanceId != null) {
                result.setInstanceID(Integer.parseInt(instanceId));
            }
            String code = attributes.getValue("ResultCode");
            if (code != null) {
                try {
                    result.setResultCode(Integer.parseInt(code));
                } catch (NumberFormatException e) {
                    // non-numeric codes such as "S_OK" mean success
                    result.setResultCode(0);
                }
            }
        }

        // The created object is returned whether or not it was stored in one of the lists.
        return ret;
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String localName, Map context, Attributes attributes) {
    }

    /**
     * @param communicationAdapter The communicationAdapter to set.
     */
    public void setCommunicationAdapter(String communicationAdapter) {
        this.communicationAdapter = communicationAdapter;
    }

    /**
     * @param log The log to set.
     */
    public void setLog(String log) {
        this.log = log;
    }

    /**
     * @param reportAppServer The reportAppServer to set.
     */
    public void setReportAppServer(String reportAppServer) {
        this.reportAppServer = reportAppServer;
    }

    /**
     * Standalone form: the root tag name is fixed, and the header attributes come from the class
     * name mapped to its XML name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.SCRPlaybackRequests", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.SCRPlaybackRequests");
    }

    /**
     * Nested form, used when this object is written as a member under a name chosen by the caller.
     */
    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(localName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("Log", this.log, null);
        writer.writeTextElement("ReportAppServer", this.reportAppServer, null);
        writer.writeTextElement("CommunicationAdapter", this.communicationAdapter, null);

        // Bounded by the request count, and every request is followed by the result with the same
        // index. This gives the interleaved Request/Result layout that a recording has; the root
        // forms write the "Request" and "Result" elements with the attributes that createMember
        // reads back.
        int max = this.requests.size();
        for (int i = 0; i < max; i++) {
            PlaybackRequest request = getRequest(i);
            request.save(writer, context);
            PlaybackResult result = getResult(i);
            result.save(writer, context);
        }
    }
}
