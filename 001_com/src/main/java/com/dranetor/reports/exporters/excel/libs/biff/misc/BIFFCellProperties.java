/*
 * Immutable set of cell formatting attributes (alignment, borders, fill, colors, protection,
 * number format) that serves as a hash key in BIFFCellPropertyTable and is copied into an XF
 * record by applyTo. Enum inputs are stored as their numeric codes, with null becoming 0, and
 * turned back into enums with fromCode on read. Colors stay as Color objects and are resolved to
 * palette indexes only when applyTo calls BIFFColorTable.findIndex. The constructors chain from
 * the shortest to the full one, filling defaults along the way.
 */
package com.dranetor.reports.exporters.excel.libs.biff.misc;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.records.XF;

import java.awt.Color;

public class BIFFCellProperties
{
   private static final Color DEFAULT_BORDER_COLOR = Color.black;
   private static final Color DEFAULT_BACKGROUND_COLOR = Color.white;
   private static final Color DEFAULT_FONT_COLOR = Color.black;
   /**
    * True for style XFs, false for cell XFs; copied to the XF's isStyle flag.
    */
   private final boolean isStyle;
   private final short parentXf;
   /**
    * Font table index; applyTo writes it to the XF one higher.
    */
   private final short fontIndex;
   private final boolean locked;
   private final boolean hidden;
   private final boolean wrapText;
   private final boolean shrinkToFit;
   private final boolean justifyLast;
   private final byte horizontalAlignment;
   private final byte verticalAlignment;
   /**
    * Kept as an int and copied unchanged into the XF.
    */
   private final int rotation;
   private final byte leftBorderStyle;
   private final byte rightBorderStyle;
   private final byte topBorderStyle;
   private final byte bottomBorderStyle;
   private final byte fillPattern;
   /**
    * These public colors are read directly by BIFFCellPropertyTable to register them in the color
    * table; null means "use the default" in applyTo.
    */
   public final Color leftBorderColor;
   public final Color rightBorderColor;
   public final Color topBorderColor;
   public final Color bottomBorderColor;
   public final Color backgroundColor;
   /**
    * Despite the name, applyTo writes this color as the fill foreground color, and
    * addCellProperties passes the pattern color here.
    */
   public final Color fontColor;
   public final short numberFormat;
   /**
    * Numeric code of a CellReadingOrder, 0 when constructed with null.
    */
   private final int readingOrder;
   private final short indent;
   private final boolean mergeCells;
   private final byte diagonalBorderStyle;

   public BIFFCellProperties()
   {
      // A cell (non-style) entry with parent XF 0 and font 0; BIFFCellPropertyTable uses this one
      // as its default-properties reference.
      this(false);
   }

   public BIFFCellProperties(boolean isStyle)
   {
      this(isStyle, (short) 0, (short) 0);
   }

   public BIFFCellProperties(boolean _isStyle, short _parentXf, short _fontIndex)
   {
      // Defaults: general horizontal and top vertical alignment, no rotation, no borders or fill,
      // black borders and font color, white background, number format 0, no wrap, no shrink, no
      // justify-last, and context reading order.
      this(_isStyle, _parentXf, _fontIndex, BIFFEnums.HorizontalAlignment.GENERAL, BIFFEnums.VerticalAlignment.TOP, 0, BIFFEnums.BorderLineStyle.NONE, BIFFEnums.BorderLineStyle.NONE,
           BIFFEnums.BorderLineStyle.NONE, BIFFEnums.BorderLineStyle.NONE, BIFFEnums.FillPattern.NO_FILL, BIFFCellProperties.DEFAULT_BORDER_COLOR, BIFFCellProperties.DEFAULT_BORDER_COLOR,
           BIFFCellProperties.DEFAULT_BORDER_COLOR, BIFFCellProperties.DEFAULT_BORDER_COLOR, BIFFCellProperties.DEFAULT_BACKGROUND_COLOR, BIFFCellProperties.DEFAULT_FONT_COLOR, (byte) 0,
           false, false, false, BIFFEnums.CellReadingOrder.CONTEXT);
   }

