/*
 * Keeps the ordered list of batches that together hold a table of records, and maps a record
 * number to a batch index and an entry index. Without fixedSize the mapping is plain division by
 * batchSize; with fixedSize it is a binary search over each batch's starting record number, with
 * the last hit cached. startNewRecord grows the table one record at a time, spilling a full last
 * batch before opening the next. writeBatches and writeSpilledBatches copy batch data and spilled
 * values to an output and fill each RecordHeader's offsets and lengths, while loadBatches rebuilds
 * the list from saved headers. Subclasses decide what kind of Batch createBatch returns.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.encryption.CipherSettings;
import com.dranetor.reports.common.io.OutputTarget;
import com.dranetor.reports.common.io.RandomAccessStream;
import com.dranetor.reports.common.io.TempFile;
import com.dranetor.reports.common.io.TempStore;
import com.dranetor.reports.common.io.WorkBuffer;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class BatchLayout {
   /**
    * Index in this list is the batch number used by locate, getRecordIn and toRecordNumber.
    */
   protected List batches = new ArrayList();
   /**
    * Copied into the header of each batch made by addBatch; MemoBatch.buildIv2 also reads it.
    */
   private int currentCount = 0;
   /**
    * Grows by one per startNewRecord and by each header's row count in loadBatches.
    */
   private int totalCount = 0;
   private BatchType storage = null;
   private BatchType spillLocation = null;
   protected TempStore tempStore = null;
   private WorkBuffer workBuffer = null;
   /**
    * Batch found by the last successful binary search in batchIndexOf, or -1 before any search has
    * succeeded.
    */
   private int lastBatchIndex = -1;
   /**
    * Set when any batch first writes to the spill stream, or when a loaded header is marked
    * compressed; while false, writeSpilledBatches writes nothing.
    */
   private boolean overflowed = false;
   private boolean fixedSize;
   private int batchSize;
   private CipherSettings cipher;
   boolean dirty;

   BatchLayout(BatchType storage, CipherSettings cipher, TempStore tempStore) {
      this.storage = storage;
      this.cipher = cipher;
      this.tempStore = tempStore;
   }

   int getBatchSize() {
      return this.batchSize;
   }

   /**
    * Only this method sets batchSize, which starts at 0, so it has to run before any division-mode
    * lookup in getRecord or locate, which would otherwise divide by zero.
    */
   void configure(int batchSize, boolean fixedSize) {
      this.batchSize = batchSize;
      this.fixedSize = fixedSize;
   }

   /**
    * Reads entry getItemCount()-1 of the last batch; with no batches the lookup at index -1
    * throws.
    */
   BatchItem getLastRecord() throws SavedDataException {
      int n = this.batches.size() - 1;
      Batch batch = (Batch)this.batches.get(n);
      int r = batch.getItemCount() - 1;
      return this.getRecordIn(n, r, (BatchItem)null);
   }

   void writeLastRecord(FieldOffsetItem reference, Value rvh) throws SavedDataException {
      int n = this.batches.size() - 1;
      Batch batch = (Batch)this.batches.get(n);
      int r = batch.getItemCount() - 1;
      batch.writeItem(r, reference, rvh);
   }

   boolean hasOverflowed() {
      return this.overflowed;
   }

   void setOverflowed(boolean overflowed) {
      this.overflowed = overflowed;
   }

   /**
    * Division mode example: batchSize 100 and n 250 give batch 2, entry 50. In fixedSize mode
    * getItemSize serves as the batch's first record number, so a batch starting at 200 that covers
    * 250 gives entry 50.
    */
   BatchItem getRecord(int n, BatchItem reuse) throws SavedDataException {
      if (this.fixedSize) {
         int idx = this.batchIndexOf(n);
         Batch b = (Batch)this.batches.get(idx);
         int r = n - b.getItemSize();
         return this.getRecordIn(idx, r, reuse);
      } else {
         int idx = n / this.batchSize;
         int r = n % this.batchSize;
         return this.getRecordIn(idx, r, reuse);
      }
   }

   /**
    * Same mapping as getRecord, returned as (batch index, entry index) without reading the record.
    */
   public IntSpan locate(int n) {
      if (this.fixedSize) {
         int idx = this.batchIndexOf(n);
         Batch b = (Batch)this.batches.get(idx);
         int r = n - b.getItemSize();
         return new IntSpan(idx, r);
      } else {
         int a = n / this.batchSize;
         int b = n % this.batchSize;
         return new IntSpan(a, b);
      }
   }

   /**
    * Only an index past the end raises InvalidBatchNumber; the entry index goes unchecked to
    * Batch.readItem.
    */
   BatchItem getRecordIn(int idx, int r, BatchItem reuse) throws SavedDataException {
      if (idx >= this.batches.size()) {
         throw new SavedDataException(SavedDataResources.getFactory(), "InvalidBatchNumber", new Integer(idx));
      } else {
         Batch b = (Batch)this.batches.get(idx);
         return this.readFromBatch(b, r, reuse);
      }
   }

   private BatchItem readFromBatch(Batch b, int r, BatchItem reuse) throws SavedDataException {
      return b.readItem(r, reuse);
   }

   int getBatchCount() {
      return this.batches.size();
   }

   int getCurrentCount() {
      return this.currentCount;
   }

   void setCurrentCount(int n) {
      this.currentCount = n;
   }

   int getTotalCount() {
      return this.totalCount;
   }

   BatchType getStorage() {
      return this.storage;
   }

   int getBatchEndRecord(int n) {
      return ((Batch)this.batches.get(n)).getItemCount();
   }

   boolean isDirty() {
      return this.dirty;
   }

   void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   byte[] getCipherKey() {
      return this.cipher.key;
   }

   RandomAccessStream openBatchStream(BatchType location) throws IOException {
      return this.tempStore.openStream(location.toValueKind());
   }

   BatchType getSpillLocation() {
      return this.spillLocation;
   }

   void setSpillLocation(BatchType location) {
      this.spillLocation = location;
   }

   /**
    * An empty list counts as full, so the first startNewRecord creates a batch; the comparison
    * uses batchSize in both modes.
    */
   boolean isLastBatchFull() {
      return this.batches.size() == 0 ? true : ((Batch)this.batches.get(this.batches.size() - 1)).getItemCount() == this.batchSize;
   }

   void finishLastBatch() {
      int n = this.batches.size() - 1;
      if (n >= 0) {
         ((Batch)this.batches.get(n)).spill();
      }
   }

   /**
    * The old last batch is spilled before the new one is appended, so only the newest batch takes
    * further writes.
    */
   void startNewRecord() {
      if (this.isLastBatchFull()) {
         this.finishLastBatch();
         this.addBatch();
      }

      int n = this.batches.size() - 1;
      Batch batch = (Batch)this.batches.get(n);
      // Raises the last batch's row count to one past its current item count, and totalCount
      // follows.
      batch.getHeader().setRowCount(batch.getItemCount() + 1);
      ++this.totalCount;
   }

   void setBatchEnd(int n, int newEnd) throws SavedDataException {
      ((Batch)this.batches.get(n)).rotateItem(newEnd);
   }

   /**
    * The new batch gets the next index and no name or storage; bindStorage is the shown way to
    * attach them.
    */
   void addBatch() {
      RecordHeader header = new RecordHeader();
      header.setCurrentCount(this.currentCount);
      Batch batch = this.createBatch(this.batches.size(), (String)null, (DirectoryEntry)null, header);
      this.batches.add(batch);
   }

   abstract Batch createBatch(int index, String name, DirectoryEntry storage, RecordHeader header);

   /**
    * Headers are taken in order, so header i becomes batch i; totalCount is added to, not reset.
    */
   void loadBatches(String name, DirectoryEntry storage, List batchHeaders) {
      this.batches.clear();
      int n = batchHeaders.size();

      for(int i = 0; i < n; ++i) {
         RecordHeader header = (RecordHeader)batchHeaders.get(i);
         Batch batch = this.createBatch(i, name, storage, header);
         this.batches.add(batch);
         this.totalCount += header.getRowCount();
         // isCompressed is the flag the spill code sets on a batch's first spill, so it marks that
         // spilled values exist.
         if (header.isCompressed()) {
            this.overflowed = true;
         }
      }

   }

   /**
    * Returns the summed data length of all batches and appends each header to batchHeaders in
    * batch order.
    */
   int writeBatches(OutputTarget ctx, List batchHeaders) throws IOException, SavedDataException {
      // One scratch file and one 4096-byte buffer serve every copyTo call; the finally block
      // deletes the file even when a copy fails.
      TempFile tmp = new TempFile("JRC", ".tmp");
      byte[] io = new byte[4096];
      int n = this.batches.size();
      int len = 0;

      try {
         for(int i = 0; i < n; ++i) {
            Batch batch = (Batch)this.batches.get(i);
            // The output length before the copy is where this batch's data begins, stored as the
            // header's start offset.
            long startOffset = ctx.getStream().length();
            int batchLen = batch.copyTo(ctx, tmp, io);
            RecordHeader header = batch.getHeader();
            header.setStartOffset((int)startOffset);
            header.setDataLength(batchLen);
            len += batchLen;
            batchHeaders.add(header);
         }
      } finally {
         tmp.delete();
      }
      return len;
   }

   /**
    * Returns the total number of spilled bytes written, or 0 when no batch has overflowed.
    */
   int writeSpilledBatches(OutputTarget ctx) throws IOException, SavedDataException {
      if (!this.hasOverflowed()) {
         return 0;
      } else {
         RandomAccessStream spillSource = this.openBatchStream(this.getSpillLocation());
         int n = this.batches.size();
         int len = 0;

         for(int i = 0; i < n; ++i) {
            // Every batch must be a SpillingBatch here or the cast throws ClassCastException.
            SpillingBatch batch = (SpillingBatch)this.batches.get(i);
            long startOffset = ctx.getStream().length();
            // A batch that never spilled returns 0, leaving a value length of 0 at the current
            // output length.
            int spilledLen = batch.writeSpilled(ctx, spillSource, batch.getEncryptionKey(), batch.buildIv());
            RecordHeader header = batch.getHeader();
            header.setValueOffset((int)startOffset);
            header.setValueLength(spilledLen);
            len += spilledLen;
         }

         return len;
      }
   }

   /**
    * Points every batch at the same stream name and storage entry.
    */
   void bindStorage(String streamName, DirectoryEntry storage) {
      int n = this.batches.size();

      for(int i = 0; i < n; ++i) {
         Batch batch = (Batch)this.batches.get(i);
         batch.setStreamName(streamName);
         batch.setStorage(storage);
      }

   }

   int getBatchEnd(int n) {
      Batch batch = (Batch)this.batches.get(n);
      return batch.getItemCount();
   }

   /**
    * Created on first use and then shared by every caller of this layout.
    */
   WorkBuffer getWorkBuffer() {
      if (this.workBuffer == null) {
         this.workBuffer = new WorkBuffer();
      }

      return this.workBuffer;
   }

   /**
    * Batches are taken to cover contiguous, ascending ranges [getItemSize, getItemSize +
    * getItemCount - 1]; a batch with zero items matches no n.
    */
   private int batchIndexOf(int n) {
      if (!this.fixedSize) {
         return n / this.batchSize;
      }

      // Check the batch found by the previous lookup before searching.
      if (this.lastBatchIndex != -1 && this.lastBatchIndex < this.batches.size()) {
         Batch batch = (Batch)this.batches.get(this.lastBatchIndex);
         int min = batch.getItemSize();
         int max = min + batch.getItemCount() - 1;
         if (n >= min && n <= max) {
            return this.lastBatchIndex;
         }
      }

      // Example with starts 0, 100, 250 and counts 100, 150, 80 and n = 260: mid 1 covers
      // 100..249, so min becomes 2; mid 2 covers 250..329 and is returned.
      int min = 0;
      int max = this.batches.size();
      int mid = (min + max) / 2;

      while(min < max) {
         Batch midBatch = (Batch)this.batches.get(mid);
         int midMin = midBatch.getItemSize();
         int midMax = midMin + midBatch.getItemCount() - 1;
         if (n >= midMin && n <= midMax) {
            this.lastBatchIndex = mid;
            return mid;
         }

         if (n < midMin) {
            max = mid;
         } else {
            min = mid + 1;
         }

         mid = (min + max) / 2;
      }

      // Reached when no batch range holds n, including n below 0 or past the last record.
      throw new IllegalArgumentException("InvalidRecordNumber");
   }

   /**
    * Inverse of locate: batchSize 100 with batch 2, entry 50 gives 250; in fixedSize mode the
    * batch's first record number plus the entry.
    */
   int toRecordNumber(int batchIndex, int entryIndex) {
      if (!this.fixedSize) {
         return batchIndex * this.getBatchSize() + entryIndex;
      } else {
         Batch batch = (Batch)this.batches.get(batchIndex);
         return batch.getItemSize() + entryIndex;
      }
   }

   /**
    * Calls discard on each batch but leaves them in the list.
    */
   void releaseBatches() {
      Object bs = null;
      int n = this.batches.size();

      for(int i = 0; i < n; ++i) {
         Batch batch = (Batch)this.batches.get(i);
         batch.discard();
      }

   }
}
