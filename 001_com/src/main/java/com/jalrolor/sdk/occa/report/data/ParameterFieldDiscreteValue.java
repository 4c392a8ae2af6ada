/*
 * Holds one discrete parameter value as a single untyped object, which it copies, compares,
 * formats and moves to and from XML. copyTo, hasContent, readElement and saveContents let the base
 * ParameterFieldValue handle its members first, then add the value. While reading, the value can
 * come from a nested object in createMember or from element text in readElement. For a Value
 * element marked with a String variant type, startElement also presets it.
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

public class ParameterFieldDiscreteValue
  extends ParameterFieldValue
  implements IParameterFieldDiscreteValue, IClone
{
  private Object value = null;
  
  /**
   * Fills the new instance from the source's own deep copyTo. A null source throws
   * NullPointerException.
   */
  public ParameterFieldDiscreteValue(IParameterFieldDiscreteValue source)
  {
    source.copyTo(this, true);
  }
  
  public ParameterFieldDiscreteValue() {}
  
  public Object clone(boolean deep)
  {
    ParameterFieldDiscreteValue copy = new ParameterFieldDiscreteValue();
    copyTo(copy, deep);
    return copy;
  }
  
  /**
   * computeText uses the inherited locale-independent toLiteral, while displayText formats the
   * same value for a given locale.
   */
  public String computeText()
  {
    return toLiteral(value);
  }
  
  public void copyTo(Object target, boolean deep)
  {
    super.copyTo(target, deep);
    if (!(target instanceof IParameterFieldDiscreteValue)) {
      throw new ClassCastException();
    }
    super.copyTo(target, deep);
    IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue)target;
    // A deep copy passes the value through the inherited copyScalar, and a shallow copy shares the
    // same object.
    if (deep) {
      discreteValue.setValue(copyScalar(value));
    } else {
      discreteValue.setValue(value);
    }
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
  {
    Object member = ClassFactory.createObject(attributes, context, flags);
    // Only a non-null object built for a Value element replaces the value. Every other result is
    // returned but not kept.
    if ((name.equals("Value")) && (member != null)) {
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
    if (!(other instanceof IParameterFieldDiscreteValue)) {
      return false;
    }
    IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue)other;
    if (!super.hasContent(discreteValue)) {
      return false;
    }
    // The value is compared with CloneUtil.equalObjects, only after the base members have matched.
    if (!CloneUtil.equalObjects(value, discreteValue.getValue())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String name, String text, Attributes attributes, Map map)
  {
    super.readElement(name, text, attributes, map);
    if (name.equals("Value")) {
      // getVariantObject builds the value from the element text together with its attributes and
      // the shared map.
      value = XMLSerializationHelper.getVariantObject(text, attributes, map);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.ParameterFieldDiscreteValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    
    writer.writeEndElement("PriteRio.ParameterFieldDiscreteValue");
  }
  
  /**
   * Example for the check below: a value whose toString is "java.lang.Object@1f" has "lang.Object"
   * at index 5 and takes the else branch. A null value, or text without that substring, is written
   * in full.
   */
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    // a plain java.lang.Object value is written as an empty element
    if ((value == null) || (value.toString().indexOf("lang.Object") <= 0))
    {
      writer.writeStartObjectElement(elementName, "2", this, context);
      
      saveContents(writer, context);
      
      writer.writeEndElement(elementName);
    }
    else
    {
      writer.writeStartElement(elementName, null);
      writer.writeEndElement(elementName);
    }
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    // writeVariantObject is the write-side counterpart of the getVariantObject call in
    // readElement.
    XMLSerializationHelper.writeVariantObject(writer, "Value", value, context);
  }
  
  public void setValue(Object value)
  {
    this.value = value;
  }
  
  public void startElement(String name, Map map, Attributes attributes)
  {
    // Guards against null attributes or name. Only a Value element whose VariantType is String
    // presets the value.
    if ((attributes != null) && (name != null))
    {
      String variantType = attributes.getValue("VariantType");
      if ((variantType != null) && (variantType.equals("String")) && (name.equals("Value"))) {
        value = "";
      }
    }
  }
}
