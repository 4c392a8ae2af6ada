/*
 * A formula with a name attached. The name travels through copying, comparison and XML alongside
 * the inherited formula state. copyTo and hasContent call the Formula versions first. readElement
 * picks up a "Name" text element after the base class has read its own elements, and saveContents
 * appends "Name" after the base content. setName refuses null or empty names, but parsing and
 * copying can still leave the name null or empty.
 */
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

public class CustomFunction
extends Formula
implements IXMLSerializable, ICustomFunction, IClone
{
  private String name = null;
  
  public CustomFunction(ICustomFunction source)
  {
    source.copyTo(this, true);
  }
  
  public CustomFunction() {}
  
  public Object clone(boolean deep)
  {
    CustomFunction copy = new CustomFunction();
    copyTo(copy, deep);
    return copy;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    // The inherited formula state is written before the type check, so a target that is not an
    // ICustomFunction has already been partly updated when ClassCastException is thrown.
    super.copyTo(target, deep);
    if (!(target instanceof ICustomFunction)) {
      throw new ClassCastException();
    }
    ICustomFunction targetFunction = (ICustomFunction)target;
    // setName rejects null and empty names, so such a name is copied directly into a
    // CustomFunction target.
    if (((name == null) || (name.length() == 0)) && (target instanceof CustomFunction)) {
      ((CustomFunction)target).name = name;
    } else {
      targetFunction.setName(name);
    }
  }
  
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    // There are no child objects to build here; the name arrives as a text element through
    // readElement.
    return null;
  }
  
  public void endElement(String elementName, Map map) {}
  
  public String getName()
  {
    return name;
  }
  
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IFormula)) {
      return false;
    }
    // The base formula content must match before the names are compared through
    // CloneUtil.equalStrings.
    if (!super.hasContent((IFormula)other)) {
      return false;
    }
    if (!(other instanceof ICustomFunction)) {
      return false;
    }
    ICustomFunction otherFunction = (ICustomFunction)other;
    if (!CloneUtil.equalStrings(name, otherFunction.getName())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String elementName, String value, Attributes attributes, Map map)
  {
    super.readElement(elementName, value, attributes, map);
    if (elementName.equals("Name")) {
      name = value;
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.CustomFunction", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.CustomFunction");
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
    // Appends the name after the inherited formula content, under the same "Name" element that
    // readElement looks for.
    writer.writeTextElement("Name", name, null);
  }
  
  public void setName(String newName)
  {
    // Throws IllegalArgumentException for null or empty names: setName("") fails, while setName("
    // ") is accepted because its length is 1.
    if ((newName == null) || (newName.length() == 0)) {
      throw new IllegalArgumentException();
    }
    name = newName;
  }
  
  public void startElement(String elementName, Map map, Attributes attributes) {}
}
