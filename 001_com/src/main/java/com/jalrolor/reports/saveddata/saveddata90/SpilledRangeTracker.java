/*
 * Tracks a set of record positions, holding a start and end while positions arrive one after
 * another and switching to a 1000-bit bitmap at the first position that does not extend the range.
 * A tracker is tied to a batch, taking its count from the batch's record limit, or standalone with
 * a given count and starting form. setRange and setBitmap replace the stored form outright, and
 * write saves the count, the form flag and then that form's data.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;

import java.io.IOException;

class SpilledRangeTracker {
   private Batch batch = null;
   private RecordStore recordStore = null;
   private boolean standalone = false;
   private int count = 0;
   private boolean contiguous = true;
   /**
    * -1 in both ends means no position has been added yet.
    */
   private int rangeStart = -1;
   private int rangeEnd = -1;
   private BitmapBlock bitmap = null;

   SpilledRangeTracker(Batch batch, RecordStore recordStore) {
      this.batch = batch;
      this.recordStore = recordStore;
      this.standalone = false;
      this.contiguous = true;
      this.rangeStart = -1;
      this.rangeEnd = -1;
      this.count = this.batch.getRecordLimit();
   }

   SpilledRangeTracker(int count, boolean contiguous) {
      this.batch = null;
      this.recordStore = null;
      this.standalone = true;
      this.count = count;
      this.contiguous = contiguous;
      if (this.contiguous) {
         this.rangeStart = -1;
         this.rangeEnd = -1;
      } else {
         this.bitmap = new BitmapBlock();
      }

   }

   // Positions are kept as a range until a gap appears, then as a bitmap.
   void addPosition(int position) {
      // Example: 3, 4, 5 give range 3..5; adding 9 copies 3..5 into a new bitmap and sets bit 9. A
      // repeated position, such as 5 again, also fails the rangeEnd check and switches to the
      // bitmap.
      if (this.contiguous) {
         if (this.rangeStart == -1) {
            this.rangeStart = position;
            this.rangeEnd = position;
         } else if (this.rangeEnd == position - 1) {
            ++this.rangeEnd;
         } else {
            this.contiguous = false;
            this.bitmap = new BitmapBlock();
            this.bitmap.setBitRange(this.rangeStart, this.rangeEnd);
            this.bitmap.setBit(position);
         }
      } else {
         this.bitmap.setBit(position);
      }

   }

   boolean isContiguous() {
      return this.contiguous;
   }

   /**
    * Valid only in range form; the assertion rejects calls after a switch to the bitmap.
    */
   int getRangeStart() {
      CrystalAssert.assertTrue(this.contiguous);
      return this.rangeStart;
   }

   int getRangeEnd() {
      CrystalAssert.assertTrue(this.contiguous);
      return this.rangeEnd;
   }

   BitmapBlock getBitmap() {
      CrystalAssert.assertTrue(!this.contiguous && this.bitmap != null);
      return this.bitmap;
   }

   void setRange(int start, int end) {
      this.contiguous = true;
      this.rangeStart = start;
      this.rangeEnd = end;
      this.bitmap = null;
   }

   void setBitmap(BitmapBlock bitmapBlock) {
      this.contiguous = false;
      this.bitmap = bitmapBlock;
      this.rangeStart = -1;
      this.rangeEnd = -1;
   }

   int getCount() {
      return this.count;
   }

   boolean isStandalone() {
      return this.standalone;
   }

   void write(LEBufferedRandomAccessFile raf) throws IOException {
      raf.writeShort(this.getCount());
      // The flag decides what follows: two unsigned shorts for a range, or 125 bitmap bytes.
      raf.writeBoolean(this.contiguous);
      if (this.contiguous) {
         raf.writeUnsignedShort(this.rangeStart);
         raf.writeUnsignedShort(this.rangeEnd);
      } else {
         this.bitmap.write(raf);
      }

   }

   final class BitmapBlock {
      /**
       * 125 bytes hold 1000 bits, one per position from 0 to 999.
       */
      static final int byteCount = 125;
      byte[] bits = new byte[125];

      void setBit(int index) {
         BitVector.setBit(this.bits, index);
      }

      void setBitRange(int startIndex, int endIndex) {
         // set bits one by one up to the next byte boundary
         int remainingByteBits = 8 - startIndex % 8;

         for(int range = endIndex; remainingByteBits > 0 && startIndex <= range; --remainingByteBits) {
            BitVector.setBit(this.bits, startIndex);
            ++startIndex;
         }

         // fill whole bytes at once
         int range = endIndex - startIndex;
         // Continuing, range is 12, so startByte and endByte are both 1 and byte 1 becomes all
         // ones, covering bits 8 to 15.
         if (range >= 8) {
            int startByte = startIndex >> 3;
            int endByte = startByte + (range >> 3) - 1;

            for(int j = startByte; j <= endByte; ++j) {
               this.bits[j] = -1;
            }
         }

         // set the remaining trailing bits
         for(int i = startIndex + range / 8 * 8; i <= endIndex; ++i) {
            BitVector.setBit(this.bits, i);
         }

      }

      void write(LEBufferedRandomAccessFile raf) throws IOException {
         raf.write2(this.bits, 0, 125);
      }
   }
}
