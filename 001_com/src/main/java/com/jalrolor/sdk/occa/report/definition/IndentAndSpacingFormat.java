/*
 * Holds a paragraph's indents and line spacing and moves them between format objects and XML. A
 * new format has zero indents and a spacing of 1.0 of type multipleSpacing; the setters reject
 * negative left and right indents, negative spacing and a null spacing type. copyTo pushes every
 * field through the destination's setters, while readElement writes fields directly, and
 * readElement and saveContents share the same five element names so a saved format reads back
 * field by field. hasContent is a field-by-field equality test, not an emptiness check.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class IndentAndSpacingFormat
  implements IIndentAndSpacingFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
  private int firstLineIndent = 0;
  private int leftIndent = 0;
  private int rightIndent = 0;
  private double lineSpacing = 1.0D;
  private LineSpacingType lineSpacingType = LineSpacingType.multipleSpacing;
  
  /**
   * Fills the new object by letting other copy itself into it; a null other throws
   * NullPointerException before anything is copied.
   */
  public IndentAndSpacingFormat(IIndentAndSpacingFormat other)
  {
    other.copyTo(this, true);
  }
  
  public IndentAndSpacingFormat() {}
  
  /**
   * deep is handed on to copyTo, but every field is a primitive or a shared LineSpacingType
   * instance, so shallow and deep clones come out the same.
   */
  public Object clone(boolean deep)
  {
    IndentAndSpacingFormat indentandspacingformat = new IndentAndSpacingFormat();
    copyTo(indentandspacingformat, deep);
    return indentandspacingformat;
  }
  
  /**
   * Because copying goes through the destination's setters, a negative indent or spacing that
   * readElement stored here makes copyTo, clone and the copy constructor throw
   * IllegalArgumentException.
   */
  public void copyTo(Object destination, boolean deep)
  {
    if (destination == null) {
      throw new NullPointerException();
    }
    if (!(destination instanceof IIndentAndSpacingFormat)) {
      throw new ClassCastException();
    }
    IIndentAndSpacingFormat iIndentandspacingformat = (IIndentAndSpacingFormat)destination;
    // Setters run in this order; if one throws, the fields set before it already hold the copied
    // values in the destination.
    iIndentandspacingformat.setFirstLineIndent(this.firstLineIndent);
    iIndentandspacingformat.setLeftIndent(this.leftIndent);
    iIndentandspacingformat.setRightIndent(this.rightIndent);
    iIndentandspacingformat.setLineSpacing(this.lineSpacing);
    iIndentandspacingformat.setLineSpacingType(this.lineSpacingType);
  }
  
  /**
   * Returns null and leaves createSucceeded untouched, since all five values arrive as simple
   * elements handled by readElement.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map referencedObjects, boolean[] createSucceeded)
  {
    return null;
  }
  
  /**
   * No per-element state is kept: each value is taken whole in readElement, so the start and end
   * callbacks do nothing.
   */
  public void endElement(String name, Map referencedObjects) {}
  
  public int getFirstLineIndent()
  {
    return this.firstLineIndent;
  }
  
  public int getLeftIndent()
  {
    return this.leftIndent;
  }
  
  public double getLineSpacing()
  {
    return this.lineSpacing;
  }
  
  public LineSpacingType getLineSpacingType()
  {
    return this.lineSpacingType;
  }
  
  public int getRightIndent()
  {
    return this.rightIndent;
  }
  
  /**
   * True only when all five values match other's. Line spacing is compared with exact double
   * equality, so 1.0 and 1.0000001 differ, and a NaN spacing, which setLineSpacing accepts because
   * NaN < 0 is false, never matches even itself.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IIndentAndSpacingFormat)) {
      return false;
    }
    IIndentAndSpacingFormat otherCast = (IIndentAndSpacingFormat)other;
    if (this.firstLineIndent != otherCast.getFirstLineIndent()) {
      return false;
    }
    if (this.leftIndent != otherCast.getLeftIndent()) {
      return false;
    }
    if (this.rightIndent != otherCast.getRightIndent()) {
      return false;
    }
    if (this.lineSpacing != otherCast.getLineSpacing()) {
      return false;
    }
    // Reference comparison is enough because LineSpacingType only ever has its two shared
    // instances.
    if (this.lineSpacingType != otherCast.getLineSpacingType()) {
      return false;
    }
    return true;
  }
  
  /**
   * Unknown element names are ignored. Values bypass the setter checks, so a LeftIndent of -5 in
   * the XML is stored as -5; an unrecognised LineSpacingType string makes from_string throw
   * IndexOutOfBoundsException.
   */
  public void readElement(String name, String value, Attributes attributes, Map referencedObjects)
  {
    if (name.equals("FirstLineIndent")) {
      this.firstLineIndent = XMLConverter.getInt(value);
    } else if (name.equals("LeftIndent")) {
      this.leftIndent = XMLConverter.getInt(value);
    } else if (name.equals("RightIndent")) {
      this.rightIndent = XMLConverter.getInt(value);
    } else if (name.equals("LineSpacing")) {
      this.lineSpacing = XMLConverter.getDoubleValue(value);
    } else if (name.equals("LineSpacingType")) {
      this.lineSpacingType = LineSpacingType.from_string(value);
    }
  }
  
  /**
   * Top-level form: the element's header attributes are derived from this object's runtime class
   * name, then the five values follow.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.IndentAndSpacingFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.IndentAndSpacingFormat");
  }
  
  /**
   * Nested form: the element takes the name the enclosing object chose for this member, with the
   * same five values inside.
   */
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * Names and order here must stay in step with readElement; renaming an element on one side only
   * loses that value when the XML is read back.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeIntElement("FirstLineIndent", this.firstLineIndent, null);
    writer.writeIntElement("LeftIndent", this.leftIndent, null);
    writer.writeIntElement("RightIndent", this.rightIndent, null);
    writer.writeDoubleElement("LineSpacing", this.lineSpacing, null);
    writer.writeEnumElement("LineSpacingType", this.lineSpacingType, null);
  }
  
  /**
   * Unlike the other two indents, the first line indent is not range-checked, so a negative value
   * is stored as given.
   */
  public void setFirstLineIndent(int FirstLineIndent)
  {
    this.firstLineIndent = FirstLineIndent;
  }
  
  public void setLeftIndent(int LeftIndent)
  {
    if (LeftIndent < 0) {
      throw new IllegalArgumentException();
    }
    this.leftIndent = LeftIndent;
  }
  
  public void setLineSpacing(double LineSpacing)
  {
    if (LineSpacing < 0.0D) {
      throw new IllegalArgumentException();
    }
    this.lineSpacing = LineSpacing;
  }
  
  public void setLineSpacingType(LineSpacingType LineSpacingType)
  {
    if (LineSpacingType == null) {
      throw new IllegalArgumentException();
    }
    this.lineSpacingType = LineSpacingType;
  }
  
  public void setRightIndent(int RightIndent)
  {
    if (RightIndent < 0) {
      throw new IllegalArgumentException();
    }
    this.rightIndent = RightIndent;
  }
  
  public boolean skipWritingIdenticalObject()
  {
    return true;
  }
  
  public void startElement(String name, Map referencedObjects, Attributes attributes) {}
}
