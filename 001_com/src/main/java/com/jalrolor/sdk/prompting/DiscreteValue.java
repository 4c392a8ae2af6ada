/*
 * Holds one prompt value as a string together with a separate null flag, and moves it between
 * object copies and XML. An instance built with no argument, or with a null string, starts flagged
 * null; a non-null string clears the flag. clone and copyTo copy both fields through the
 * IDiscreteValue setters, and hasContent compares them the same way. On reading, readElement
 * receives child elements by name; on writing, both save overloads wrap the same saveContents
 * body, so the IsNull and Value element names must stay the same for reading and writing.
 */
package com.jalrolor.sdk.prompting;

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

public class DiscreteValue implements IDiscreteValue, IXMLSerializable, IClone
{
  /**
   * Defaults to true, so an instance made by the no-argument constructor, as clone makes one,
   * reads as null until copyTo or readElement sets it.
   */
  private boolean m_isNull = true;
  private String  m_value;

  public DiscreteValue(String value)
  {
    if(value != null)
    {
      m_isNull = false;
      m_value = value;
    }
  }

  public DiscreteValue()
  {
  }

  public boolean getIsNull()
  {
    return m_isNull;
  }

  public void setIsNull(boolean isNull)
  {
    m_isNull = isNull;
  }

  public String getValue()
  {
    return m_value;
  }

  /**
   * Changes only the string and leaves the null flag untouched.
   */
  public void setValue(String value)
  {
    m_value = value;
  }

  public Object clone(boolean deep)
  {
    DiscreteValue newObj = new DiscreteValue();
    copyTo(newObj,deep);
    return newObj;
  }

  /**
   * Throws NullPointerException for a null target and ClassCastException for anything that is not
   * an IDiscreteValue, so the target may be any implementation of that interface.
   */
  public void copyTo(Object to, boolean deep)
  {
    if (to == null)
    {
      throw new NullPointerException();
    }

    if (!(to instanceof IDiscreteValue))
    {
      throw new ClassCastException();
    }

    IDiscreteValue dstVal = (IDiscreteValue)to;

    dstVal.setIsNull(m_isNull);
    dstVal.setValue(m_value);
  }

  /**
   * Returns true only when the other object is an IDiscreteValue with the same null flag and a
   * value that CloneUtil.equalStrings treats as equal; null or another type gives false.
   */
  public boolean hasContent(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (!(obj instanceof IDiscreteValue))
    {
      return false;
    }

    IDiscreteValue dsv = (IDiscreteValue)obj;

    if (m_isNull != dsv.getIsNull())
    {
      return false;
    }

    if (!CloneUtil.equalStrings(m_value, dsv.getValue()))
    {
      return false;
    }

    return true;
  }

  private static final String IS_NULL_ELEMENT = "IsNull";
  private static final String CLASS_ELEMENT = "DiscreteValue";
  private static final String VALUE_ELEMENT = "Value";

  /**
   * Each matching element overwrites one field and other names are skipped, so a Value element
   * does not clear the null flag; only the IsNull element sets it.
   */
  public void readElement(String elementName, String elementPCData, Attributes attrs, Map context)
  {
    if (elementName.equals(IS_NULL_ELEMENT))
    {
      m_isNull = XMLConverter.getBoolean(elementPCData);
    }
    else if (elementName.equals(VALUE_ELEMENT))
    {
      m_value = elementPCData;
    }
  }

  public void startElement(String elementName, Map context, Attributes attrs)
  {
  }

  public void endElement(String childPropertyName, Map context)
  {
  }

  public Object createMember(String memberName, Attributes attrs, XMLSerializationContext xctx, Map context, boolean[] memberIsXMLSerializable)
  {
      return null;
  }

  public void save(XMLWriter xw, XMLSerializationContext xctx) throws IOException
  {
    Attributes attrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
    xw.writeStartElement(CLASS_ELEMENT, attrs);
    saveContents(xw, xctx);
    xw.writeEndElement(CLASS_ELEMENT);
  }

  public void save(XMLWriter xw, String elementName, XMLSerializationContext xctx) throws IOException
  {
    xw.writeStartObjectElement(elementName, "2", this, xctx);
    saveContents(xw, xctx);
    xw.writeEndElement(elementName);
  }

  public void saveContents(XMLWriter xw, XMLSerializationContext xctx) throws IOException
  {
    xw.writeBooleanElement(IS_NULL_ELEMENT, m_isNull, null);
    xw.writeTextElement(VALUE_ELEMENT, m_value, null);
  }

}
