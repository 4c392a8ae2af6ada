/*
 * Base for record writers. Slots for open records are pushed onto recordStack, and popSlot takes
 * the innermost one off, resets it and keeps it in recordPool, where obtainSlot reuses it instead
 * of allocating a new one.
 */
package com.dranetor.reports.common.io2;

import java.util.Stack;

public abstract class AbstractRecordWriter implements RecordWriter2 {
   protected Stack recordStack = new Stack();
   private Stack recordPool = new Stack();

   public void close() throws ReaderException {
      this.recordStack.clear();
      this.recordPool.clear();
   }

   public void pushSlot(PooledSlot slot) {
      this.recordStack.push(slot);
   }

   public void popSlot() {
      PooledSlot slot = (PooledSlot)this.recordStack.pop();
      this.recycleSlot(slot);
   }

   protected void recycleSlot(PooledSlot slot) {
      slot.reset();
      this.recordPool.push(slot);
   }

   protected OffsetRecord obtainSlot(int newOrdinal) {
      return this.recordPool.isEmpty() ? new OffsetRecord(newOrdinal) : (OffsetRecord)this.recordPool.pop();
   }
}
