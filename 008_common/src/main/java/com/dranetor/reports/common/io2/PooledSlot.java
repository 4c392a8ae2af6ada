/*
 * Reusable stack entry holding an ordinal set at construction; reset returns it to zero.
 */
package com.dranetor.reports.common.io2;

public class PooledSlot {
   protected int ordinal = 0;

   public PooledSlot(int recordIndex) {
      this.ordinal = recordIndex;
   }

   public int getOrdinal() {
      return this.ordinal;
   }

   public void reset() {
      this.ordinal = 0;
   }
}
