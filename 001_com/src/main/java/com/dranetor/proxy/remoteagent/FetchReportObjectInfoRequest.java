/*
 * Adds one object name to whatever RequestBase already carries, and moves it to and from XML.
 * readElement lets the base class read each element first, then keeps the text of "ObjectName".
 * saveContents writes the base contents and then that element. The two save overloads put the same
 * contents inside different wrappers: a fixed root element with header attributes derived from the
 * class name, or an element under a name the caller chooses when the request is nested in another
 * object.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FetchReportObjectInfoRequest extends RequestBase
{
  private String objectName = null;

  /**
   * This request has no object-valued members, so no nested element ever produces a child object
   * here.
   */
  public Object createMember(String tag, Attributes attrs, XMLSerializationContext xml, Map createMap, final boolean[] finished)
  {
    return null;
  }

  public void endElement(String localTag, Map map)
  {
  }

  public String getObjectName()
  {
    // The empty string is stored in the field, not just returned, so once this getter has run,
    // saveContents writes an empty ObjectName instead of null.
    if (objectName == null)
    {
      objectName = "";
    }
    return objectName;
  }

  public void readElement(String tag, String data, Attributes attrs, Map xmlMemberMap)
  {
    super.readElement(tag, data, attrs, xmlMemberMap);
    if (tag.equals("ObjectName"))
    {
      objectName = data;
    }
  }

  public void save(XMLWriter xml, XMLSerializationContext ctx) throws IOException
  {
    Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    xml.writeStartElement("CrystalAnalysis.FetchReportObjectInfoRequest", headerAttributes);
    this.saveContents(xml, ctx);
    xml.writeEndElement("CrystalAnalysis.FetchReportObjectInfoRequest");
  }

  public void save(XMLWriter xml, String name, XMLSerializationContext xmlSerializationContext) throws IOException
  {
    xml.writeStartObjectElement(name, "2", this, xmlSerializationContext);
    this.saveContents(xml, xmlSerializationContext);
    xml.writeEndElement(name);
  }

  public void saveContents(XMLWriter xml, XMLSerializationContext ctx)
          throws IOException
  {
    super.saveContents(xml, ctx);
    xml.writeTextElement("ObjectName", objectName, null);
  }

  public void setObjectName(String name)
  {
    objectName = name;
  }

  public void startElement(String tag, Map map, Attributes attrs)
  {
  }

}
