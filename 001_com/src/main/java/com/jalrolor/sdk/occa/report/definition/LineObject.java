/*
 * Represents a straight line on a report, built on DrawingObject and keeping no state of its own:
 * the constructor marks the kind as line, and copying, comparing, reading and writing defer to
 * DrawingObject. The line's style lives in the border, written to both the top and left line
 * styles and read back from whichever suits the line's shape as given by its left, right, top and
 * bottom.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class LineObject
  extends DrawingObject
  implements ILineObject, IClone
{
  /**
   * Chains to the default constructor first so the kind is line, then lets object copy its
   * properties into this one.
   */
  public LineObject(ILineObject object)
  {
    this();
    object.copyTo(this, true);
  }
  
  public LineObject()
  {
    setKind(ReportObjectKind.line);
  }
  
  public Object clone(boolean deep)
  {
    LineObject lineobject = new LineObject();
    copyTo(lineobject, deep);
    return lineobject;
  }
  
  /**
   * The base class copies before the type check, so if it accepts a destination that is not an
   * ILineObject, that destination already holds the copied values when ClassCastException is
   * thrown.
   */
  public void copyTo(Object destination, boolean deep)
  {
    super.copyTo(destination, deep);
    if (!(destination instanceof ILineObject)) {
      throw new ClassCastException();
    }
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map referencedObjects, boolean[] createSucceeded)
  {
    return super.createMember(name, attributes, context, referencedObjects, createSucceeded);
  }
  
  /**
   * A horizontal line, say left 100, right 500, top 200, bottom 200, gives zeroWidth false against
   * true, so the top style is returned; a vertical line returns the left style. A point or a box
   * falls into the first branch, and a left style of noLine there falls back to the top style.
   */
  public LineStyle getLineStyle()
  {
    IBorder crborder = getBorder();
    boolean zeroWidth = getLeft() == getRight();
    // Both or neither extent zero: prefer the left style unless it is empty
    if (zeroWidth == (getTop() == getBottom()))
    {
      LineStyle crlinestyle = crborder.getLeftLineStyle();
      if (crlinestyle != LineStyle.noLine) {
        return crlinestyle;
      }
      return crborder.getTopLineStyle();
    }
    if (zeroWidth) {
      return crborder.getLeftLineStyle();
    }
    return crborder.getTopLineStyle();
  }
  
  /**
   * Writing the style to both top and left makes getLineStyle return it whatever the line's
   * orientation; the right and bottom styles are not touched.
   */
  public void setLineStyle(LineStyle LineStyle)
  {
    if (LineStyle == null) {
      throw new IllegalArgumentException();
    }
    IBorder crborder = getBorder();
    crborder.setTopLineStyle(LineStyle);
    crborder.setLeftLineStyle(LineStyle);
  }
  
  /**
   * Compares only what DrawingObject compares, once obj is known to be a line, so a line never
   * matches a drawing object of another kind.
   */
  public boolean hasContent(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ILineObject)) {
      return false;
    }
    ILineObject iLineObject = (ILineObject)obj;
    if (!super.hasContent(iLineObject)) {
      return false;
    }
    return true;
  }
  
  /**
   * A line reads no elements of its own; every element name is handled by DrawingObject.
   */
  public void readElement(String name, String value, Attributes attributes, Map referencedObjects)
  {
    super.readElement(name, value, attributes, referencedObjects);
  }
  
  /**
   * Top-level form, with header attributes derived from the runtime class name around the
   * DrawingObject contents.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.LineObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.LineObject");
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * Nothing is added to the DrawingObject contents, matching readElement, which reads nothing
   * extra.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
  }
  
  public void startElement(String name, Map referencedObjects, Attributes attributes) {}
}
