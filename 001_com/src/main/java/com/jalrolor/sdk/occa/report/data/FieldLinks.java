/*
 * Ordered list of field links that admits only non-null IFieldLink entries and saves and loads
 * them as XML. saveContents writes each entry as a FieldLink element. createMember adds every
 * FieldLink child it reads back through add, so the type check applies to loaded entries too. find
 * looks up a link by the names of its two fields.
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

public class FieldLinks
  extends ReportSDKVector
  implements IXMLSerializable, IClone
{
  public FieldLinks()
  {
  }

  /**
   * Fills this list from another one through copyTo with preserve true; the argument must not be
   * null.
   */
  public FieldLinks(FieldLinks fieldLinksToCopy)
  {
    fieldLinksToCopy.copyTo(this, true);
  }

  /**
   * A child object is created for every element, but only one named FieldLink is appended, and
   * only when creation returned an object. It is returned so the serializer can fill its contents
   * after it is already in the list.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map props, boolean[] specialMembers)
  {

    Object objectMember = ClassFactory.createObject(attributes, context, specialMembers);

    if (name.equals("FieldLink"))
    {
      if (objectMember != null)
      {
        add(objectMember);
      }
    }

    return objectMember;
  }

  public void endElement(java.lang.String name, Map props)
  {
  }

  /**
   * Returns the index of the first link whose from and to field names equal the arguments ignoring
   * case, or -1 when either argument is null or nothing matches. For example, with links A to B
   * and then a to b, find("a","b") returns 0. Null entries and links with a null field name are
   * skipped.
   */
  public int find(String fromFieldName,String toFieldName)
  {
    if (fromFieldName == null || toFieldName == null) {
      return -1;
    }

    for (int i = 0, c = super.size(); i < c; i++)
    {
      IFieldLink l = getFieldLink(i);
      if (l != null)
      {
        String l1 = l.getFromField().getName();
        String l2 = l.getToField().getName();
        if (l1 != null && l2 != null && l1.equalsIgnoreCase(fromFieldName) && l2.equalsIgnoreCase(toFieldName))
        {
          return i;
        }
      }
    }

    return -1;
  }

  public IFieldLink getFieldLink(int index)
  {
    return (IFieldLink)super.get(index);
  }

  public void readElement(java.lang.String name, java.lang.String value, Attributes attributes, Map props)
  {

  }

  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeStartElement("PriteRio.FieldLinks",
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(writer, context);
    writer.writeEndElement("PriteRio.FieldLinks");
  }

  public void save(XMLWriter writer, String idString, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(idString, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(idString);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    // number of links
    int c = super.size();
    
    // Entries are written in list order, each under the element name FieldLink that createMember
    // expects, so reading them back keeps the order.
    for (int i = 0; i < c; i++)
    {
      IXMLSerializable fieldLink = (IXMLSerializable)getFieldLink(i);
      fieldLink.save(writer, "FieldLink", context);
    }
  }

  public void startElement(java.lang.String name, Map props, Attributes attributes)
  {
  }

  /*
  * If we add anything other than an IFieldLink, we will throw a class cast exception. null will throw a NullPointerException
  */
  public boolean add(Object obj)
  {
    // The checks run before super.add, so a rejected object leaves the list unchanged;
    // createMember relies on this method for every loaded link.
    if (obj == null)
    {
      throw new NullPointerException();
    }
    else if (!(obj instanceof IFieldLink))
    {
      throw new ClassCastException();
    }

    return super.add(obj);
  }

  /*
  * If we insert anything other than an IFieldLink, we will throw a class cast exception. null will throw a NullPointerException
  */
  public void add(int index, Object obj)
  {
    // Same checks as the single-argument add, again made before the list is touched.
    if (obj == null)
    {
      throw new NullPointerException();
    }
    else if (!(obj instanceof IFieldLink))
    {
      throw new ClassCastException();
    }

    super.add(index, obj);
  }

}