   public BIFFCellProperties(boolean _isStyle, short _parentXf, short _fontIndex, BIFFEnums.HorizontalAlignment _horizontalAlignment, BIFFEnums.VerticalAlignment _verticalAlignment,
                             int _rotation, BIFFEnums.BorderLineStyle _leftBorderStyle, BIFFEnums.BorderLineStyle _rightBorderStyle, BIFFEnums.BorderLineStyle _topBorderStyle,
                             BIFFEnums.BorderLineStyle _bottomBorderStyle, BIFFEnums.FillPattern _fillPattern, Color _leftBorderColor, Color _rightBorderColor, Color _topBorderColor,
                             Color _bottomBorderColor, Color _backgroundColor, Color _fontColor, short _numberFormat, boolean _wrapText, boolean _shrinkToFit, boolean _justifyLast,
                             BIFFEnums.CellReadingOrder _readingOrder)
   {
      // Locked, not hidden, no indent, no merge and no diagonal border.
      this(_isStyle, _parentXf, _fontIndex, _horizontalAlignment, _verticalAlignment, _rotation, _leftBorderStyle, _rightBorderStyle, _topBorderStyle, _bottomBorderStyle,
           _fillPattern, _leftBorderColor, _rightBorderColor, _topBorderColor, _bottomBorderColor, _backgroundColor, _fontColor, _numberFormat, _wrapText, _shrinkToFit,
           _justifyLast, _readingOrder, true, false, (short) 0, false, BIFFEnums.BorderLineStyle.NONE);
   }

   /**
    * Also takes the protection flags, the indent, the merge flag and the diagonal border style of a
    * cell format (ExcelWorkbook registers formats through BIFFCellPropertyTable.addCellProperties).
    */
   public BIFFCellProperties(boolean _isStyle, short _parentXf, short _fontIndex, BIFFEnums.HorizontalAlignment _horizontalAlignment, BIFFEnums.VerticalAlignment _verticalAlignment,
                             int _rotation, BIFFEnums.BorderLineStyle _leftBorderStyle, BIFFEnums.BorderLineStyle _rightBorderStyle, BIFFEnums.BorderLineStyle _topBorderStyle,
                             BIFFEnums.BorderLineStyle _bottomBorderStyle, BIFFEnums.FillPattern _fillPattern, Color _leftBorderColor, Color _rightBorderColor, Color _topBorderColor,
                             Color _bottomBorderColor, Color _backgroundColor, Color _fontColor, short _numberFormat, boolean _wrapText, boolean _shrinkToFit, boolean _justifyLast,
                             BIFFEnums.CellReadingOrder _readingOrder, boolean _locked, boolean _hidden, short _indent, boolean _mergeCells,
                             BIFFEnums.BorderLineStyle _diagonalBorderStyle)
   {
      this.isStyle = _isStyle;
      this.parentXf = _parentXf;
      this.fontIndex = _fontIndex;
      // Each enum is reduced to its code here; a null enum is stored as 0, so it reads back as
      // whatever fromCode returns for 0.
      this.horizontalAlignment = (byte) ((null != _horizontalAlignment) ? _horizontalAlignment.getCode() : 0);
      this.verticalAlignment = (byte) ((null != _verticalAlignment) ? _verticalAlignment.getCode() : 0);
      this.rotation = _rotation;
      this.leftBorderStyle = (byte) ((null != _leftBorderStyle) ? _leftBorderStyle.getCode() : 0);
      this.rightBorderStyle = (byte) ((null != _rightBorderStyle) ? _rightBorderStyle.getCode() : 0);
      this.topBorderStyle = (byte) ((null != _topBorderStyle) ? _topBorderStyle.getCode() : 0);
      this.bottomBorderStyle = (byte) ((null != _bottomBorderStyle) ? _bottomBorderStyle.getCode() : 0);
      this.fillPattern = (byte) ((null != _fillPattern) ? _fillPattern.getCode() : 0);
      this.leftBorderColor = _leftBorderColor;
      this.rightBorderColor = _rightBorderColor;
      this.topBorderColor = _topBorderColor;
      this.bottomBorderColor = _bottomBorderColor;
      this.backgroundColor = _backgroundColor;
      this.fontColor = _fontColor;
      this.numberFormat = _numberFormat;
      this.readingOrder = ((null != _readingOrder) ? _readingOrder.getCode() : 0);
      this.wrapText = _wrapText;
      this.shrinkToFit = _shrinkToFit;
      this.justifyLast = _justifyLast;
      this.locked = _locked;
      this.hidden = _hidden;
      this.indent = _indent;
      this.mergeCells = _mergeCells;
      this.diagonalBorderStyle = (byte) ((null != _diagonalBorderStyle) ? _diagonalBorderStyle.getCode() : 0);
   }

