/*
 * Extends the postscript table with a 16-bit count and a block of that many bytes, read from
 * offset 32 of the raw table and written back after the base fields in the same order. parse must
 * run before writeFields or getLength.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Char;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

class PostTable extends PostscriptTable {
   private int numberOfGlyphNames;
   private byte[] nameData;

   public PostTable(byte[] data) throws FontFormatException {
      this.parse(data);
   }

   @Override
   public void parse(byte[] data) throws FontFormatException {
      super.parse(data);
      // Reading starts at byte 32, and ByteArrayInputStream clamps the oversized length argument
      // to the end of data.
      ByteArrayInputStream stream = new ByteArrayInputStream(data, 32, data.length);

      try {
         this.numberOfGlyphNames = UnsignedShort.toInt(UnsignedShort.read(stream));
         // The count is unsigned, so the block holds 0 to 65535 bytes.
         this.nameData = new byte[this.numberOfGlyphNames];
         Char.read(this.nameData, stream);

      } catch (IOException e) {
         // Any read failure surfaces as a font format error without the IOException cause.
         throw new FontFormatException("Cannot read post table.");
      }
   }

   @Override
   public void writeFields(OutputStream stream) throws IOException {
      super.writeFields(stream);
      UnsignedShort.write(UnsignedShort.valueOf(this.numberOfGlyphNames), stream);
      stream.write(this.nameData);
   }

   @Override
   public int getLength() {
      // 32 bytes come before the count and 2 hold the count itself, so 10 name bytes give a length
      // of 44.
      return 34 + 1 * this.nameData.length;
   }
}
