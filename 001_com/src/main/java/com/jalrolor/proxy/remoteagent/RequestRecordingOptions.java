/*
 * Holds four public settings for recording requests and converts them to and from XML. readElement
 * sets one field for each known element name and ignores the rest. saveContents writes all four in
 * a fixed order. The two save overloads differ only in the wrapping element: a fixed root element
 * with header attributes built from the class name, or an object element under a name the caller
 * supplies.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RequestRecordingOptions
  implements IXMLSerializable
{
  public boolean m_RecordRequests = false;
  /**
   * Starts as an empty string; readElement replaces it with the element text exactly as given,
   * with no path checks.
   */
  public String m_RecordRequestsOutputDir = "";
  public boolean m_RecordSecurityContext = false;
  public boolean m_RecordSucceededResultDetails = false;
  
  public RequestRecordingOptions() {}
  
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef)
  {
    return null;
  }
  
  public void endElement(String elementName, Map properties) {}
  
  /**
   * These names must match the ones written in saveContents, or a saved setting reads back as the
   * default on a new instance. Any other element name is ignored.
   */
  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    if (elementName.equals("RecordRequests"))
    {
      m_RecordRequests = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("RecordRequestsOutputDir"))
    {
      m_RecordRequestsOutputDir = value;
    }
    else if (elementName.equals("RecordSecurityContext"))
    {
      m_RecordSecurityContext = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("RecordSucceededResultDetails"))
    {
      m_RecordSucceededResultDetails = XMLConverter.getBooleanValue(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.RequestRecordingOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    
    writer.writeEndElement("PriteRio.RequestRecordingOptions");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    
    saveContents(writer, context);
    
    writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Every field is written on every save, including false and empty values, so a read restores
    // all four.
    writer.writeBooleanElement("RecordRequests", m_RecordRequests, null);
    writer.writeTextElement("RecordRequestsOutputDir", m_RecordRequestsOutputDir, null);
    writer.writeBooleanElement("RecordSecurityContext", m_RecordSecurityContext, null);
    writer.writeBooleanElement("RecordSucceededResultDetails", m_RecordSucceededResultDetails, null);
  }
  
  public void startElement(String elementName, Map properties, Attributes attributes) {}
}
