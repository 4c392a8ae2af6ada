/*
 * Holds four integer page margins and moves them between objects and XML. The copy constructor and
 * clone both funnel into copyTo, which writes through the IPageMargins setters, while hasContent
 * compares the same four values through the getters. saveContents writes Top, Bottom, Left and
 * Right as int elements and readElement parses those same names back, so the two must stay in
 * step.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageMargins
  implements IPageMargins, IClone, IXMLSerializable
{
  /**
   * All four margins start at 0, so a side whose element is missing from the XML stays 0.
   */
  private int marginTop = 0;
  private int marginBottom = 0;
  private int marginLeft = 0;
  private int marginRight = 0;
  
  /**
   * Delegates to the source's copyTo with deep set to true; a null source fails with
   * NullPointerException at this call.
   */
  public PageMargins(IPageMargins source)
  {
    source.copyTo(this, true);
  }
  
  public PageMargins() {}
  
  public Object clone(boolean deep)
  {
    PageMargins copy = new PageMargins();
    copyTo(copy, deep);
    return copy;
  }
  
  /**
   * Compares by value: any IPageMargins with equal top, bottom, left and right returns true, even
   * if it is another class; null or any other type returns false.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IPageMargins)) {
      return false;
    }
    IPageMargins margins = (IPageMargins)other;
    if (marginTop != margins.getTop()) {
      return false;
    }
    if (marginBottom != margins.getBottom()) {
      return false;
    }
    if (marginLeft != margins.getLeft()) {
      return false;
    }
    if (marginRight != margins.getRight()) {
      return false;
    }
    return true;
  }
  
  /**
   * Writes all four values through the target's setters, and deep changes nothing because the
   * fields are primitives. A null target throws NullPointerException and a non-IPageMargins target
   * throws ClassCastException before anything is written.
   */
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    if (!(target instanceof IPageMargins)) {
      throw new ClassCastException();
    }
    IPageMargins margins = (IPageMargins)target;
    margins.setTop(marginTop);
    margins.setBottom(marginBottom);
    margins.setLeft(marginLeft);
    margins.setRight(marginRight);
  }
  
  public int getTop()
  {
    return marginTop;
  }
  
  public int getBottom()
  {
    return marginBottom;
  }
  
  public int getLeft()
  {
    return marginLeft;
  }
  
  public int getRight()
  {
    return marginRight;
  }
  
  public void setTop(int top)
  {
    marginTop = top;
  }
  
  public void setBottom(int bottom)
  {
    marginBottom = bottom;
  }
  
  public void setLeft(int left)
  {
    marginLeft = left;
  }
  
  public void setRight(int right)
  {
    marginRight = right;
  }
  
  /**
   * Names are matched case-sensitively, and any other name is ignored, leaving every field as it
   * was.
   */
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    if (name.equals("Top")) {
      marginTop = XMLConverter.getInt(value);
    } else if (name.equals("Bottom")) {
      marginBottom = XMLConverter.getInt(value);
    } else if (name.equals("Left")) {
      marginLeft = XMLConverter.getInt(value);
    } else if (name.equals("Right")) {
      marginRight = XMLConverter.getInt(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.PageMargins", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    
    writer.writeEndElement("PriteRio.PageMargins");
  }
  
  /**
   * Unlike the other save, this one lets the caller choose the element name, so the margins can be
   * written as a member inside a larger object.
   */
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
    writer.writeIntElement("Top", marginTop, null);
    writer.writeIntElement("Bottom", marginBottom, null);
    writer.writeIntElement("Left", marginLeft, null);
    writer.writeIntElement("Right", marginRight, null);
  }
  
  /**
   * Returns null because the margins have no child objects; every value arrives as a simple
   * element through readElement.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    return null;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
  
  public void endElement(String name, Map map) {}
}
