/*
 * Ordered collection of filters that stores only non-null IFilter objects and round-trips through
 * XML. When reading, each child element is built by ClassFactory and kept only when its tag is
 * Filter; when writing, each entry is saved under the Filter tag, matching what reading expects.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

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

public class Filters extends ReportSDKVector implements IClone, IXMLSerializable{

  /**
   * Copy constructor: the given collection copies itself into this one with deep set to true.
   */
  public Filters(Filters filters)
  {
		filters.copyTo(this,true);
	}

  public Filters()
  {
  }

  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean created[])
  {
    Object member = ClassFactory.createObject(attributes, context, created) ;
    if(name.equals("Filter") && member != null)
      add(member);
    return member;
  }

  public void endElement(String name, Map map){}

  public IFilter getFilter(int index)
  {
    // The cast holds because both add overloads reject anything that is not an IFilter.
    return (IFilter)get(index);
  }

  public void readElement(String name, String value, Attributes attributes, Map map)
  {
  }

  /**
   * Writes a fixed root element carrying header attributes taken from the class name, then the
   * entries.
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(
        XMLConverter.getXMLFromClassName(getClass().getName()));
    writer.writeStartElement("PriteRio.Filters",headerAttributes);
    saveContents(writer,context);
    writer.writeEndElement("PriteRio.Filters");
  }

  /**
   * Writes under the element name the caller supplies instead of the fixed root name, followed by
   * the same contents.
   */
  public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(name,"2",this,context);
    saveContents(writer,context);
    writer.writeEndElement(name);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    int count = this.size();
    // Entries must also implement IXMLSerializable or the cast in this loop throws
    // ClassCastException.
    for(int i = 0; i < count; ++i)
    {
     ((IXMLSerializable)getFilter(i)).save(writer,"Filter",context);
        }
  }

  public void startElement(String name, Map map, Attributes attributes){}

  /**
   * Null is rejected with NullPointerException and non-filters with ClassCastException, in both
   * overloads.
   */
  public boolean add(Object filter)
  {
    if( filter == null){throw new NullPointerException();}
    if(!(filter instanceof IFilter)){throw new ClassCastException();}
    return super.add(filter);
  }

  public void add(int index, Object filter)
  {
    if( filter == null){throw new NullPointerException();}
    if(!(filter instanceof IFilter)){throw new ClassCastException();}
    super.add(index,filter);
  }
}
