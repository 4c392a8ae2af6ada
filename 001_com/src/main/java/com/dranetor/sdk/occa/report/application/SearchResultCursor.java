/*
 * Walks a batched search result one record at a time, without allowing edits, and loads more
 * batches from SearchResultState when a move needs them. Every move method goes through seekTo.
 * That method either moves the per-batch cursor inside the loaded batch, or fetches batches
 * through runSearch, re-reads the rowset and rebuilds the position, batch index, offset and record
 * count. Position -1 means before the first record. While the total is unknown, recordCount is an
 * estimate of loaded batches times batchSize.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IRecordBatch;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.IRowsetMetaData;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Read-only cursor over a rowset that a SearchResultState fetches in batches. A record's global index
 * is its batch index times batchSize plus its index within that batch.
 */
public class SearchResultCursor implements ICursor {
   private RecordBatches recordBatches;
   private SearchResultState rowsetProvider;
   private IRowset rowset;
   private Record currentRecord;
   private ICursor batchCursor;
   private int batchSize;
   private int currentBatchIndex;
   private int indexInBatch;
   private int position;
   private boolean totalRecordKnown;
   private int recordsInBatch;
   private int recordCount;
   private boolean firstMove;

   /**
    * The cursor starts before the first record, with every index at -1. firstMove lets the first
    * moveTo run even though position is negative. A null provider rowset is replaced by an empty
    * Rowset so that batches and batch size can still be read.
    */
   SearchResultCursor(SearchResultState provider) {
      this.recordBatches = null;
      this.rowsetProvider = null;
      this.rowset = null;
      this.currentRecord = new Record();
      this.batchCursor = null;
      this.batchSize = -1;
      this.currentBatchIndex = -1;
      this.indexInBatch = -1;
      this.position = -1;
      this.totalRecordKnown = false;
      this.recordsInBatch = -1;
      this.recordCount = -1;
      this.firstMove = true;
      this.rowsetProvider = provider;
      this.rowset = this.rowsetProvider.getRowset();
      if (this.rowset == null) {
         this.rowset = new Rowset();
      }

      this.recordBatches = this.rowset.getRecordBatches();
      this.batchSize = this.rowset.getBatchSize();
   }

   public Record getCurrentRecord() {
      return this.currentRecord;
   }

   /**
    * For example, batch 2 at index 5 with batchSize 100 gives record 205.
    */
   public int getCurrentRecordNumber() {
      return this.currentBatchIndex * this.batchSize + this.indexInBatch;
   }

   public boolean getIsTotalRecordKnown() {
      return this.totalRecordKnown;
   }

   /**
    * Reads the count and the known flag from the rowset as last refreshed, not from this cursor's
    * recordCount, which can be an estimate.
    */
   public int getRecordCount(FetchedRecordCountInfo info) {
      info.setIsTotalRecordsKnown(this.rowset.getIsTotalRecordKnown());
      return this.rowset.getTotalRecordCount();
   }

   public IRowset getRowset() {
      return this.rowset;
   }

   public IRowsetMetaData getRowsetMetaData() {
      // Prefers the provider's latest rowset and falls back to this cursor's own, which may be the
      // empty Rowset made in the constructor.
      IRowset r = this.rowsetProvider.getRowset();
      if (r == null) {
         r = this.rowset;
      }
      return r.getMetaData();
   }

   public boolean isEOF() throws ReportSDKException {
      // While the total is unknown, any non-negative position counts as not at the end, since more
      // batches may still be fetched.
      if (this.position < 0 || this.totalRecordKnown && this.position >= this.recordCount) {
         return true;
      }

      return false;
   }

   public void moveFirst() throws ReportSDKException {
      this.seekTo(0);
   }

   public void moveLast() throws ReportSDKException {
      // With an unknown total, seeking to Integer.MAX_VALUE makes seekTo fetch batches until
      // runSearch stops, so recordCount is as complete as it can get before the final seek.
      if (!this.totalRecordKnown) {
         this.seekTo(Integer.MAX_VALUE);
      }

      this.seekTo(this.recordCount - 1);
   }

   public boolean moveNext() throws ReportSDKException {
      // Before the first record (position -1, on the first move or after movePrevious or a failed
      // moveTo) this seeks to record 0 rather than reporting the end.
      if (this.totalRecordKnown && this.position >= this.recordCount - 1) {
         this.position = this.recordCount;
         return false;
      } else {
         return this.seekTo(this.position + 1);
      }
   }

   public boolean movePrevious() throws ReportSDKException {
      // Position -1 also makes isEOF true, which makes the next seekTo reload the batch instead of
      // using the old indexInBatch.
      if (this.position <= 0) {
         this.position = -1;
         return false;
      } else {
         return this.seekTo(this.position - 1);
      }
   }

