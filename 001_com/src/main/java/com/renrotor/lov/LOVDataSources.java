/*
 * A cloneable list of list-of-values data sources that can also read and write itself as XML and
 * look up an entry by UUID. On load, createMember adds each non-null object built for a
 * LOVDataSource child element. On save, each entry is written in list order under the element name
 * LOVDataSource, and this list adds no text values of its own.
 */
package com.renrotor.lov;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVDataSources
  extends ClonableList<ILOVDataSource>
  implements ILOVDataSources
{
  private static final String LOV_DATA_SOURCE_TAG = "LOVDataSource";
  
  @Override
  public Object createMember(String localName, Attributes attributes, XMLSerializationContext serializationContext, Map unknownAttributes, boolean[] returnNoChildren)
  {
    // The object is added only if it is non-null and was built for a LOVDataSource element.
    // Objects for any other element name are created and returned but not stored.
    Object obj = ClassFactory.createObject(attributes, serializationContext, returnNoChildren);
    if ((localName.equals("LOVDataSource")) && (obj != null)) {
      add((ILOVDataSource)obj);
    }
    return obj;
  }
  
  @Override
  public void endElement(String localName, Map unknownAttributes) {}
  
  @Override
  public void readElement(String localName, String val, Attributes attributes, Map unknownAttributes) {}
  
  @Override
  public void save(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    // Both the element name and its type attributes come from the runtime class name, so a
    // subclass saves under its own name.
    String name = XMLConverter.getXMLFromClassName(getClass().getName());
    
    Properties attributes = SerializationHelper.createTypeProperties(name);
    
    writer.writeStartElement(name, attributes);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(name);
  }
  
  @Override
  public void save(XMLWriter writer, String objectName, XMLSerializationContext serializationContext)
    throws IOException
  {
    writer.writeStartObjectElement(objectName, "2", this, serializationContext);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(objectName);
  }
  
  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    // Each entry saves itself through its own save overload under the fixed child name. A
    // NullLOVDataSource entry therefore makes this method throw IOException partway through the
    // output.
    int count = size();
    for (int i = 0; i < count; i++)
    {
      ILOVDataSource lovds = get(i);
      lovds.save(writer, "LOVDataSource", serializationContext);
    }
  }
  
  @Override
  public void startElement(String localName, Map unknownAttributes, Attributes attributes) {}
  
  /**
   * Searches linearly in list order and returns the first entry whose getID equals unid, so with
   * duplicate ids the earlier entry wins. Returns null when nothing matches. A null unid throws
   * IllegalArgumentException instead of being compared.
   */
  @Override
  public ILOVDataSource getDataSourceByID(UUID unid)
  {
    if (unid == null) {
      throw new IllegalArgumentException();
    }
    for (ILOVDataSource tds : this) {
      if (unid.equals(tds.getID())) {
        return tds;
      }
    }
    return null;
  }
}
