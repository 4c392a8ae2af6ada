/*
 * Keeps an ordered list of ILOVNetwork items and moves it to and from XML. On reading, the parser
 * hands each child element to createMember, which builds the object through ClassFactory and keeps
 * it only when it arrives under the LOVNetwork element name. On writing, save wraps saveContents,
 * which writes every item under that same name, so what is written is what is read back. findByID
 * searches the list by UUID.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVNetworks extends ClonableList<ILOVNetwork> implements ILOVNetworks
{
  private final String networkElementName = "LOVNetwork";

  /**
   * Returns the created object even when it is not added, so the parser still receives it. A null
   * object or any other element name leaves the list unchanged.
   */
  @Override public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] aflag)
  {
    Object object = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);

    if (s.equals("LOVNetwork") && object != null)
    {
      add((ILOVNetwork)object);
    }

    return object;
  }

  public void endElement(String s, Map map)
  {
  }

  public void readElement(String s, String s1, Attributes attributes, Map map)
  {
  }

  public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    String s = XMLConverter.getXMLFromClassName(getClass().getName());
    xmlwriter.writeStartElement(s, SerializationHelper.createTypeProperties(s));
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement(s); 
  }

  public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement(s); 
  }

  public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
  {
    int i = size();
    for (int j = 0; j < i; j++)
    {
      get(j).save(xmlwriter, "LOVNetwork", xmlserializationcontext);
    }

  }

  public void startElement(String s, Map map, Attributes attributes)
  {
  }

  /**
   * Walks the list in order and returns the first item whose getID equals the key, or null when
   * none matches. A null key is rejected before any searching.
   */
  public ILOVNetwork findByID(UUID uuid)
  {
    if (uuid == null)
    {
      throw new IllegalArgumentException();
    }

    ILOVNetwork ilovnetwork = null;

    Iterator it = iterator();

    while (it.hasNext())
    {
      ilovnetwork = (ILOVNetwork)it.next();
      if (uuid.equals(ilovnetwork.getID()))
      {
        return ilovnetwork;
      }
    }

    return null;
  }
}
