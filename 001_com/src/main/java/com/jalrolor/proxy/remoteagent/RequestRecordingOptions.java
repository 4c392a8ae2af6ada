package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Recording settings, exposed as public fields and serialized as four child elements. Their names
 * match readElement, so a save and reload restores every field.
 */
public class RequestRecordingOptions
  implements IXMLSerializable
{
  public boolean m_RecordRequests = false;
  /**
   * Defaults to an empty string rather than null, so saveContents always has text to write.
   */
  public String m_RecordRequestsOutputDir = "";
  public boolean m_RecordSecurityContext = false;
  public boolean m_RecordSucceededResultDetails = false;
  
  public RequestRecordingOptions() {}
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    return null;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    // Unrecognized element names are ignored, leaving every field at its current value.
    if (paramString1.equals("RecordRequests"))
    {
      m_RecordRequests = XMLConverter.getBooleanValue(paramString2);
    }
    else if (paramString1.equals("RecordRequestsOutputDir"))
    {
      // Stored exactly as read; no path check or normalization happens here.
      m_RecordRequestsOutputDir = paramString2;
    }
    else if (paramString1.equals("RecordSecurityContext"))
    {
      m_RecordSecurityContext = XMLConverter.getBooleanValue(paramString2);
    }
    else if (paramString1.equals("RecordSucceededResultDetails"))
    {
      m_RecordSucceededResultDetails = XMLConverter.getBooleanValue(paramString2);
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    // The header attributes are derived from this class's name, so renaming or moving the class
    // changes the saved output.
    paramXMLWriter.writeStartElement("PriteRio.RequestRecordingOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement("PriteRio.RequestRecordingOptions");
  }
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    // Used when the object is nested inside another one; the caller's element name replaces the
    // fixed root name.
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    
    paramXMLWriter.writeEndElement(paramString);
  }
  
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeBooleanElement("RecordRequests", m_RecordRequests, null);
    paramXMLWriter.writeTextElement("RecordRequestsOutputDir", m_RecordRequestsOutputDir, null);
    paramXMLWriter.writeBooleanElement("RecordSecurityContext", m_RecordSecurityContext, null);
    paramXMLWriter.writeBooleanElement("RecordSucceededResultDetails", m_RecordSucceededResultDetails, null);
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
