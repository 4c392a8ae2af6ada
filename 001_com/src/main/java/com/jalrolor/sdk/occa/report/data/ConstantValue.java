/*
 * Wraps a single constant of any type as a report value and supplies its text forms, copying,
 * comparison and XML round trip. The one field, value, is set through setValue, through copyTo
 * from another constant, or while parsing. During parsing, either a "Value" text element
 * (readElement) or a "Value" child object (createMember) fills it. saveContents writes the base
 * Value state first and then the constant as a variant "Value" element.
 */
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

public class ConstantValue
extends Value
implements IConstantValue, IClone
{
  /**
   * Null means no constant is set; compareValue and toString treat that case separately.
   */
  private Object value = null;
  
  public ConstantValue(IConstantValue source)
  {
    source.copyTo(this, true);
  }
  
  public ConstantValue() {}
  
  public Object clone(boolean deep)
  {
    ConstantValue copy = new ConstantValue();
    copyTo(copy, deep);
    return copy;
  }
  
  /**
   * Sorts nulls first: two null constants, or a null constant against a null other, compare equal.
   * A null constant comes before any non-null one, and a non-null one comes after a null.
   * Otherwise the two toString texts are compared ignoring case, so 10 against 9 compares "10"
   * with "9" and gives a negative result because '1' sorts before '9'.
   */
  public int compareValue(ConstantValue other)
  {
    if ((value == null) && ((other == null) || (other.getValue() == null))) {
      return 0;
    }
    if ((value == null) && (other != null)) {
      return -1;
    }
    if ((value != null) && ((other == null) || (other.getValue() == null))) {
      return 1;
    }
    return value.toString().compareToIgnoreCase(other.getValue().toString());
  }
  
  public String computeText()
  {
    return toLiteral(value);
  }
  
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    if (!(target instanceof IConstantValue)) {
      throw new ClassCastException();
    }
    IConstantValue targetValue = (IConstantValue)target;
    // A deep copy passes the constant through copyScalar; a shallow copy gives the target the same
    // object reference.
    if (deep) {
      targetValue.setValue(copyScalar(value));
    } else {
      targetValue.setValue(value);
    }
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    Object member = ClassFactory.createObject(attributes, context, created);
    // Any non-null member passes the instanceof test, so a null result from ClassFactory leaves
    // the current value unchanged.
    if ((name.equals("Value")) && (
      (member instanceof Object))) {
      value = member;
    }
    return member;
  }
  
  public String displayText(Locale locale)
  {
    return formatValue(value, locale);
  }
  
  public void endElement(String name, Map map) {}
  
  public Object getValue()
  {
    return value;
  }
  
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IConstantValue)) {
      return false;
    }
    IConstantValue otherValue = (IConstantValue)other;
    // Only the stored constants are compared, through CloneUtil.equalObjects; base Value state
    // plays no part.
    if (!CloneUtil.equalObjects(value, otherValue.getValue())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String name, String text, Attributes attributes, Map map)
  {
    // The base class reads its own elements first; a "Value" text element is then decoded as a
    // variant using its attributes and the shared map.
    super.readElement(name, text, attributes, map);
    if (name.equals("Value")) {
      value = XMLSerializationHelper.getVariantObject(text, attributes, map);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.ConstantValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.ConstantValue");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    XMLSerializationHelper.writeVariantObject(writer, "Value", value, context);
  }
  
  public void setValue(Object newValue)
  {
    value = newValue;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
  
  public String toString()
  {
    // Falls back to the inherited toString when no constant is set.
    if (value != null) {
      return value.toString();
    }
    return super.toString();
  }
}
