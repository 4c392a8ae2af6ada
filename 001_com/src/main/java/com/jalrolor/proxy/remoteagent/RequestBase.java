/*
 * Holds the request ID and option flags shared by requests and moves them to and from XML.
 * readElement fills the two fields from "ID" and "Options" elements, and saveContents writes them
 * back as integer elements in that order.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RequestBase
  implements IXMLSerializable
{
  /**
   * Starts as nullServerAction, so a new request saves that ID's value until setID or readElement
   * changes it.
   */
  private RequestID _ID = RequestID.nullServerAction;
  private int _options = 0;
  
  public RequestBase() {}
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    return null;
  }
  
  public void endElement(String name, Map map) {}
  
  public RequestID getID()
  {
    // After setID(null), this swaps the null for fetchDataDocumentRequest and keeps it.
    // saveContents reads the field directly, so it writes 0 for ID if it runs before any getID
    // call.
    if (_ID == null) _ID = RequestID.fetchDataDocumentRequest;
    return _ID;
  }
  
  public int getOptions()
  {
    return _options;
  }
  
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    if (name.equals("ID")) {
      _ID = RequestID.from_int(XMLConverter.getInt(value));
    } else if (name.equals("Options")) {
      _options = XMLConverter.getInt(value);
    }
  }
  
  /**
   * This overload writes nothing at all.
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {}
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    // Emits the ID and Options elements with no enclosing element of its own, and the element name
    // is not used.
    saveContents(writer, context);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    int i = 0;
    if (_ID != null) i = _ID.value();
    writer.writeIntElement("ID", i, null);
    writer.writeIntElement("Options", _options, null);
  }
  
  public void setID(RequestID id)
  {
    _ID = id;
  }
  
  public void setOptions(int options)
  {
    _options = options;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
