/*
 * Records one agent request with its routing data so it can be written out and read back as XML.
 * save puts the scalar values on a Request element as attributes, and saveContents writes the
 * security context and the wrapped RequestBase as children. When reading, createMember recognizes
 * those children by element name, using the same names the request classes and the security
 * context are written under. The scalar values are set only through the package-private setters.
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
  private int instanceID = 0;
  private String agentID = null;
  private int requestID = 0;
  private int options = 0;
  private RequestPriority priority = null;
  private ISecurityContext securityContext = null;
  private RequestBase request = null;
  /**
   * Has no initializer, so it stays null until setTime is called; the setter keeps the given Date
   * reference.
   */
  private Date time;
  
  public PlaybackRequest() {}
  
  /**
   * The security-context name is tested first. Any other name that starts with CrystalAnalysis.
   * and ends with Request, such as CrystalAnalysis.ModifyFilterRequest, is taken as the wrapped
   * request and must be a RequestBase. A null result never overwrites a field.
   */
  public Object createMember(String memberName, Attributes a, XMLSerializationContext xmlSerializationCtx, Map orphanedRefs, boolean[] anyRemoved)
  {
    Object temp = ClassFactory.createObject(a, xmlSerializationCtx, anyRemoved);
    if (memberName.equals("CrystalAnalysis.SecurityContext"))
    {
      if (temp != null) {
        this.securityContext = ((ISecurityContext)temp);
      }
    }
    else if ((memberName.startsWith("CrystalAnalysis.")) && 
      (memberName.endsWith("Request")) && (temp != null)) {
      this.request = ((RequestBase)temp);
    }
    return temp;
  }
  
  public void endElement(String memberName, Map orphanedRefs) {}
  
  String getAgentID()
  {
    return this.agentID;
  }
  
  public int getInstanceID()
  {
    return this.instanceID;
  }
  
  int getOptions()
  {
    return this.options;
  }
  
  RequestPriority getPriority()
  {
    return this.priority;
  }
  
  RequestBase getRequest()
  {
    return this.request;
  }
  
  int getRequestID()
  {
    return this.requestID;
  }
  
  ISecurityContext getSecurityContext()
  {
    return this.securityContext;
  }
  
  Date getTime()
  {
    return this.time;
  }
  
  /**
   * Ignores all text. Since startElement is also empty, this class does not read back the
   * attributes that save writes.
   */
  public void readElement(String memberName, String readValue, Attributes attrs, Map nullObjectDetected) {}
  
  /**
   * InstanceID, RequestID and Options are always written, zeros included. AgentID, Priority and
   * Time are written only when set, with the priority as its numeric value.
   */
  public void save(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    Properties prop = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    prop.setProperty("InstanceID", String.valueOf(this.instanceID));
    prop.setProperty("RequestID", String.valueOf(this.requestID));
    prop.setProperty("Options", String.valueOf(this.options));
    if (this.agentID != null) {
      prop.setProperty("AgentID", this.agentID);
    }
    if (this.priority != null) {
      prop.setProperty("Priority", String.valueOf(this.priority.getValue()));
    }
    if (this.time != null) {
      prop.setProperty("Time", XMLConverter.getDateString(this.time));
    }
    writer.writeStartElement("Request", prop);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement("Request");
  }
  
  /**
   * The member form writes no header attributes, only the children.
   */
  public void save(XMLWriter writer, String memberName, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    writer.writeStartObjectElement(memberName, "2", this, xmlSerializationCtx);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement(memberName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    // The member name matches the one createMember looks for. A security context that does not
    // implement IXMLSerializable throws ClassCastException here.
    if (this.securityContext != null) {
      ((IXMLSerializable)this.securityContext).save(writer, "CrystalAnalysis.SecurityContext", xmlSerializationCtx);
    }
    if (this.request != null) {
      // Uses the request's top-level save, which writes a CrystalAnalysis.…Request root element;
      // createMember's prefix and suffix test picks that element up.
      this.request.save(writer, xmlSerializationCtx);
    }
  }
  
  void setAgentID(String value)
  {
    this.agentID = value;
  }
  
  void setInstanceID(int value)
  {
    this.instanceID = value;
  }
  
  void setOptions(int value)
  {
    this.options = value;
  }
  
  void setPriority(RequestPriority value)
  {
    this.priority = value;
  }
  
  void setRequest(RequestBase value)
  {
    this.request = value;
  }
  
  void setRequestID(int value)
  {
    this.requestID = value;
  }
  
  void setSecurityContext(ISecurityContext value)
  {
    this.securityContext = value;
  }
  
  void setTime(Date value)
  {
    this.time = value;
  }
  
  public void startElement(String memberName, Map orphanedRefs, Attributes a) {}
}
