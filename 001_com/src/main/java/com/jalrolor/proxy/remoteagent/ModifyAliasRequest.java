/*
 * Carries an alias change request on top of RequestBase: an embedded XML-serializable object plus
 * old and new alias strings. When reading, createMember builds nested objects and readElement
 * takes text members after the base class has seen them. When writing, either save method wraps
 * saveContents, which writes the base members first and then ReqObject, NewAlias and OldAlias.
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

public class ModifyAliasRequest
  extends RequestBase
{
  private IXMLSerializable reqObject = null;
  private String newAlias = null;
  private String oldAlias = null;
  
  /**
   * Every nested element is built through ClassFactory and returned, but only the one named
   * ReqObject is kept.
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
   * Replaces null with an empty string and stores it, so once this has been called the field is no
   * longer null.
   */
  public String getNewAlias()
  {
    if (this.newAlias == null) {
      this.newAlias = "";
    }
    return this.newAlias;
  }
  
  public String getOldAlias()
  {
    if (this.oldAlias == null) {
      this.oldAlias = "";
    }
    return this.oldAlias;
  }
  
  public IXMLSerializable getReqObject()
  {
    return this.reqObject;
  }
  
  /**
   * Base members are read first; names not matched here are ignored.
   */
  public void readElement(String memberName, String readValue, Attributes attrs, Map nullObjectDetected)
  {
    super.readElement(memberName, readValue, attrs, nullObjectDetected);
    if (memberName.equals("NewAlias")) {
      this.newAlias = readValue;
    } else if (memberName.equals("OldAlias")) {
      this.oldAlias = readValue;
    }
  }
  
  /**
   * Writes a top-level element with header attributes derived from the class name.
   */
  public void save(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    Properties prop = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement("CrystalAnalysis.ModifyAliasRequest", prop);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement("CrystalAnalysis.ModifyAliasRequest");
  }
  
  /**
   * Writes this request under the given member name instead of the fixed root name.
   */
  public void save(XMLWriter writer, String memberName, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    writer.writeStartObjectElement(memberName, "2", this, xmlSerializationCtx);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement(memberName);
  }
  
  /**
   * Fields are written directly, so an alias that was never read through its getter reaches
   * writeTextElement as null.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    super.saveContents(writer, xmlSerializationCtx);
    writer.writeObjectElement(this.reqObject, "ReqObject", xmlSerializationCtx);
    writer.writeTextElement("NewAlias", this.newAlias, null);
    writer.writeTextElement("OldAlias", this.oldAlias, null);
  }
  
  public void setNewAlias(String value)
  {
    this.newAlias = value;
  }
  
  public void setOldAlias(String value)
  {
    this.oldAlias = value;
  }
  
  public void setReqObject(IXMLSerializable value)
  {
    this.reqObject = value;
  }
}