   /**
    * Hashes only the colors, flags, parentXf, fontIndex, rotation and indent. Alignment, border
    * styles, fill pattern, number format, reading order, merge and diagonal style are left to
    * equals, so objects differing only in those collide in hashing yet still compare unequal. 1231
    * and 1237 are the values Boolean.hashCode uses.
    */
   @Override
   public int hashCode()
   {
      int result = 1;
      result = 31 * result + ((this.fontColor == null) ? 0 : this.fontColor.hashCode());
      result = 31 * result + ((this.bottomBorderColor == null) ? 0 : this.bottomBorderColor.hashCode());
      result = 31 * result + ((this.backgroundColor == null) ? 0 : this.backgroundColor.hashCode());
      result = 31 * result + ((this.leftBorderColor == null) ? 0 : this.leftBorderColor.hashCode());
      result = 31 * result + ((this.topBorderColor == null) ? 0 : this.topBorderColor.hashCode());
      result = 31 * result + ((this.rightBorderColor == null) ? 0 : this.rightBorderColor.hashCode());
      result = 31 * result + (this.hidden ? 1231 : 1237);
      result = 31 * result + this.parentXf;
      result = 31 * result + this.fontIndex;
      result = 31 * result + (this.isStyle ? 1231 : 1237);
      result = 31 * result + (this.locked ? 1231 : 1237);
      result = 31 * result + (this.wrapText ? 1231 : 1237);
      result = 31 * result + (this.justifyLast ? 1231 : 1237);
      result = 31 * result + this.rotation;
      result = 31 * result + (this.shrinkToFit ? 1231 : 1237);
      result = 31 * result + this.indent;
      return result;
   }

   /**
    * Compares every field, including those hashCode leaves out; colors are compared null-safely
    * with Color.equals.
    */
   @Override
   public boolean equals(Object obj)
   {
      if ( this == obj )
      {
         return true;
      }
      if ( obj == null )
      {
         return false;
      }
      if ( this.getClass() != obj.getClass() )
      {
         return false;
      }
      final BIFFCellProperties other = (BIFFCellProperties) obj;
      if ( this.bottomBorderStyle != other.bottomBorderStyle )
      {
         return false;
      }
      if ( this.leftBorderStyle != other.leftBorderStyle )
      {
         return false;
      }
      if ( this.topBorderStyle != other.topBorderStyle )
      {
         return false;
      }
      if ( this.rightBorderStyle != other.rightBorderStyle )
      {
         return false;
      }
      if ( this.fontColor == null )
      {
         if ( other.fontColor != null )
         {
            return false;
         }
      }
      else if ( !this.fontColor.equals(other.fontColor) )
      {
         return false;
      }
      if ( this.bottomBorderColor == null )
      {
         if ( other.bottomBorderColor != null )
         {
            return false;
         }
      }
      else if ( !this.bottomBorderColor.equals(other.bottomBorderColor) )
      {
         return false;
      }
      if ( this.backgroundColor == null )
      {
         if ( other.backgroundColor != null )
         {
            return false;
         }
      }
      else if ( !this.backgroundColor.equals(other.backgroundColor) )
      {
         return false;
      }
      if ( this.leftBorderColor == null )
      {
         if ( other.leftBorderColor != null )
         {
            return false;
         }
      }
      else if ( !this.leftBorderColor.equals(other.leftBorderColor) )
      {
         return false;
      }
      if ( this.topBorderColor == null )
      {
         if ( other.topBorderColor != null )
         {
            return false;
         }
      }
      else if ( !this.topBorderColor.equals(other.topBorderColor) )
      {
         return false;
      }
      if ( this.rightBorderColor == null )
      {
         if ( other.rightBorderColor != null )
         {
            return false;
         }
      }
      else if ( !this.rightBorderColor.equals(other.rightBorderColor) )
      {
         return false;
      }
      if ( this.fillPattern != other.fillPattern )
      {
         return false;
      }
      if ( this.hidden != other.hidden )
      {
         return false;
      }
      if ( this.horizontalAlignment != other.horizontalAlignment )
      {
         return false;
      }
      if ( this.parentXf != other.parentXf )
      {
         return false;
      }
      if ( this.fontIndex != other.fontIndex )
      {
         return false;
      }
      if ( this.isStyle != other.isStyle )
      {
         return false;
      }
      if ( this.numberFormat != other.numberFormat )
      {
         return false;
      }
      if ( this.locked != other.locked )
      {
         return false;
      }
      if ( this.wrapText != other.wrapText )
      {
         return false;
      }
      if ( this.readingOrder != other.readingOrder )
      {
         return false;
      }
      if ( this.justifyLast != other.justifyLast )
      {
         return false;
      }
      if ( this.rotation != other.rotation )
      {
         return false;
      }
      if ( this.verticalAlignment != other.verticalAlignment )
      {
         return false;
      }
      if ( this.shrinkToFit != other.shrinkToFit )
      {
         return false;
      }
      // Indent, merge flag and diagonal style are compared as well, so two formats differing only
      // in merging get separate XF indexes.
      if ( this.indent != other.indent || this.mergeCells != other.mergeCells || this.diagonalBorderStyle != other.diagonalBorderStyle )
      {
         return false;
      }
      return true;
   }

