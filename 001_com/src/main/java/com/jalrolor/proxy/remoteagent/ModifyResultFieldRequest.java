/*
 * Carries a result-field change holding a new and an old request object. Both are typed as Object
 * but saved as IXMLSerializable. createMember stores a created child under ReqObject or
 * OldReqObject only when it is non-null, and readElement just defers to the base class.
 * saveContents writes the base members and then both objects.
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

public class ModifyResultFieldRequest
  extends RequestBase
{
  private Object reqObject = null;
  private Object oldReqObject = null;
  
  /**
   * A null result leaves an earlier value in place, so a missing child never clears a field.
   */
  public Object createMember(String memberName, Attributes a, XMLSerializationContext xmlSerializationCtx, Map orphanedRefs, boolean[] anyRemoved)
  {
    Object temp = ClassFactory.createObject(a, xmlSerializationCtx, anyRemoved);
    if (memberName.equals("ReqObject"))
    {
      if (temp != null) {
        this.reqObject = temp;
      }
    }
    else if ((memberName.equals("OldReqObject")) && 
      (temp != null)) {
      this.oldReqObject = temp;
    }
    return temp;
  }
  
  public void endElement(String memberName, Map orphanedRefs) {}
  
  /**
   * When absent, a plain Object placeholder is returned but not stored, so saveContents never
   * meets it.
   */
  public Object getOldReqObject()
  {
    if (this.oldReqObject == null) {
      return new Object();
    }
    return this.oldReqObject;
  }
  
  /**
   * Follows the same rule as getOldReqObject: while the field is unset, each call returns a fresh
   * Object, so absence shows as a value that is not IXMLSerializable.
   */
  public Object getReqObject()
  {
    if (this.reqObject == null) {
      return new Object();
    }
    return this.reqObject;
  }
  
  /**
   * Has no text members of its own, so only inherited ones are read.
   */
  public void readElement(String memberName, String readValue, Attributes attrs, Map nullObjectDetected)
  {
    super.readElement(memberName, readValue, attrs, nullObjectDetected);
  }
  
  public void save(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    Properties prop = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement("CrystalAnalysis.ModifyResultFieldRequest", prop);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement("CrystalAnalysis.ModifyResultFieldRequest");
  }
  
  public void save(XMLWriter writer, String memberName, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    writer.writeStartObjectElement(memberName, "2", this, xmlSerializationCtx);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement(memberName);
  }
  
  /**
   * Both fields are cast before writing, so any value passed to the setters must implement
   * IXMLSerializable or be null; otherwise saving throws ClassCastException.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    super.saveContents(writer, xmlSerializationCtx);
    writer.writeObjectElement((IXMLSerializable)this.reqObject, "ReqObject", xmlSerializationCtx);
    writer.writeObjectElement((IXMLSerializable)this.oldReqObject, "OldReqObject", xmlSerializationCtx);
  }
  
  public void setOldReqObject(Object oldReqObject)
  {
    this.oldReqObject = oldReqObject;
  }
  
  /**
   * Accepts any Object; the IXMLSerializable requirement is only checked when saving.
   */
  public void setReqObject(Object value)
  {
    this.reqObject = value;
  }
  
  public void startElement(String memberName, Map orphanedRefs, Attributes a) {}
}
