package com.jalrolor.xml.serialization;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contract for objects read and written by the serializer. On read, the handler drives
 * createMember, startElement, readElement and endElement in document order.
 */
public abstract interface IXMLSerializable
{
  /**
   * Returns the child object for a typed nested element. Setting flag[0] true makes the handler
   * skip that child's content.
   */
  public abstract Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean);
  
  public abstract void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException;
  
  public abstract void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException;
  
  public abstract void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException;
  
  public abstract void startElement(String paramString, Map paramMap, Attributes paramAttributes);
  
  public abstract void endElement(String paramString, Map paramMap);
  
  /**
   * Called once per closed plain element with its text, or null when xsi:nil is true.
   */
  public abstract void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap);
}
