/*
 * Describes a run of records by a start index, a count, an index that getLevel and setLevel also
 * expose, and a flags word. Bits 30 and 31 of the flags word carry two separate flags, while the
 * remaining bits are read through getFlagBits. writeTo packs the four ints into a byte buffer; the
 * subtotal info is kept only in memory.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;

class RecordGroup implements ISummaryLookup {
   static final int SIZE_LIMIT_1 = 16;
   static final int SIZE_LIMIT_2 = 16;
   private static int FLAG_BIT_ONE = 30;
   private static int FLAG_BIT_TWO = 31;
   private int flags = 0;
   private int startIndex = 0;
   private int count = 0;
   private int index = 0;
   private SubtotalInfo subtotalInfo = null;

   private RecordGroup() {
   }

   RecordGroup(int flags, int startIndex, int count, int index, SubtotalInfo subtotalInfo) {
      this.flags = flags;
      this.startIndex = startIndex;
      this.count = count;
      this.index = index;
      this.subtotalInfo = subtotalInfo;
   }

   /**
    * Copies every field; the subtotal info reference is shared, not duplicated.
    */
   RecordGroup(RecordGroup other) {
      this.flags = other.flags;
      this.startIndex = other.startIndex;
      this.count = other.count;
      this.index = other.index;
      this.subtotalInfo = other.subtotalInfo;
   }

   int getStart() {
      return this.startIndex;
   }

   void setStart(int startIndex) {
      this.startIndex = startIndex;
   }

   // Flags without the two flag bits.
   int getFlagBits() {
      // For example, flags with bits 31, 30, 2 and 0 set give 5.
      int bits = this.flags;
      bits = BitVector.clearBit(bits, FLAG_BIT_TWO);
      bits = BitVector.clearBit(bits, FLAG_BIT_ONE);
      return bits;
   }

   void setFlags(int flags) {
      this.flags = flags;
   }

   int getCount() {
      return this.count;
   }

   void setCount(int count) {
      this.count = count;
   }

   int getEnd() {
      // The last record is included; start 10 with count 5 gives 14, and a count of 0 gives start
      // - 1.
      return this.startIndex + (this.count - 1);
   }

   int getIndex() {
      return this.index;
   }

   void setIndex(int index) {
      this.index = index;
   }

   boolean isFlagOne() {
      return BitVector.isBitSet(this.flags, FLAG_BIT_ONE);
   }

   boolean isFlagTwo() {
      return BitVector.isBitSet(this.flags, FLAG_BIT_TWO);
   }

   void setFlagOne(boolean set) {
      if (set) {
         this.flags = BitVector.setBit(this.flags, FLAG_BIT_ONE);
      } else {
         this.flags = BitVector.clearBit(this.flags, FLAG_BIT_ONE);
      }

   }

   void setFlagTwo(boolean set) {
      if (set) {
         this.flags = BitVector.setBit(this.flags, FLAG_BIT_TWO);
      } else {
         this.flags = BitVector.clearBit(this.flags, FLAG_BIT_TWO);
      }

   }

   /**
    * The ints are written at byte offsets 0, 4, 8 and 12, so the buffer must hold at least 16
    * bytes; subtotalInfo is not written.
    */
   void writeTo(byte[] buffer) {
      LERawData.putInt(this.flags, buffer, 0);
      LERawData.putInt(this.startIndex, buffer, 4);
      LERawData.putInt(this.count, buffer, 8);
      LERawData.putInt(this.index, buffer, 12);
   }

   public int getLevel() {
      return this.index;
   }

   public void setLevel(int index) {
      this.index = index;
   }

   public SubtotalInfo getSubtotalInfo() {
      return this.subtotalInfo;
   }

   /**
    * Resets the four stored ints but leaves the subtotal info unchanged.
    */
   void set(int flags, int startIndex, int count, int index) {
      this.flags = flags;
      this.startIndex = startIndex;
      this.count = count;
      this.index = index;
   }
}
