/*
 * Ordered, typed list of ICustomFunction objects with lookup by name and an XML round trip. Both
 * add overloads reject null and non-ICustomFunction elements, so getCustomFunction can cast each
 * entry. Parsing appends every "CustomFunction" child that createMember creates. saveContents
 * writes each entry back under that element name, using the entry's own nested save.
 */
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

public class CustomFunctions
extends ReportSDKVector
implements IClone, IXMLSerializable
{
  public CustomFunctions(CustomFunctions source)
  {
    source.copyTo(this, true);
  }
  
  public CustomFunctions() {}
  
  /**
   * Null throws NullPointerException and a non-ICustomFunction throws ClassCastException; the
   * indexed overload below checks in the same way.
   */
  public boolean add(Object element)
  {
    if (element == null) {
      throw new NullPointerException();
    }
    if (!(element instanceof ICustomFunction)) {
      throw new ClassCastException();
    }
    return super.add(element);
  }
  
  public void add(int index, Object element)
  {
    if (element == null) {
      throw new NullPointerException();
    }
    if (!(element instanceof ICustomFunction)) {
      throw new ClassCastException();
    }
    super.add(index, element);
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    // The object is created from the element's attributes and added only for a "CustomFunction"
    // element with a non-null result; it is returned in either case.
    Object member = ClassFactory.createObject(attributes, context, created);
    if ((name.equals("CustomFunction")) && 
      (member != null)) {
      add(member);
    }
    return member;
  }
  
  public void endElement(String name, Map map) {}
  
  /**
   * A linear scan that returns the index of the first entry whose name matches the argument
   * ignoring case, or -1 if none does. A null argument throws IllegalArgumentException, and null
   * entries and entries with null names are skipped. For example, with entries named "Total" and
   * "avgCost", find("AVGCOST") returns 1 and find("max") returns -1.
   */
  public int find(String name)
  {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    int i = size();
    for (int j = 0; j < i; j++)
    {
      ICustomFunction function = getCustomFunction(j);
      if (function != null)
      {
        String str = function.getName();
        if ((str != null) && (name.equalsIgnoreCase(str))) {
          return j;
        }
      }
    }
    return -1;
  }
  
  public ICustomFunction getCustomFunction(int index)
  {
    return (ICustomFunction)get(index);
  }
  
  public void readElement(String name, String value, Attributes attributes, Map map) {}
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.CustomFunctions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.CustomFunctions");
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
    int i = size();
    // Each entry must also be IXMLSerializable for the cast to succeed. It writes itself under
    // "CustomFunction", the name createMember accepts.
    for (int j = 0; j < i; j++) {
      ((IXMLSerializable)getCustomFunction(j)).save(writer, "CustomFunction", context);
    }
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
