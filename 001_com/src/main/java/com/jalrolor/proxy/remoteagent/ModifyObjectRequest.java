/*
 * Carries an object change on top of RequestBase: an embedded XML-serializable object and an
 * object name. On reading, createMember builds nested children and readElement takes the
 * ObjectName text after the base class. On writing, either save form goes through saveContents,
 * which writes the base members, then ReqObject, then ObjectName.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ModifyObjectRequest
  extends RequestBase
{
  private IXMLSerializable reqObject = null;
  private String objectName = null;
  
  /**
   * Each nested element is created and returned, but only the one named ReqObject is stored. A
   * null result overwrites any earlier value.
   */
  public Object createMember(String memberName, Attributes a, XMLSerializationContext xmlSerializationCtx, Map orphanedRefs, boolean[] anyRemoved)
  {
    Object temp = ClassFactory.createObject(a, xmlSerializationCtx, anyRemoved);
    if (memberName.equals("ReqObject")) {
      this.reqObject = ((IXMLSerializable)temp);
    }
    return temp;
  }
  
  /**
   * Stores an empty string on the first call when the field is null, so the field is non-null
   * afterwards.
   */
  public String getObjectName()
  {
    if (this.objectName == null) {
      this.objectName = "";
    }
    return this.objectName;
  }
  
  public IXMLSerializable getReqObject()
  {
    return this.reqObject;
  }
  
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    super.readElement(name, value, attributes, map);
    if (name.equals("ObjectName")) {
      this.objectName = value;
    }
  }
  
  /**
   * Top-level form, with a fixed root element and header attributes taken from the class name.
   */
  public void save(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    Properties prop = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement("CrystalAnalysis.ModifyObjectRequest", prop);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement("CrystalAnalysis.ModifyObjectRequest");
  }
  
  public void save(XMLWriter writer, String memberName, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    writer.writeStartObjectElement(memberName, "2", this, xmlSerializationCtx);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement(memberName);
  }
  
  /**
   * ObjectName is written from the field, so it is null here unless it was set or fetched through
   * getObjectName.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    super.saveContents(writer, xmlSerializationCtx);
    writer.writeObjectElement(this.reqObject, "ReqObject", xmlSerializationCtx);
    writer.writeTextElement("ObjectName", this.objectName, null);
  }
  
  public void setObjectName(String value)
  {
    this.objectName = value;
  }
  
  public void setReqObject(IXMLSerializable value)
  {
    this.reqObject = value;
  }
}
