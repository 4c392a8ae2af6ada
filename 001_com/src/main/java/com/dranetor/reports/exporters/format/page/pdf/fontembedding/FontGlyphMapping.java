/*
 * Routes each glyph and its character code to one of two EncodingTable instances, picked by
 * whether the EncodingSchema treats the code as single-byte. It exposes the tables' per-subset
 * files, widths, advances and metrics through one index space in which 0 is the byte table. Glyph
 * substitution tables are read lazily from the font's OpenType reader, with single substitution
 * tried before the vertical table. Each load result, including a failure stored as null, is
 * remembered in a flag field so that it is not retried.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.OpenTypeFontManager;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.GlyphSubstitutionTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalMetricsTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.MortVerticalSubstitutionTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.SingleSubstitution;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.io.File;

class FontGlyphMapping {
   final Font font;
   private final EncodingSchema encodingSchema;
   private final EncodingTable byteTable;
   private final EncodingTable utf16Table;
   final int base;
   /**
    * Set once the single-substitution load has been tried, so a null singleSubstitution afterwards
    * means the font has no such table or could not be read.
    */
   private boolean substitutionLoaded;
   private SingleSubstitution singleSubstitution;
   private boolean verticalLoaded;
   private MortVerticalSubstitutionTable verticalSubstitution;
   /**
    * -1 marks a value not yet computed, and a FontFormatException during computation stores 0.
    */
   private int cachedUnitsPerEm;

   public FontGlyphMapping(Font font, EncodingSchema encodingSchema) {
      this.font = font;
      this.encodingSchema = encodingSchema;
      this.byteTable = new EncodingTable(font);
      this.utf16Table = new EncodingTable(font);
      this.base = 0;
      this.substitutionLoaded = false;
      this.cachedUnitsPerEm = -1;
   }

   public void storeGlyph(int glyph, int code) {
      if (this.encodingSchema.isSingleByte(code)) {
         this.byteTable.storeGlyph(glyph, code);
      } else {
         this.utf16Table.storeGlyph(glyph, code);
      }

   }

   /**
    * The code only picks the table and is not part of the lookup, so it must fall in the same
    * single-byte class as the code used when the glyph was stored.
    */
   public int getValue(int glyph, int code) {
      return this.encodingSchema.isSingleByte(code) ? this.byteTable.getValue(glyph) : this.utf16Table.getValue(glyph);
   }

   public EncodingTable getByteTable() {
      return this.byteTable;
   }

   public EncodingTable getCharTable() {
      return this.utf16Table;
   }

   // index 0 is the single-byte table, higher indexes are the utf16 subsets shifted by one
   public File getFile(int index) {
      return index == 0 ? this.byteTable.getFile(0) : this.utf16Table.getFile(index - 1);
   }

   public int[] getWidths(int index, FontMetrics metrics) {
      // The byte table needs the schema to compute its widths, while utf16 subsets are addressed
      // by index minus one, so index 2 reads utf16 subset 1.
      return index == 0 ? this.byteTable.getWidths(metrics, this.encodingSchema) : this.utf16Table.getWidths(index - 1, metrics);
   }

   public int[] getAdvances(int index) {
      return index == 0 ? this.byteTable.getAdvances(0) : this.utf16Table.getAdvances(index - 1);
   }

   public int[] getMetrics(int index) {
      return index == 0 ? this.byteTable.getMetrics(0) : this.utf16Table.getMetrics(index - 1);
   }

   public int substituteGlyph(int glyph) {
      SingleSubstitution substitution = this.loadSubstitution();
      // The vertical table is consulted only when no single-substitution table could be loaded,
      // and with neither table the glyph comes back unchanged.
      if (substitution != null) {
         return substitution.substitute(glyph);
      } else {
         MortVerticalSubstitutionTable verticalTable = this.loadVerticalSubstitution();
         return verticalTable != null ? verticalTable.substitute(glyph) : glyph;
      }
   }

   private SingleSubstitution loadSubstitution() {
      if (this.substitutionLoaded) {
         return this.singleSubstitution;
      } else {
         try {
            OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
            GlyphSubstitutionTable substitutionTable = new GlyphSubstitutionTable(reader);
            this.singleSubstitution = substitutionTable.getSingleSubstitution();
         } catch (Exception e) {
            this.singleSubstitution = null;
         }

         // The flag is set after the try, so a caught exception is also remembered and the reader
         // is not asked again.
         this.substitutionLoaded = true;
         return this.singleSubstitution;
      }
   }

   private MortVerticalSubstitutionTable loadVerticalSubstitution() {
      if (this.verticalLoaded) {
         return this.verticalSubstitution;
      } else {
         try {
            OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
            this.verticalSubstitution = new MortVerticalSubstitutionTable(reader);
         } catch (Exception e) {
            this.verticalSubstitution = null;
         }

         this.verticalLoaded = true;
         return this.verticalSubstitution;
      }
   }

   public int getUnitsPerEm() {
      if (this.cachedUnitsPerEm != -1) {
         return this.cachedUnitsPerEm;
      } else {
         // The reader is obtained outside the try, so a failure here, or any exception other than
         // FontFormatException, propagates and leaves the cache at -1.
         OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);

         try {
            HorizontalMetricsTable metricsTable = new HorizontalMetricsTable(reader);
            FontHeaderTable headerTable = new FontHeaderTable(reader);
            // advance width of glyph 0, scaled to a 1000-unit em
            final long advanceWidth = metricsTable.getMetric(0).advanceWidth;
            double ratio = (double)advanceWidth / headerTable.unitsPerEm;
            // For example, an advance of 1024 in a 2048-unit em gives a ratio of 0.5 and a stored
            // value of 500, and the int cast truncates toward zero.
            this.cachedUnitsPerEm = (int)(ratio * (double)1000.0F);
         } catch (FontFormatException e) {
            this.cachedUnitsPerEm = 0;
         }

         return this.cachedUnitsPerEm;
      }
   }
}
