/*
 * Adds section-spanning geometry and line settings to a ReportObject for drawn shapes: the end
 * section name, an extend-to-bottom flag, a line thickness, and bottom and right coordinates. The
 * line colour is not held here; its accessors read and write the border's colour value. As in
 * other definition classes, the setters assign through controllableMixin.makeChange. copyTo and
 * hasContent each handle the base class first and then these five fields. The XML reading and
 * saveContents cover the same five fields, using the tag constants at the end.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class DrawingObject extends ReportObject 
   implements IDrawingObject, IClone, IXMLSerializable
{

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setEndSectionName(String) */
  public void setEndSectionName(final String endSectionName)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        // The qualified DrawingObject.this is required because the parameter has the same name as
        // the field. Without it, the assignment would hit the parameter.
        DrawingObject.this.endSectionName = endSectionName;
      }
    });
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getEndSectionName() */
  public String getEndSectionName()
  {
    return endSectionName;
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setEnableExtendToBottomOfSection(boolean)
   */
  public void setEnableExtendToBottomOfSection(
    final boolean enableExtendToBottomOfSection)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        DrawingObject.this.enableExtendToBottomOfSection =
          enableExtendToBottomOfSection;
      }
    });
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getEnableExtendToBottomOfSection() */
  public boolean getEnableExtendToBottomOfSection()
  {
    return enableExtendToBottomOfSection;
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setLineStyle(LineStyle)
   */
  public void setLineStyle(LineStyle lineStyle)
  {
    // nothing
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getLineStyle()
   */
  public LineStyle getLineStyle()
  {
    // Line style is fixed: setLineStyle ignores its argument and this always returns noLine.
    return LineStyle.noLine;
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setLineThickness(int)
   */
  public void setLineThickness(final int lineThickness)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        DrawingObject.this.lineThickness = lineThickness;
      }
    });
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getLineThickness()
   */
  public int getLineThickness()
  {
    return lineThickness;
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setLineColor(Color)
   */
  public void setLineColor(Color lineColor)
  {
    // A null colour is rejected before conversion, so the border value is left untouched.
    if (lineColor == null)
    {
      throw new IllegalArgumentException();
    }

    // The colour is converted to an int and stored as the border colour. Line colour and border
    // colour are therefore one shared value, and getLineColor converts it back from that int.
    int colorValue = ColorConverter.toInt(lineColor);

    getBorder().setBorderColorValue(colorValue);
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getLineColor()
   */
  public Color getLineColor()
  {
    return ColorConverter.toColor(getBorder().getBorderColorValue());
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getLineColorValue()
   */
  public int getLineColorValue()
  {
    return getBorder().getBorderColorValue();
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setLineColorValue(int)
   */
  public void setLineColorValue(int lineColor)
  {
    // Writes the raw int straight to the border with no check, unlike the Color-taking setter.
    getBorder().setBorderColorValue(lineColor);
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setBottom(int)
   */
  public void setBottom(final int bottom)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        DrawingObject.this.bottom = bottom;
      }
    });
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getBottom()
   */
  public int getBottom()
  {
    return bottom;
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#setRight(int)
   */
  public void setRight(final int right)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        DrawingObject.this.right = right;
      }
    });
  }

  /** @see com.dranetor.sdk.occa.report.definition.IDrawingObject#getRight()
   */
  public int getRight()
  {
    return right;
  }


  // Instance Methods #########################################################

  /** @see ReportObject#isMarginAdjusted() */
  boolean isMarginAdjusted()
  {
    // Returns a fixed false for every drawing object.
    return false;
  }


  // Begin Persistence Support ################################################
  // Begin IClone Support #####################################################
  
  public Object clone(boolean deep)
  {    
    return null;
  }

  /** @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean) */
  public void copyTo(Object clone, boolean deep)
  {    
    // Base fields are copied before the type check. A non-IDrawingObject target has already been
    // partly filled when ClassCastException is thrown.
    super.copyTo (clone, deep);
    
    if (!(clone instanceof IDrawingObject))
    {
      throw new ClassCastException();
    }

    IDrawingObject newDrawingObject = (IDrawingObject)clone;

    // Line colour is not set here because it is held by the border, not by a field of this class.
    newDrawingObject.setEndSectionName(endSectionName);
    newDrawingObject.setEnableExtendToBottomOfSection(enableExtendToBottomOfSection);
    newDrawingObject.setLineThickness(lineThickness);
    newDrawingObject.setBottom(bottom);
    newDrawingObject.setRight(right);
  }

  /** @see IClone#hasContent(Object) */
  public boolean hasContent(Object original)
  {
    // Returns true only if the base content and all five fields match. A null or
    // non-IDrawingObject original gives false.
    if (original == null)
    {
      return false;
    }

    if (!(original instanceof IDrawingObject))
    {
      return false;
    }

    IDrawingObject originalDrawingObject = (IDrawingObject)original;

    if (super.hasContent(originalDrawingObject) == false)
    {
      return false;
    }

    if (bottom != originalDrawingObject.getBottom())
    {
      return false;
    }
    if (right != originalDrawingObject.getRight())
    {
      return false;
    }
    if (lineThickness != originalDrawingObject.getLineThickness())
    {
      return false;
    }
    if (enableExtendToBottomOfSection != originalDrawingObject.getEnableExtendToBottomOfSection())
    {
      return false;
    }
    // The end section name is compared without regard to case. For example, Section2 and SECTION2
    // count as equal, while every numeric and flag field must match exactly.
    if (!CloneUtil.equalStringsIgnoreCase(endSectionName, originalDrawingObject.getEndSectionName()))
    {
      return false;
    }
    return true;
  }
  
  /** @see IXMLSerializable#endElement(String, Map) */
  public void endElement(String localName, Map userData)
  {
  }

  /** @see IXMLSerializable#readElement(String, String, Attributes, Map) */
  public void readElement(String localName, String data, Attributes atts,
    Map userData)
  {
    // The base class reads first. Unmatched names leave these fields unchanged.
    super.readElement(localName,data,atts,userData);
    
    // Base fields
    if (localName.equals (bottomKey)) {
      bottom = XMLConverter.getInt(data);
    } else if (localName.equals (endSectionNameKey)) {
      // The element text is stored as-is, with no conversion or trimming.
      endSectionName = data;
    } else if (localName.equals (lineThicknessKey)) {
      // The converted values are assigned to int fields.
      lineThickness = XMLConverter.getInteger(data);
    } else if (localName.equals (rightKey)) {
      right = XMLConverter.getInteger(data);
    } else if (localName.equals (extendToBottomOfSectionKey)) {
      enableExtendToBottomOfSection = XMLConverter.getBooleanValue(data);
    }
  }

  /** @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[]) */
  public Object createMember(String localName, Attributes atts,
    XMLSerializationContext context, Map userData, boolean[] recordObject)
  {
    return super.createMember(localName,atts,context,userData,recordObject);
  }
  
  /** @see IXMLSerializable#startElement(String, Map, Attributes) */
  public void startElement(String localName, Map userData, Attributes atts)
  {
  }
  
  /** @see IXMLSerializable#save(XMLWriter, XMLSerializationContext) */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
  }

  /** @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext) */
  public void save(XMLWriter writer, String tag, XMLSerializationContext context)
    throws IOException
  {
  }
  
  /** @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext) */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // The base contents come first, then the five fields under the tag constants below.
    super.saveContents(writer, context);

    // Base fields
    writer.writeIntElement(bottomKey, bottom, null);
    writer.writeTextElement(endSectionNameKey, endSectionName, null);
    writer.writeBooleanElement(extendToBottomOfSectionKey, enableExtendToBottomOfSection, null);
    writer.writeIntElement(lineThicknessKey, lineThickness, null);
    writer.writeIntElement(rightKey, right, null);
  }
  
  // Fields ###################################################################
  

  // IDrawingObject fields
  private String endSectionName = null;

  private boolean enableExtendToBottomOfSection = false;

  /**
   * Thickness starts at 20, so an object whose thickness is never set still writes 20.
   */
  private int lineThickness = 20;

  private int bottom = 0;

  private int right = 0;



  // Constants ################################################################

  // Tag name constants
  // IDrawingObject fields
  private static final String endSectionNameKey = "EndSectionName";
  /**
   * These names tie saveContents to readElement. Renaming one stops saved documents from filling
   * that field.
   */
  private static final String extendToBottomOfSectionKey = "ExtendToBottomOfSection";
  private static final String lineThicknessKey = "LineThickness";
  private static final String bottomKey = "Bottom";
  private static final String rightKey = "Right";
}
