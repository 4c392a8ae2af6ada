package com.jalrolor.proxy.remoteagent;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Base for request payloads, serialized as two integer elements, ID and Options. Reading and
 * writing use the same element names, so a saved request reads back with both values.
 */
public class RequestBase
  implements IXMLSerializable
{
  private RequestID _ID = RequestID.nullServerAction;
  private int _options = 0;
  
  public RequestBase() {}
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    return null;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public RequestID getID()
  {
    // A null ID, which setID(null) can produce, is reported as fetchDataDocumentRequest instead of
    // being returned as null.
    if (_ID == null) _ID = RequestID.fetchDataDocumentRequest;
    return _ID;
  }
  
  public int getOptions()
  {
    return _options;
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    // Element names other than ID and Options are ignored.
    if (paramString1.equals("ID")) {
      _ID = RequestID.from_int(XMLConverter.getInt(paramString2));
    } else if (paramString1.equals("Options")) {
      _options = XMLConverter.getInt(paramString2);
    }
  }
  
  /**
   * This overload writes nothing. Only the named overload emits content, and it adds no enclosing
   * element of its own.
   */
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext) throws IOException {}
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    saveContents(paramXMLWriter, paramXMLSerializationContext);
  }
  
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    int i = 0;
    // A null ID is written as 0 here, not as the value getID would substitute.
    if (_ID != null) i = _ID.value();
    paramXMLWriter.writeIntElement("ID", i, null);
    paramXMLWriter.writeIntElement("Options", _options, null);
  }
  
  public void setID(RequestID paramRequestID)
  {
    _ID = paramRequestID;
  }
  
  public void setOptions(int paramInt)
  {
    _options = paramInt;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
