/*
 * Carries a filter change on top of RequestBase: the filter text and a flag for whether to append.
 * It has no nested objects, so createMember returns null and the start and end callbacks do
 * nothing. readElement fills the two fields from text, and saveContents writes the base members,
 * then FilterText, then Append.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ModifyFilterRequest
  extends RequestBase
{
  private String filterText = null;
  private boolean append = false;
  
  /**
   * Returning null creates no child objects, so nested elements are not kept.
   */
  public Object createMember(String memberName, Attributes a, XMLSerializationContext xmlSerializationCtx, Map orphanedRefs, boolean[] anyRemoved)
  {
    return null;
  }
  
  public void endElement(String memberName, Map orphanedRefs) {}
  
  public boolean getAppend()
  {
    return this.append;
  }
  
  /**
   * Replaces null with an empty string and stores it. saveContents reads the field directly, so a
   * value never fetched through this getter may be saved as null.
   */
  public String getFilterText()
  {
    if (this.filterText == null) {
      this.filterText = "";
    }
    return this.filterText;
  }
  
  /**
   * The base class reads first; the Append text is parsed by XMLConverter.getBooleanValue.
   */
  public void readElement(String memberName, String readValue, Attributes attrs, Map nullObjectDetected)
  {
    super.readElement(memberName, readValue, attrs, nullObjectDetected);
    if (memberName.equals("FilterText")) {
      this.filterText = readValue;
    } else if (memberName.equals("Append")) {
      this.append = XMLConverter.getBooleanValue(readValue);
    }
  }
  
  /**
   * Top-level form: a fixed root element with header attributes derived from the class name.
   */
  public void save(XMLWriter writer, XMLSerializationContext xmlSerializationCtx)
    throws IOException
  {
    Properties prop = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement("CrystalAnalysis.ModifyFilterRequest", prop);
    saveContents(writer, xmlSerializationCtx);
    writer.writeEndElement("CrystalAnalysis.ModifyFilterRequest");
  }
  
  /**
   * Nested form: the same contents written under the caller's member name.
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
    super.saveContents(writer, xmlSerializationCtx);
    writer.writeTextElement("FilterText", this.filterText, null);
    writer.writeBooleanElement("Append", this.append, null);
  }
  
  public void setAppend(boolean value)
  {
    this.append = value;
  }
  
  public void setFilterText(String value)
  {
    this.filterText = value;
  }
  
  public void startElement(String memberName, Map orphanedRefs, Attributes a) {}
}
