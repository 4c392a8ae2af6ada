/*
 * Holds the record batches of a result set and writes them inside one rs:data element, each batch
 * adding its z:row elements. Both add overloads reject null with NullPointerException and reject
 * objects that are not IRecordBatch with ClassCastException. During parsing, only RecordBatch
 * child elements are kept.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RecordBatches
  extends ReportSDKVector
  implements IClone, IXMLSerializable
{
  public RecordBatches(RecordBatches value)
  {
    value.copyTo(this, true);
  }
  
  public RecordBatches() {}
  
  /**
   * The child is built from its attributes before the name is checked and is returned either way;
   * a null result is not added.
   */
  public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map properties, boolean[] emptyTag)
  {
    Object returnValue = null;
    returnValue = ClassFactory.createObject(attribs, context, emptyTag);
    if ((name.equals("RecordBatch")) && (returnValue != null)) {
      add(returnValue);
    }
    return returnValue;
  }
  
  public void startElement(String name, Map properties, Attributes attribs) {}
  
  public void endElement(String name, Map properties) {}
  
  public IRecordBatch getRecordBatch(int index)
  {
    IRecordBatch returnValue = null;
    returnValue = (IRecordBatch)get(index);
    return returnValue;
  }
  
  public void readElement(String name, String data, Attributes attribs, Map properties) {}
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("rs:data", null);
    saveContents(writer, context);
    writer.writeEndElement("rs:data");
  }
  
  /**
   * Same as the save above, but uses the caller's element name in place of rs:data.
   */
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement(name, null);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * Each element is cast to the concrete RecordBatch, so an IRecordBatch of another class that was
   * added here throws ClassCastException when saved.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    int size = size();
    for (int index = 0; index < size; index++)
    {
      RecordBatch recordBatch = (RecordBatch)getRecordBatch(index);
      recordBatch.save(writer, context);
    }
  }
  
  public boolean add(Object obj)
  {
    if (obj == null) {
      throw new NullPointerException();
    }
    if (!(obj instanceof IRecordBatch)) {
      throw new ClassCastException();
    }
    return super.add(obj);
  }
  
  public void add(int index, Object obj)
  {
    if (obj == null) {
      throw new NullPointerException();
    }
    if (!(obj instanceof IRecordBatch)) {
      throw new ClassCastException();
    }
    super.add(index, obj);
  }
  
  static final String NAMESPACE_PREFIX = "rs:";
  static final String DATA_ELEMENT = "data";
}
