/*
 * Base for record readers that keeps open record slots on a stack and recycles closed ones through
 * a pool; readExpectedRecord builds on the subclass's readRecordKey.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CommonResources;

import java.util.Stack;

public abstract class AbstractRecordReader implements RecordReader {
   protected Stack openRecords = new Stack();
   private Stack freeRecords = new Stack();

   public void close() throws ReaderException {
      this.openRecords.clear();
      this.freeRecords.clear();
   }

   /**
    * Matching uses RecordKey.equals, so a zero code with no label accepts any record; on a
    * mismatch the record is discarded before the exception.
    */
   public RecordBuffer readExpectedRecord(RecordKey key) throws ReaderException {
      RecordBuffer req = new RecordBuffer();
      RecordKey nextKey = this.readRecordKey(req);
      if (!nextKey.equals(key)) {
         this.discardRecord();
         throw new ReaderException(CommonResources.getFactory(), "UnexpectedRecordFound");
      } else {
         return req;
      }
   }

   public void pushSlot(PooledSlot pooledSlot) {
      this.openRecords.push(pooledSlot);
   }

   public void popSlot() {
      PooledSlot PooledSlot = (PooledSlot)this.openRecords.pop();
      this.recycleSlot(PooledSlot);
   }

   protected void recycleSlot(PooledSlot PooledSlot) {
      PooledSlot.reset();
      this.freeRecords.push(PooledSlot);
   }

   protected OffsetRecord obtainSlot(int level) {
      // A reused slot has ordinal 0 from reset, not level.
      return this.freeRecords.isEmpty() ? new OffsetRecord(level) : (OffsetRecord)this.freeRecords.pop();
   }
}
