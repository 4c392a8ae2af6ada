/*
 * Holds four request-recording settings and moves them to and from XML through the
 * IXMLSerializable callbacks. Reading assigns a field for each matching child tag in readElement;
 * writing emits the same four tags in a fixed order from saveContents, which save wraps either in
 * the fixed root tag or in a tag the caller names. The settings are plain public fields that
 * callers read and set directly.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RequestRecordingOptions implements IXMLSerializable
{
    public RequestRecordingOptions()
    {

    }

    /**
     * No child element maps to a nested object, so nothing is created and null is returned.
     */
    @Override
    public Object createMember(String tag, Attributes attrs, XMLSerializationContext serializationContext, Map properties, boolean[] doneHook)
    {
        return null;
    }

    @Override
    public void endElement(String tag, Map properties)
    {

    }

    @Override
    public void readElement(String tag, String text, Attributes attrs, Map properties)
    {

        // Tags other than the four known ones are ignored and leave every field unchanged; the
        // three flags are parsed with XMLConverter.getBooleanValue, and the output directory is
        // kept as raw text.
        if (tag.equals(RecordRequests))
            m_RecordRequests = XMLConverter.getBooleanValue(text);
        else if (tag.equals(RecordRequestsOutputDir))
            m_RecordRequestsOutputDir = text;
        else if (tag.equals(RecordSecurityContext))
            m_RecordSecurityContext = XMLConverter.getBooleanValue(text);
        else if (tag.equals(RecordSucceededResultDetails))
            m_RecordSucceededResultDetails = XMLConverter.getBooleanValue(text);

    }

    @Override
    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Root form: the header attributes come from this object's runtime class name, so a
        // subclass writes its own name under the same tag.
        xmlWriter.writeStartElement(c_xmlTag,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter,context); 
        xmlWriter.writeEndElement(c_xmlTag);
        
    }

    @Override
    public void save(XMLWriter xmlWriter, String tag, XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartObjectElement(tag,"2",this,context);   
        saveContents(xmlWriter,context);
        xmlWriter.writeEndElement(tag);
        
    }

    @Override
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Writes exactly the tags readElement matches, so a saved object reads back into the same
        // four fields.
        xmlWriter.writeBooleanElement(RecordRequests, m_RecordRequests, null);
        xmlWriter.writeTextElement(RecordRequestsOutputDir, m_RecordRequestsOutputDir, null);
        xmlWriter.writeBooleanElement(RecordSecurityContext, m_RecordSecurityContext, null);
        xmlWriter.writeBooleanElement(RecordSucceededResultDetails, m_RecordSucceededResultDetails, null);
       
    }

    @Override
    public void startElement(String tag, Map properties, Attributes attrs)
    {

    }

    public boolean m_RecordRequests = false;
    /**
     * Starts as the empty string, not null.
     */
    public String m_RecordRequestsOutputDir = "";
    public boolean m_RecordSecurityContext = false;
    public boolean m_RecordSucceededResultDetails = false;

    private static final String c_xmlTag = "PriteRio.RequestRecordingOptions";

    private static final String RecordRequests  = "RecordRequests";
    private static final String RecordRequestsOutputDir = "RecordRequestsOutputDir";
    private static final String RecordSecurityContext = "RecordSecurityContext";
    private static final String RecordSucceededResultDetails = "RecordSucceededResultDetails";

    
}
