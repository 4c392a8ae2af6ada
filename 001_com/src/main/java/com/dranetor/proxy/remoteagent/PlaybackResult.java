package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * As part of the SCR request recording, this class holds a result entry.
 */
public class PlaybackResult implements IXMLSerializable
{
    /**
     * The instance ID matches the request it answers; RecordingUtil gives a request and the result
     * that follows it the same ID.
     */
    private int m_instanceId = 0;
    /**
     * A code of 0 is written out as "S_OK" and read back as 0.
     */
    private int m_resultCode = 0;
    /**
     * This stays null when the result was recorded without its ResultInfo body, and saveContents
     * then writes nothing.
     */
    private ResultInfo m_resultInfo = null;

    /**
     * During parsing, this method if responsible for creating the member objects
     * that will be added to the object tree
     * @param elementName - The name of the element in the XML document being read
     * @param attributes - A collection of attributes associated with the given 
     * element
     * @param context - The IXMLSerializable's XMLSerializationContext 
     * @param errorTable - A table that maps element names to the corresponding 
     * exceptions that occurred while parsing them
     * @param isByRef - If true, the requested XML Element is a reference to 
     * another XML Element
     * @return A reference to the Object that was added to the object tree
     */
    @Override
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context,
            Map errorTable, boolean[] isByRef)
    {
        Object member = ClassFactory.createObject(attributes, context, isByRef);
        // The check is a prefix match, so any element name that starts with this string is
        // accepted, as is the plain "ResultInfo" written by saveContents; a null member leaves
        // the current value unchanged.
        if ((elementName.startsWith("CrystalAnalysis.ResultInfo") || elementName.equals("ResultInfo")) && member != null)
        {
            // A second matching element replaces the first; only the last one read is kept.
            m_resultInfo = (ResultInfo) member;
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
     * @return An int reference to the current instance ID
     */
    public int getInstanceID()
    {
    	return m_instanceId;
    }

    /**
     * @return An int reference to the current result code
     */
    int getResultCode()
    {
        return m_resultCode;
    }

    /**
     * @return A reference to the current ResultInfo object
     */
    ResultInfo getResultInfo()
    {
        // This is null when the result was recorded without its body; playback then keeps the
        // recorded agent ID.
        return m_resultInfo;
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
        // Reading accepts either form: PlaybackRequests parses InstanceID and ResultCode from the
        // element attributes.
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties props = XMLSerializationHelper.getHeaderAttributes(className);
        props.setProperty("InstanceID", String.valueOf(m_instanceId));
        // Zero is written as "S_OK" rather than "0"; the reader maps non-numeric text back to 0,
        // so the round trip holds.
        props.setProperty("ResultCode", m_resultCode == 0? "S_OK" : String.valueOf(m_resultCode));

        // The element name is fixed as "Result", which differs from the class's XML name used for
        // the header attributes.
        xmlWriter.writeStartElement("Result", props);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("Result");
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
        // In this path only the contents are written, not the InstanceID and ResultCode attributes
        // that the single-argument save adds.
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
        // When no ResultInfo is held, the element is written with no body.
        if (m_resultInfo != null)
            m_resultInfo.save(xmlWriter, "ResultInfo", context);
    }

    /**
     * @param id - The int reference that will become the new instance ID
     */
    void setInstanceId(int id)
    {
        m_instanceId = id;
    }    

    /**
     * @param resultCode - The int reference that will become the new result code
     */
    void setResultCode(int resultCode)
    {
        m_resultCode = resultCode;
    }

    /**
     * @param resultInfo - The new ResultInfo object
     */
    void setResultInfo(ResultInfo resultInfo)
    {
        m_resultInfo = resultInfo;
    }

    /**
     * Called when the start of an element is encountered.
     * @param elementName The name of the element in the XML document being read
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     * @param attributes A collection of attributes associated with the given 
     * element
     */
    @Override
    public void startElement(String elementName, Map errorTable, Attributes attributes)
    {
    	// do nothing
    }
}
