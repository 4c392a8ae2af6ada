package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Vector whose elements are always non-null IConnectionInfo objects. getConnectionInfo relies on
 * this when it casts.
 */
public class ConnectionInfos
extends ReportSDKVector
implements IClone, IXMLSerializable
{
  /**
   * Makes a deep copy, since copyTo is called with true. A null argument fails with
   * NullPointerException.
   */
  public ConnectionInfos(ConnectionInfos paramConnectionInfos)
  {
    paramConnectionInfos.copyTo(this, true);
  }
  
  public ConnectionInfos() {}
  
  /**
   * Both add overloads run the same null and type checks, so no element can get past them.
   */
  public boolean add(Object paramObject)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    if (!(paramObject instanceof IConnectionInfo)) {
      throw new ClassCastException();
    }
    boolean bool = super.add(paramObject);
    return bool;
  }
  
  public void add(int paramInt, Object paramObject)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    if (!(paramObject instanceof IConnectionInfo)) {
      throw new ClassCastException();
    }
    super.add(paramInt, paramObject);
  }
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    // Only children named ConnectionInfo are stored. Any other child is still built and returned
    // to the reader, but it is not kept. A null result is never added.
    if ((paramString.equals("ConnectionInfo")) && 
      (localObject != null)) {
      add(localObject);
    }
    return localObject;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public IConnectionInfo getConnectionInfo(int paramInt)
  {
    return (IConnectionInfo)get(paramInt);
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap) {}
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.ConnectionInfos", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("PriteRio.ConnectionInfos");
  }
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(paramString);
  }
  
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      // Each entry is written under ConnectionInfo, the name createMember accepts, so a saved list
      // loads back with the same entries.
      paramXMLWriter.writeObjectElement((IXMLSerializable)getConnectionInfo(j), "ConnectionInfo", paramXMLSerializationContext);
    }
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