   public boolean isStyle()
   {
      return this.isStyle;
   }

   public short getParentXf()
   {
      return this.parentXf;
   }

   public short getFontIndex()
   {
      return this.fontIndex;
   }

   public boolean isLocked()
   {
      return this.locked;
   }

   public boolean isHidden()
   {
      return this.hidden;
   }

   public boolean isWrapText()
   {
      return this.wrapText;
   }

   public boolean isShrinkToFit()
   {
      return this.shrinkToFit;
   }

   public boolean isJustifyLast()
   {
      return this.justifyLast;
   }

   /**
    * Getters for coded fields rebuild the enum with fromCode instead of storing the enum.
    */
   public BIFFEnums.HorizontalAlignment getHorizontalAlignment()
   {
      return BIFFEnums.HorizontalAlignment.fromCode(this.horizontalAlignment);
   }

   public BIFFEnums.VerticalAlignment getVerticalAlignment()
   {
      return BIFFEnums.VerticalAlignment.fromCode(this.verticalAlignment);
   }

   public int getRotation()
   {
      return this.rotation;
   }

   public short getNumberFormat()
   {
      return this.numberFormat;
   }

   public BIFFEnums.BorderLineStyle getLeftBorderStyle()
   {
      return BIFFEnums.BorderLineStyle.fromCode(this.leftBorderStyle);
   }

   public BIFFEnums.BorderLineStyle getRightBorderStyle()
   {
      return BIFFEnums.BorderLineStyle.fromCode(this.rightBorderStyle);
   }

   public BIFFEnums.BorderLineStyle getTopBorderStyle()
   {
      return BIFFEnums.BorderLineStyle.fromCode(this.topBorderStyle);
   }

   public BIFFEnums.BorderLineStyle getBottomBorderStyle()
   {
      return BIFFEnums.BorderLineStyle.fromCode(this.bottomBorderStyle);
   }

   public BIFFEnums.FillPattern getFillPattern()
   {
      return BIFFEnums.FillPattern.fromCode(this.fillPattern);
   }

   public short getIndent()
   {
      return this.indent;
   }

   public boolean isMergeCells()
   {
      return this.mergeCells;
   }

   /**
    * Kept for the cell format only: the XF record written here has no diagonal border field.
    */
   public BIFFEnums.BorderLineStyle getDiagonalBorderStyle()
   {
      return BIFFEnums.BorderLineStyle.fromCode(this.diagonalBorderStyle);
   }

