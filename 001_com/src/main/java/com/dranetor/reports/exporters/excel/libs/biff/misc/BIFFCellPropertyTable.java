/*
 * Assigns XF indexes to distinct BIFFCellProperties and writes all XF records in index order.
 * Positions 0 to 14 hold 15 style XFs and 15 holds the default cell XF. Positions 16 to 20 hold
 * five predefined style XFs, and added cell formats start at 21. getOrAddIndex deduplicates by
 * equality and registers a new entry's colors with the shared BIFFColorTable, so applyTo can
 * resolve them when writeXfs runs. writeXfs emits records in exactly this layout, so each stored
 * index equals the record's position.
 */
package com.dranetor.reports.exporters.excel.libs.biff.misc;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.records.XF;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BIFFCellPropertyTable
{
   public static final short NOT_FOUND = -1;
   private final Map<BIFFCellProperties, Short> xfIndexes = new HashMap();
   private final SortedMap<Short, BIFFCellProperties> propertiesByIndex = new TreeMap();
   /**
    * Fifteen identical style entries built with default properties; they occupy record positions 0
    * to 14.
    */
   private final BIFFCellProperties[] styleXfs = new BIFFCellProperties[15];
   private final BIFFCellProperties defaultProperties = new BIFFCellProperties(false);
   private final BIFFCellProperties[] predefinedStyles = new BIFFCellProperties[5];
   /**
    * Starts at 15 + 5 + 1 = 21: past the style XFs, the default cell XF at 15 and the five
    * predefined styles at 16 to 20.
    */
   private short nextIndex = (short) (15 + predefinedStyles.length + 1);
   private final BIFFColorTable colorTable;

   public BIFFCellPropertyTable(BIFFColorTable _colorTable)
   {
      this.colorTable = _colorTable;
      this.initStyles();
   }

   private void initStyles()
   {
      for ( int i = 0; i < 15; ++i )
      {
         this.styleXfs[i] = new BIFFCellProperties(true);
      }
      // The second argument is the parentXf stored in each predefined style, so 43, 41, 44, 42 and
      // 9 become parentXfIndex values in their records; all use font 0.
      this.predefinedStyles[0] = new BIFFCellProperties(true, (short) 43, (short) 0);
      this.predefinedStyles[1] = new BIFFCellProperties(true, (short) 41, (short) 0);
      this.predefinedStyles[2] = new BIFFCellProperties(true, (short) 44, (short) 0);
      this.predefinedStyles[3] = new BIFFCellProperties(true, (short) 42, (short) 0);
      this.predefinedStyles[4] = new BIFFCellProperties(true, (short) 9, (short) 0);
   }

   public final BIFFCellProperties getDefaultProperties()
   {
      return this.defaultProperties;
   }

   /**
    * The default cell XF is written right after the 15 style XFs, hence position 15.
    */
   public short getDefaultIndex()
   {
      return 15;
   }

   public short findIndex(BIFFCellProperties props)
   {
      // Default properties short-circuit to 15 and are never stored in the maps.
      if ( props.equals(this.defaultProperties) )
      {
         return 15;
      }
      final Short index = this.xfIndexes.get(props);
      if ( null != index )
      {
         return index;
      }
      return -1;
   }

   public BIFFCellProperties getProperties(short index)
   {
      // Only added entries are in the map, so indexes 0 to 20, including the default at 15, return
      // null.
      return this.propertiesByIndex.get(index);
   }

   public short getOrAddIndex(BIFFCellProperties props)
   {
      if ( props.equals(this.defaultProperties) )
      {
         return 15;
      }
      Short index = this.xfIndexes.get(props);
      if ( null == index )
      {
         // Checked before incrementing the short counter, which would otherwise wrap negative past
         // 32767.
         if ( this.nextIndex < 0 || this.nextIndex >= 32767 )
         {
            throw new IndexOutOfBoundsException("Run out of XF indexes");
         }
         index = this.nextIndex++;
         this.xfIndexes.put(props, index);
         this.propertiesByIndex.put(index, props);
         // Colors are registered only when an entry is first added; styles and the default
         // properties never pass through here, so their default colors are not registered by this
         // class.
         if ( null != props.fontColor )
         {
            this.colorTable.addColor(props.fontColor);
         }
         if ( null != props.backgroundColor )
         {
            this.colorTable.addColor(props.backgroundColor);
         }
         if ( null != props.leftBorderColor )
         {
            this.colorTable.addColor(props.leftBorderColor);
         }
         if ( null != props.topBorderColor )
         {
            this.colorTable.addColor(props.topBorderColor);
         }
         if ( null != props.rightBorderColor )
         {
            this.colorTable.addColor(props.rightBorderColor);
         }
         if ( null != props.bottomBorderColor )
         {
            this.colorTable.addColor(props.bottomBorderColor);
         }
      }
      return index;
   }

   public short addProperties(short parentXf, short fontIndex, BIFFEnums.HorizontalAlignment horizontalAlignment, BIFFEnums.VerticalAlignment verticalAlignment, int rotation,
                              BIFFEnums.BorderLineStyle leftBorderStyle, BIFFEnums.BorderLineStyle rightBorderStyle, BIFFEnums.BorderLineStyle topBorderStyle,
                              BIFFEnums.BorderLineStyle bottomBorderStyle, BIFFEnums.FillPattern fillPattern, Color leftBorderColor, Color rightBorderColor, Color topBorderColor,
                              Color bottomBorderColor, Color backgroundColor, Color fontColor, byte numberFormat, boolean wrapText, boolean shrinkToFit, boolean justifyLast,
                              BIFFEnums.CellReadingOrder readingOrder)
   {
      // Builds a cell entry (isStyle false) with locked set, not hidden, no indent, no merge and
      // no diagonal border; the byte number format is widened to short.
      return this.getOrAddIndex(new BIFFCellProperties(false, parentXf, fontIndex, horizontalAlignment, verticalAlignment, rotation, leftBorderStyle, rightBorderStyle,
                                                                    topBorderStyle, bottomBorderStyle, fillPattern, leftBorderColor, rightBorderColor, topBorderColor, bottomBorderColor,
                                                                    backgroundColor, fontColor, numberFormat, wrapText, shrinkToFit, justifyLast, readingOrder));
   }

   /**
    * Registers the cell properties of a cell format, in the argument order ExcelWorkbook passes
    * them: one color for the top and left borders, one for the bottom and right borders; the
    * pattern color is the fill's foreground color and the pattern background color its background.
    * The cell XF takes XF 0 as its parent; formatIndex is the number format (format string table index).
    */
   public short addCellProperties(Color topLeftBorderColor, short fontIndex, BIFFEnums.BorderLineStyle leftBorderStyle, BIFFEnums.BorderLineStyle rightBorderStyle,
                                  boolean locked, BIFFEnums.HorizontalAlignment horizontalAlignment, BIFFEnums.VerticalAlignment verticalAlignment, boolean wrapText,
                                  int rotation, BIFFEnums.BorderLineStyle topBorderStyle, short indent, boolean shrinkToFit, boolean mergeCells,
                                  BIFFEnums.CellReadingOrder readingOrder, BIFFEnums.BorderLineStyle diagonalBorderStyle, BIFFEnums.BorderLineStyle bottomBorderStyle,
                                  boolean hidden, Color patternColor, BIFFEnums.FillPattern pattern, Color patternBackgroundColor, Color bottomRightBorderColor,
                                  short formatIndex)
   {
      // Each border color is used for two sides, and patternBackgroundColor becomes the
      // background. patternColor takes the fontColor slot, which applyTo writes as the fill
      // foreground color; justifyLast is always false here.
      return this.getOrAddIndex(new BIFFCellProperties(false, (short) 0, fontIndex, horizontalAlignment, verticalAlignment, rotation, leftBorderStyle, rightBorderStyle,
                                                       topBorderStyle, bottomBorderStyle, pattern, topLeftBorderColor, bottomRightBorderColor, topLeftBorderColor,
                                                       bottomRightBorderColor, patternBackgroundColor, patternColor, formatIndex, wrapText, shrinkToFit, false, readingOrder,
                                                       locked, hidden, indent, mergeCells, diagonalBorderStyle));
   }

   public boolean writeXfs(IEndianWriter ew)
         throws IOException
   {
      // One XF instance is reused for every record except the default; applyTo overwrites the
      // fields it sets before each write.
      final XF dx = new XF();
      for ( final BIFFCellProperties style : this.styleXfs )
      {
         style.applyTo(this.colorTable, dx);
         dx.write(ew);
      }
      // Kept as its own instance because every added cell record is given it as parent.
      final XF defaultXf = new XF();
      this.defaultProperties.applyTo(this.colorTable, defaultXf);
      defaultXf.write(ew);
      for ( final BIFFCellProperties style2 : this.predefinedStyles )
      {
         style2.applyTo(this.colorTable, dx);
         dx.write(ew);
      }
      // TreeMap order yields 21, 22, … in sequence, and since indexes are assigned one at a time
      // and never removed, each record lands at its assigned index.
      for ( final BIFFCellProperties props : this.propertiesByIndex.values() )
      {
         props.applyTo(this.colorTable, dx);
         // Set after applyTo, which clears the parent on every call.
         dx.parent = defaultXf;
         dx.write(ew);
      }
      return true;
   }
}
