package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.io.ByteUtils;

/**
 * Fixed 12-byte entry: a signed start offset at +0, then unsigned value and total lengths at +4
 * and +8. Lengths above Integer.MAX_VALUE turn negative when read.
 */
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
      this.startOffset = ByteUtils.readInt32(b, offset);
      this.valueLength = (int)ByteUtils.readUInt32(b, offset + 4);
      this.totalLength = (int)ByteUtils.readUInt32(b, offset + 8);
   }

   void write(byte[] b, int offset) {
      ByteUtils.writeInt32(this.startOffset, b, offset);
      ByteUtils.writeUInt32((long)this.valueLength, b, offset + 4);
      ByteUtils.writeUInt32((long)this.totalLength, b, offset + 8);
   }
}
