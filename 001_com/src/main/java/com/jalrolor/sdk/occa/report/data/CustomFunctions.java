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
 * Vector whose elements are always non-null ICustomFunction objects. getCustomFunction relies on
 * this when it casts.
 */
public class CustomFunctions
extends ReportSDKVector
implements IClone, IXMLSerializable
{
  public CustomFunctions(CustomFunctions paramCustomFunctions)
  {
    paramCustomFunctions.copyTo(this, true);
  }
  
  public CustomFunctions() {}
  
  public boolean add(Object paramObject)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    if (!(paramObject instanceof ICustomFunction)) {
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
    if (!(paramObject instanceof ICustomFunction)) {
      throw new ClassCastException();
    }
    super.add(paramInt, paramObject);
  }
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    // Only children named CustomFunction are stored. Others are built and returned but not kept.
    if ((paramString.equals("CustomFunction")) && 
      (localObject != null)) {
      add(localObject);
    }
    return localObject;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  /**
   * Returns the index of the first function whose name equals the argument ignoring case, or -1 if
   * none does. Null entries and unnamed entries are skipped, so find("total") matches a function
   * named "Total". A null argument throws IllegalArgumentException.
   */
  public int find(String paramString)
  {
    if (paramString == null) {
      throw new IllegalArgumentException();
    }
    int i = size();
    for (int j = 0; j < i; j++)
    {
      ICustomFunction localICustomFunction = getCustomFunction(j);
      if (localICustomFunction != null)
      {
        String str = localICustomFunction.getName();
        if ((str != null) && (paramString.equalsIgnoreCase(str))) {
          return j;
        }
      }
    }
    return -1;
  }
  
  public ICustomFunction getCustomFunction(int paramInt)
  {
    return (ICustomFunction)get(paramInt);
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap) {}
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.CustomFunctions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("PriteRio.CustomFunctions");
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
    // Each entry saves itself under CustomFunction, the tag createMember accepts. An entry that
    // does not implement IXMLSerializable makes the cast throw ClassCastException.
    for (int j = 0; j < i; j++) {
      ((IXMLSerializable)getCustomFunction(j)).save(paramXMLWriter, "CustomFunction", paramXMLSerializationContext);
    }
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
