/*
 * Pooled slot for one open record, holding where its body starts, which length field to patch and
 * its checksum byte; reset zeroes all of them.
 */
package com.dranetor.reports.common.io2;

public class OffsetRecord extends PooledSlot {
   long offset = 0L;
   int lengthType = 0;
   int spare = 0;
   int checksumByte = 0;

   public OffsetRecord(int recordIndex) {
      super(recordIndex);
   }

   public void reset() {
      super.reset();
      this.offset = 0L;
      this.lengthType = 0;
      this.spare = 0;
      this.checksumByte = 0;
   }
}
