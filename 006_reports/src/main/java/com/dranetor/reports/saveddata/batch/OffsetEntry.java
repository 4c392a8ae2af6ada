/*
 * A fixed 12-byte entry of three 32-bit values, a start offset, a value length and a total length,
 * read from and written to a byte array at a given offset through LERawData.
 */
package com.dranetor.reports.saveddata.batch;

import com.jalrolor.reports.common.filemanagement.LERawData;

class OffsetEntry {
   public static final int SIZE = 12;
   int startOffset;
   int valueLength;
   int totalLength;

   public OffsetEntry(int startOffset, int valueLength, int totalLength) {
      this.startOffset = startOffset;
      this.valueLength = valueLength;
      this.totalLength = totalLength;
   }

   public OffsetEntry(byte[] b, int offset) {
      this.read(b, offset);
   }

   void read(byte[] b, int offset) {
      this.startOffset = LERawData.getInt(b, offset);
      // Both lengths are read as unsigned and cast to int, so stored values above
      // Integer.MAX_VALUE come back negative.
      this.valueLength = (int)LERawData.getUnsignedInt(b, offset + 4);
      this.totalLength = (int)LERawData.getUnsignedInt(b, offset + 8);
   }

   void write(byte[] b, int offset) {
      LERawData.putInt(this.startOffset, b, offset);
      LERawData.putLongAsInt((long)this.valueLength, b, offset + 4);
      LERawData.putLongAsInt((long)this.totalLength, b, offset + 8);
   }
}
