/*
 * The contract between objects and the SAX handler and writer. Loading calls startElement,
 * readElement and endElement, using an empty element name for the object's own element; the save
 * methods write the object out.
 */
package com.jalrolor.xml.serialization;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract interface IXMLSerializable
{
  /**
   * Returns the child object for a typed nested element. Setting isRef[0] true makes the handler
   * skip that child's content.
   */
  public abstract Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef);
  
  public abstract void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException;
  
  public abstract void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException;
  
  public abstract void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException;
  
  public abstract void startElement(String elementName, Map properties, Attributes attributes);
  
  public abstract void endElement(String elementName, Map properties);
  
  /**
   * value is the gathered text of a plain child element, or null when that element carries
   * xsi:nil="true".
   */
  public abstract void readElement(String elementName, String value, Attributes attributes, Map properties);
}
