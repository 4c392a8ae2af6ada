package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Value that holds one constant object. Null means no value has been set.
 */
public class ConstantValue
extends Value
implements IConstantValue, IClone
{
  private Object value = null;
  
  public ConstantValue(IConstantValue paramIConstantValue)
  {
    paramIConstantValue.copyTo(this, true);
  }
  
  public ConstantValue() {}
  
  public Object clone(boolean paramBoolean)
  {
    ConstantValue localConstantValue = new ConstantValue();
    copyTo(localConstantValue, paramBoolean);
    return localConstantValue;
  }
  
  /**
   * A null value orders before any non-null argument. Otherwise both values are compared by their
   * string forms, ignoring case, so "10" orders before "9".
   */
  public int compareValue(ConstantValue paramConstantValue)
  {
    if ((value == null) && ((paramConstantValue == null) || (paramConstantValue.getValue() == null))) {
      return 0;
    }
    if ((value == null) && (paramConstantValue != null)) {
      return -1;
    }
    if ((value != null) && ((paramConstantValue == null) || (paramConstantValue.getValue() == null))) {
      return 1;
    }
    return value.toString().compareToIgnoreCase(paramConstantValue.getValue().toString());
  }
  
  public String computeText()
  {
    return toLiteral(value);
  }
  
  /**
   * When deep is true the value goes through copyScalar. When it is false the target shares the
   * same object.
   */
  public void copyTo(Object paramObject, boolean paramBoolean)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    if (!(paramObject instanceof IConstantValue)) {
      throw new ClassCastException();
    }
    IConstantValue localIConstantValue = (IConstantValue)paramObject;
    if (paramBoolean) {
      localIConstantValue.setValue(copyScalar(value));
    } else {
      localIConstantValue.setValue(value);
    }
  }
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    // Every non-null object passes instanceof Object, so any non-null child named Value replaces
    // the current value.
    if ((paramString.equals("Value")) && (
      (localObject instanceof Object))) {
      value = localObject;
    }
    return localObject;
  }
  
  public String displayText(Locale paramLocale)
  {
    return formatValue(value, paramLocale);
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public Object getValue()
  {
    return value;
  }
  
  /**
   * Only the held value is compared, through CloneUtil.equalObjects. A null argument or one that
   * is not an IConstantValue gives false.
   */
  public boolean hasContent(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof IConstantValue)) {
      return false;
    }
    IConstantValue localIConstantValue = (IConstantValue)paramObject;
    if (!CloneUtil.equalObjects(value, localIConstantValue.getValue())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    // The base class reads its elements first. A Value element is then read as a variant, using
    // its attributes to rebuild the object.
    super.readElement(paramString1, paramString2, paramAttributes, paramMap);
    if (paramString1.equals("Value")) {
      value = XMLSerializationHelper.getVariantObject(paramString2, paramAttributes, paramMap);
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.ConstantValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("PriteRio.ConstantValue");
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
    // Written as a variant after the base contents, in the form readElement reads back.
    XMLSerializationHelper.writeVariantObject(paramXMLWriter, "Value", value, paramXMLSerializationContext);
  }
  
  public void setValue(Object paramObject)
  {
    value = paramObject;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
  
  public String toString()
  {
    // Falls back to the base toString when no value is held.
    if (value != null) {
      return value.toString();
    }
    return super.toString();
  }
}