   public boolean moveTo(int index) throws ReportSDKException {
      if (index < 0) {
         throw new IllegalArgumentException();
      } else if (!this.firstMove && this.position < 0) {
         return false;
      } else {
         this.seekTo(index);
         // seekTo clamps a target past the end to the last record, which shows here as position
         // below index, and the cursor is put back before the first record. With 10 records,
         // moveTo(12) stops at 9 and then resets.
         if (this.position < index) {
            this.position = -1;
            this.indexInBatch = -1;
            this.recordsInBatch = -1;
            return false;
         } else {
            // The result says whether another record may follow, not whether the move worked: with
            // 10 known records, moveTo(9) lands on 9 and returns false.
            return !this.totalRecordKnown || this.position < this.recordCount - 1;
         }
      }
   }

   private boolean seekTo(int recordIndex) throws ReportSDKException {
      boolean found = true;
      boolean withinBatch = false;
      int offsetInBatch = -1;
      // Fast path: the target's offset is the current offset shifted by the distance to the
      // target. With position 205, indexInBatch 5 and 100 records in the batch, target 230 gives
      // offset 30 and stays in the batch, while 300 gives 100 and does not.
      if (this.recordsInBatch > 0) {
         if (recordIndex == Integer.MAX_VALUE) {
            offsetInBatch = Integer.MAX_VALUE;
            withinBatch = false;
         } else {
            if (!this.isEOF()) {
               offsetInBatch = this.indexInBatch + recordIndex - this.position;
            }

            withinBatch = offsetInBatch >= 0 && offsetInBatch < this.recordsInBatch;
         }
      }

      int batchIndex;
      if (!withinBatch) {
         try {
            // This division assumes a positive batchSize.
            batchIndex = recordIndex / this.batchSize;

            // load further batches until the target batch is available or no more can be fetched
            for(int loaded = this.recordBatches.size() - 1; loaded < batchIndex && this.rowsetProvider.runSearch(); ++loaded) {
            }

            // The rowset, batches and batch size are re-read because runSearch may have changed
            // what the provider holds.
            this.rowset = this.rowsetProvider.getRowset();
            this.recordBatches = this.rowset.getRecordBatches();
            this.batchSize = this.rowset.getBatchSize();
            int batchCount = this.recordBatches.size();
            if (batchIndex >= batchCount) {
               batchIndex = batchCount - 1;
            }

            if (!this.totalRecordKnown) {
               if (this.rowset.getIsTotalRecordKnown()) {
                  this.recordCount = this.rowset.getTotalRecordCount();
                  this.totalRecordKnown = true;
               } else {
                  // The unknown total is estimated as full batches: 3 loaded batches of 100 give
                  // 300, even if the last batch is shorter.
                  this.recordCount = batchCount * this.batchSize;
               }
            }

            // A target past the count is clamped to the last record and reported as not found.
            if (recordIndex >= this.recordCount) {
               found = false;
               recordIndex = this.recordCount - 1;
            }

            int offset = recordIndex % this.batchSize;

            int batchRecordCount = 0;
            if (batchCount > batchIndex) {
               batchRecordCount = ((RecordBatch)this.recordBatches.getRecordBatch(batchIndex)).getRecordCount();
            }

            this.currentBatchIndex = batchIndex;
            this.position = recordIndex;
            this.indexInBatch = offset;
            this.recordsInBatch = batchRecordCount;

            this.batchCursor = null;
            // A fresh empty Record stands in when no batch cursor can be made. Otherwise
            // currentRecord is the batch cursor's record object, taken before that cursor moves to
            // the offset.
            this.currentRecord = new Record();
            if (batchIndex >= 0) {
               IRecordBatch batch = this.recordBatches.getRecordBatch(batchIndex);
               if (batch != null) {
                  ICursor cursor = batch.createCursor(CursorType.readOnly, 0);
                  if (cursor != null) {
                     this.batchCursor = cursor;
                     this.currentRecord = this.batchCursor.getCurrentRecord();
                     this.batchCursor.moveTo(this.indexInBatch);
                  }
               }
            }
         } catch (IndexOutOfBoundsException ex) {
            // Returns before firstMove is cleared, so a later moveTo is still allowed from
            // position -1.
            return false;
         }
      } else {
         // The fast path moves only batchCursor and keeps the currentRecord object taken from it
         // earlier.
         this.indexInBatch = offsetInBatch;
         this.batchCursor.moveTo(this.indexInBatch);
         this.position = recordIndex;
         found = true;
      }

      this.firstMove = false;
      return found;
   }

   public void addNew() {
      // The cursor is read-only, so both editing operations throw.
      throw new UnsupportedOperationException();
   }

   public void delete() {
      throw new UnsupportedOperationException();
   }
}