   public BIFFEnums.CellReadingOrder getReadingOrder()
   {
      return BIFFEnums.CellReadingOrder.fromCode(this.readingOrder);
   }

   /**
    * Overwrites each XF field it sets, so one XF instance can be reused across calls, as writeXfs
    * does. Neither the merge flag nor the diagonal style is copied.
    */
   public void applyTo(BIFFColorTable colorTable, XF _xf)
   {
      _xf.parentXfIndex = this.parentXf;
      // The font index is shifted by one: font 0 (the default font) is written as 1, and font 5 as
      // 6.
      _xf.fontIndex = (short) (this.fontIndex + 1);
      _xf.locked = this.isLocked();
      _xf.hidden = this.isHidden();
      _xf.isStyle = this.isStyle();
      // The parent is cleared on every call; writeXfs sets it afterwards for cell entries, so that
      // assignment must follow applyTo.
      _xf.parent = null;
      _xf.horizontalAlignment = BIFFEnums.HorizontalAlignment.fromCode(this.horizontalAlignment);
      _xf.verticalAlignment = BIFFEnums.VerticalAlignment.fromCode(this.verticalAlignment);
      _xf.shrinkToFit = this.isShrinkToFit();
      _xf.indent = this.indent;
      _xf.rotation = this.rotation;
      _xf.formatIndex = this.numberFormat;
      _xf.justifyLast = this.isJustifyLast();
      _xf.wrapText = this.isWrapText();
      _xf.leftBorder = BIFFEnums.BorderLineStyle.fromCode(this.leftBorderStyle);
      _xf.rightBorder = BIFFEnums.BorderLineStyle.fromCode(this.rightBorderStyle);
      _xf.topBorder = BIFFEnums.BorderLineStyle.fromCode(this.topBorderStyle);
      _xf.bottomBorder = BIFFEnums.BorderLineStyle.fromCode(this.bottomBorderStyle);
      // A null color falls back to the default before lookup. Colors must already be in the color
      // table for findIndex to locate them; getOrAddIndex in BIFFCellPropertyTable registers the
      // non-null ones.
      if ( null != this.leftBorderColor )
      {
         _xf.leftBorderColor = colorTable.findIndex(this.leftBorderColor);
      }
      else
      {
         _xf.leftBorderColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_BORDER_COLOR);
      }
      if ( null != this.rightBorderColor )
      {
         _xf.rightBorderColor = colorTable.findIndex(this.rightBorderColor);
      }
      else
      {
         _xf.rightBorderColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_BORDER_COLOR);
      }
      if ( null != this.topBorderColor )
      {
         _xf.topBorderColor = colorTable.findIndex(this.topBorderColor);
      }
      else
      {
         _xf.topBorderColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_BORDER_COLOR);
      }
      if ( null != this.bottomBorderColor )
      {
         _xf.bottomBorderColor = colorTable.findIndex(this.bottomBorderColor);
      }
      else
      {
         _xf.bottomBorderColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_BORDER_COLOR);
      }
      _xf.fillPattern = BIFFEnums.FillPattern.fromCode(this.fillPattern);
      if ( null != this.backgroundColor )
      {
         // The background color becomes the fill's background color index, white when unset.
         _xf.fillBackColor = colorTable.findIndex(this.backgroundColor);
      }
      else
      {
         _xf.fillBackColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_BACKGROUND_COLOR);
      }
      if ( null != this.fontColor )
      {
         // The fontColor field supplies the fill foreground color, not a font color; the font's
         // own color comes from the font record selected by fontIndex.
         _xf.fillForeColor = colorTable.findIndex(this.fontColor);
      }
      else
      {
         _xf.fillForeColor = colorTable.findIndex(BIFFCellProperties.DEFAULT_FONT_COLOR);
      }
      _xf.readingOrder = BIFFEnums.CellReadingOrder.fromCode(this.readingOrder);
   }

   /**
    * Fills a fresh XF rather than a reused one, so the result may be kept independently.
    */
   public XF toXF(BIFFColorTable colorTable)
   {
      final XF x = new XF();
      this.applyTo(colorTable, x);
      return x;
   }
}
