/*
 * Gives each distinct font a short index and writes all fonts as FONT records. The default font
 * (10 pt Arial, black, no styling) always maps to 0 and fills record slots 0 to 4. Every other
 * distinct font receives the next index from 5 upward. Each font is stored in a hash map for
 * lookup by font and a sorted map so writeFonts emits records in index order. addCellFont builds a
 * font from a cell format and resolves its color through the shared BIFFColorTable.
 */
package com.dranetor.reports.exporters.excel.libs.biff.font;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFColorTable;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BIFFFontTable
{
   public static final short NOT_FOUND = -1;
   private static final short FIRST_INDEX = 5;
   /**
    * Keyed by BIFFFont value equality, so an equal font created later finds the existing index.
    */
   private final Map<BIFFFont, Short> fontIndexes = new HashMap();
   /**
    * Sorted by index so that writing values() in order places each font at its assigned record
    * position.
    */
   private final SortedMap<Short, BIFFFont> fontsByIndex = new TreeMap();
   private final BIFFFont defaultFont;
   private short nextIndex = (short) 5;
   private final BIFFColorTable colorTable;

   public BIFFFontTable(BIFFColorTable _colorTable)
   {
      this.colorTable = _colorTable;
      // Registering black here also places that color in the shared color table before any cell
      // font is added.
      this.defaultFont = new BIFFFont((short) Twip.PointsToTwips(10.0D), "Arial", this.colorTable.addColor(Color.black), false, false, false, BIFFEnums.UnderLineStyle.NONE, (byte) 0,
                                      (byte) 0);
   }

   public short addFont(short _height, String _fontName, short _colorIndex, boolean _bold, boolean _italic, BIFFEnums.UnderLineStyle _underlineStyle, boolean _strikeout, byte _family,
                        byte _charset)
   {
      return this.getOrAddIndex(new BIFFFont(_height, _fontName, _colorIndex, _bold, _italic, _strikeout, _underlineStyle, _family, _charset));
   }

   public short getOrAddIndex(BIFFFont font)
   {
      // The default font is answered directly and never enters either map.
      if ( this.defaultFont.equals(font) )
      {
         return 0;
      }
      Short index = this.fontIndexes.get(font);
      if ( null == index )
      {
         // Checked before the increment because nextIndex is a short: incrementing past 32767
         // would wrap to a negative value.
         if ( this.nextIndex < 0 || this.nextIndex >= 32767 )
         {
            throw new IndexOutOfBoundsException("Run out of font indexes");
         }
         // Post-increment: the first new font gets 5, the next 6, and so on, without gaps.
         index = this.nextIndex++;
         this.fontIndexes.put(font, index);
         this.fontsByIndex.put(index, font);
      }
      return index;
   }

   public short addCellFont(BIFFCellFormat cf)
   {
      // Black is the color used when the format has no font color.
      short color = this.colorTable.addColor(Color.black);
      if ( null != cf.fontColor )
      {
         color = this.colorTable.addColor(cf.fontColor);
         // A result of 0 is treated as the color not having been placed; the nearest existing
         // table color is registered instead.
         if ( color == 0 )
         {
            final Color newColour = this.colorTable.nearestColor(cf.fontColor);
            color = this.colorTable.addColor(newColour);
         }
      }
      // addFont takes underline before strikeout, the reverse of BIFFFont's constructor order; a
      // boolean underline becomes SINGLE or NONE.
      return this.addFont((short) Twip.PointsToTwips(cf.fontSize), cf.fontName, color, cf.bold, cf.italic, cf.underlined ? BIFFEnums.UnderLineStyle.SINGLE : BIFFEnums.UnderLineStyle.NONE,
                          cf.strikeout, cf.fontFamily, cf.fontCharset);
   }

   public BIFFFont getFont(short index)
   {
      // Every index below 5 answers the default font, matching the five default records that
      // writeFonts emits.
      if ( index < 5 )
      {
         return this.defaultFont;
      }
      return this.fontsByIndex.get(index);
   }

   public short findIndex(BIFFFont font)
   {
      if ( this.defaultFont.equals(font) )
      {
         return 0;
      }
      // Unlike getOrAddIndex, this never adds an entry; an unknown font yields -1 (NOT_FOUND).
      final Short index = this.fontIndexes.get(font);
      if ( null == index )
      {
         return -1;
      }
      return index;
   }

   public boolean writeFonts(IEndianWriter ew)
         throws IOException
   {
      // Five copies of the default font fill positions 0 to 4, so the first added font, with index
      // 5, lands at record position 5.
      for ( int i = 0; i < 5; ++i )
      {
         this.defaultFont.createRecord().write(ew);
      }
      for ( final Object o : this.fontsByIndex.values() )
      {
         final BIFFFont font = (BIFFFont) o;
         font.createRecord().write(ew);
      }
      return true;
   }
}
