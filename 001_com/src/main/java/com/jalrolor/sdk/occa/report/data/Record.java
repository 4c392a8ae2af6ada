/*
 * Holds one row as an ordered list of column values. Values come in from Item elements during XML
 * parsing and go back out as Item elements through the variant helpers. toProperties instead turns
 * them into string properties named by column position, which RecordBatch uses to write each row
 * as attributes.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Record
  extends ReportSDKVector
  implements IClone, IXMLSerializable
{
  public Record(Record original)
  {
    original.copyTo(this, true);
  }
  
  public Record() {}
  
  /**
   * Inserts value at the position given by size through the base vector's indexed add.
   */
  public void addValue(int size, Object value)
  {
    add(size, value);
  }
  
  /**
   * The child is built from its attributes first; it joins the row only when the element is an
   * Item and the factory returned something, and it is returned in every case.
   */
  public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map properties, boolean[] emptyTag)
  {
    Object returnValue = null;
    
    returnValue = ClassFactory.createObject(attribs, context, emptyTag);
    if ((name.equals("Item")) && (returnValue != null)) {
      add(returnValue);
    }
    return returnValue;
  }
  
  public void startElement(String name, Map properties, Attributes attribs) {}
  
  public void endElement(String name, Map properties) {}
  
  /**
   * Floating-point values keep their fraction; only int-sized integer types use the integer form,
   * and any other Number is written in full by its string form. Null gives "".
   */
  private String formatValue(Object value)
  {
    if (value == null) {
      return "";
    }
    if ((value instanceof Double)) {
      return XMLConverter.getDoubleString(((Double)value).doubleValue());
    }
    if ((value instanceof Float)) {
      return XMLConverter.getDoubleString(Double.parseDouble(value.toString()));
    }
    if ((value instanceof BigDecimal)) {
      return ((BigDecimal)value).toPlainString();
    }
    if ((value instanceof Integer) || (value instanceof Short) || (value instanceof Byte)) {
      return XMLConverter.getIntegerString(((Number)value).intValue());
    }
    if ((value instanceof Boolean)) {
      return XMLConverter.getBooleanString((Boolean)value);
    }
    if ((value instanceof Date))
    {
      return ADOXMLSerializationHelper.formatDateTime((Date)value);
    }
    if ((value instanceof ByteArray))
    {
      return ((ByteArray)value).toString();
    }
    return value.toString();
  }
  
  protected int getItemCount()
  {
    return size();
  }
  
  /**
   * Indices at or past size throw IndexOutOfBoundsException here; a negative index is passed on to
   * get.
   */
  public Object getValue(int index)
  {
    Object returnValue = null;
    if (index >= size()) {
      throw new IndexOutOfBoundsException();
    }
    returnValue = get(index);
    return returnValue;
  }
  
  /**
   * Column names come from the position alone: values [5, null, true] give properties C0 and C2
   * only, because null values are skipped rather than written as an empty string.
   */
  Properties toProperties()
  {
    Properties returnValue = new Properties();
    int count = getItemCount();
    for (int i = 0; i < count; i++)
    {
      Object value = getValue(i);
      if (value != null)
      {
        String valueString = formatValue(value);
        String columnName = "C" + i;
        returnValue.setProperty(columnName, valueString);
      }
    }
    return returnValue;
  }
  
  /**
   * Item text is decoded into a typed value by the helper from its data and attributes, then
   * appended in document order.
   */
  public void readElement(String name, String data, Attributes attribs, Map properties)
  {
    if (name.equals("Item")) {
      add(XMLSerializationHelper.getVariantObject(data, attribs, properties));
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.Record", 
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.Record");
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * Every position is written in order as an Item element, which readElement and createMember
   * restore by appending.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    int count = size();
    for (int i = 0; i < count; i++) {
      XMLSerializationHelper.writeVariantObject(writer, "Item", getValue(i), context);
    }
  }
}
