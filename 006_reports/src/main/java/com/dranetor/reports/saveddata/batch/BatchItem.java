/*
 * Wraps one stored record as a byte array, its used length and the owning batch. Subclasses turn
 * it into a Value for a given field reference, and setFields lets an existing item be pointed at
 * another record instead of allocating a new one.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

public abstract class BatchItem {
   private Batch batch;
   byte[] data;
   int dataLength;

   public BatchItem(byte[] data, int dataLength, Batch batch) {
      this.data = data;
      this.dataLength = dataLength;
      this.batch = batch;
   }

   void setFields(byte[] data, int dataLength, Batch batch) {
      this.data = data;
      this.dataLength = dataLength;
      this.batch = batch;
   }

   Batch getBatch() {
      return this.batch;
   }

   abstract Value toValue(FieldOffsetItem reference) throws SavedDataException;

   /**
    * The base version always throws UnsupportedOperationException, so a length is available only
    * where a subclass overrides this.
    */
   int getLength() {
      throw new UnsupportedOperationException();
   }
}
