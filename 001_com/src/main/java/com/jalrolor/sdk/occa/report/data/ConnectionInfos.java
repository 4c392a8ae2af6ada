/*
 * Holds an ordered list of IConnectionInfo objects and moves it to and from XML. Both add
 * overloads refuse null and foreign types, so getConnectionInfo can cast every stored element.
 * When reading, the parser calls createMember for each child, and a "ConnectionInfo" child is
 * appended. When writing, saveContents emits each entry under that same element name, so a saved
 * list reads back in the same order.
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

public class ConnectionInfos
extends ReportSDKVector
implements IClone, IXMLSerializable
{
  public ConnectionInfos(ConnectionInfos source)
  {
    source.copyTo(this, true);
  }
  
  public ConnectionInfos() {}
  
  /**
   * Throws NullPointerException for null and ClassCastException for anything that is not an
   * IConnectionInfo before handing off to the vector; the indexed overload below applies the same
   * two checks.
   */
  public boolean add(Object element)
  {
    if (element == null) {
      throw new NullPointerException();
    }
    if (!(element instanceof IConnectionInfo)) {
      throw new ClassCastException();
    }
    return super.add(element);
  }
  
  public void add(int index, Object element)
  {
    if (element == null) {
      throw new NullPointerException();
    }
    if (!(element instanceof IConnectionInfo)) {
      throw new ClassCastException();
    }
    super.add(index, element);
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    // ClassFactory builds the child object from the element's attributes. The object is appended
    // only when the element is named "ConnectionInfo" and creation produced an object, but it is
    // returned to the parser in either case.
    Object member = ClassFactory.createObject(attributes, context, created);
    if ((name.equals("ConnectionInfo")) && 
      (member != null)) {
      add(member);
    }
    return member;
  }
  
  public void endElement(String name, Map map) {}
  
  public IConnectionInfo getConnectionInfo(int index)
  {
    return (IConnectionInfo)get(index);
  }
  
  public void readElement(String name, String value, Attributes attributes, Map map) {}
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Root form: opens an element with header attributes derived from this class's name. The
    // overload below instead nests the list inside an element named by the caller.
    writer.writeStartElement("PriteRio.ConnectionInfos", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.ConnectionInfos");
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
    // The size is read once. Entries are written in index order, each under "ConnectionInfo", the
    // name createMember expects when reading back.
    int i = size();
    for (int j = 0; j < i; j++) {
      writer.writeObjectElement((IXMLSerializable)getConnectionInfo(j), "ConnectionInfo", context);
    }
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
