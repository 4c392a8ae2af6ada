package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Formula with a name. Two functions match only if both the formula content and the case-sensitive
 * name are equal.
 */
public class CustomFunction
extends Formula
implements IXMLSerializable, ICustomFunction, IClone
{
  private String name = null;
  
  public CustomFunction(ICustomFunction paramICustomFunction)
  {
    paramICustomFunction.copyTo(this, true);
  }
  
  public CustomFunction() {}
  
  public Object clone(boolean paramBoolean)
  {
    CustomFunction localCustomFunction = new CustomFunction();
    copyTo(localCustomFunction, paramBoolean);
    return localCustomFunction;
  }
  
  /**
   * Formula fields are copied before the ICustomFunction check. A target that super.copyTo accepts
   * but that is not an ICustomFunction is partly written before the ClassCastException.
   */
  public void copyTo(Object paramObject, boolean paramBoolean)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    super.copyTo(paramObject, paramBoolean);
    if (!(paramObject instanceof ICustomFunction)) {
      throw new ClassCastException();
    }
    ICustomFunction localICustomFunction = (ICustomFunction)paramObject;
    // setName rejects null and empty names, so such a name is copied directly into a
    // CustomFunction target.
    if (((name == null) || (name.length() == 0)) && (paramObject instanceof CustomFunction)) {
      ((CustomFunction)paramObject).name = name;
    } else {
      localICustomFunction.setName(name);
    }
  }
  
  /**
   * No child is read as an object. All fields arrive as text through readElement.
   */
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    return null;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public String getName()
  {
    return name;
  }
  
  public boolean hasContent(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof IFormula)) {
      return false;
    }
    if (!super.hasContent((IFormula)paramObject)) {
      return false;
    }
    if (!(paramObject instanceof ICustomFunction)) {
      return false;
    }
    ICustomFunction localICustomFunction = (ICustomFunction)paramObject;
    // Names compare case-sensitively here, while CustomFunctions.find ignores case.
    if (!CloneUtil.equalStrings(name, localICustomFunction.getName())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    super.readElement(paramString1, paramString2, paramAttributes, paramMap);
    if (paramString1.equals("Name")) {
      name = paramString2;
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.CustomFunction", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("PriteRio.CustomFunction");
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
    super.saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeTextElement("Name", name, null);
  }
  
  /**
   * Rejects null and empty strings. readElement assigns name directly and does not go through this
   * check.
   */
  public void setName(String paramString)
  {
    if ((paramString == null) || (paramString.length() == 0)) {
      throw new IllegalArgumentException();
    }
    name = paramString;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}
