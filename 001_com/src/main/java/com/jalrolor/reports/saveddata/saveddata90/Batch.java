/*
 * Keeps one batch of fixed-size items in a byte buffer, loads it from a compressed, encrypted
 * stream with integrity checks, and saves it back as header, index and data sections that are then
 * encoded as one range. load reads the three sections in the same order that saveTo writes them.
 * Once a stored batch is loaded, getBuffer hands it to a spiller taken round-robin from a pool of
 * three background threads. The spiller appends the buffer to a temporary file, sets buffer to
 * null, and later reads items back from the file offset it recorded. The buffer, spilled and
 * released fields are shared with those threads; spillBuffer and release both lock on the batch,
 * and every file seek and read locks on the file object. compact shrinks the string elements of a
 * resident, unspilled batch and records the new layout in the header.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Subclasses supply record decoding and value writing through readRecord, readRecordInto and
 * setItemValue; this base class owns the item bytes, their storage and spilling.
 */
public abstract class Batch {
   private static final Logger LOG = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90");
   /**
    * Set once in the constructor from BatchSpillerPool; every read of a spilled batch goes through
    * this spiller.
    */
   private BatchSpiller spiller = null;

   /**
    * One element of an item: its value type, its byte offset inside the item, its declared length
    * and the length it still needs after compaction.
    */
   public static class BatchElementInfo implements Comparable<BatchElementInfo> {
      private final ValueType type;
      private final int offset;
      private final int length;
      private int compactLength;

      BatchElementInfo(ValueType type, int offset, int length) {
         this.type = type;
         this.offset = offset;
         this.length = length;
         // For fixed-size types compactLength equals length, so getSavedBytes is 0 and the element
         // is never shrunk.
         this.compactLength = length;
         if (type == ValueType.stringType) {
            // Strings start at 0 so that canCompact can raise the value to the longest string
            // actually stored.
            this.compactLength = 0;
         }

      }

      boolean isVariable() {
         return this.type == ValueType.stringType;
      }

      public int getOffset() {
         return this.offset;
      }

      public int getLength() {
         return this.length;
      }

      int getCompactLength() {
         return this.compactLength;
      }

      /**
       * Example: a 40-byte string slot whose longest stored value needs 8 bytes saves 32.
       */
      int getSavedBytes() {
         return this.length - this.compactLength;
      }

      private void setCompactLength(int length) {
         this.compactLength = length;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append(this.type.toString());
         sb.append(", Offset ");
         sb.append(this.offset);
         sb.append(", Length ");
         sb.append(this.length);
         sb.append(", compactLength ");
         sb.append(this.compactLength);
         sb.append(", nBytesCompacted ");
         sb.append(this.getSavedBytes());
         return sb.toString();
      }

      /**
       * Orders by offset, so a SortedSet of these is walked in layout order; two elements at the
       * same offset compare equal and only one is kept.
       */
      public int compareTo(BatchElementInfo o) {
         return this.offset - o.offset;
      }
   }

   // Shrinks the variable-length elements of every item in a loaded batch to the longest value actually stored.
   private static class BatchCompactor {
      private final Batch owner;
      private final int itemSize;
      private final SortedSet<BatchElementInfo> elements;
      /**
       * Item size after compaction, set by canCompact as itemSize minus the total bytes saved.
       */
      private int compactSize;

      BatchCompactor(Batch batch) {
         this.owner = batch;
         // The header's groupStart is the stride between items in the buffer before compaction.
         this.itemSize = batch.header.getGroupStart();
         this.elements = batch.layout.getElementInfos();
         // A batch whose header already holds compact infos must not be compacted a second time.
         assert batch.header.getCompactInfos() == null;

         assert this.elements != null;

      }

      /**
       * The order matters: copyItems needs the compact lengths and compactSize from canCompact,
       * and recordCompactInfo changes groupStart, which logCompaction then reports as the new
       * size.
       */
      void compact() {
         if (this.canCompact()) {
            this.copyItems();
            this.recordCompactInfo();
            this.logCompaction();
         }

      }

      /**
       * Checks every string element of every item: a spilled-field block counts as 14 bytes, and
       * any other value counts as what findTerminator returns plus 2 for the terminator. The
       * maximum over all items becomes the element's compact length. A SavedDataException from
       * findTerminator stops compaction.
       */
      private boolean canCompact() {
         int itemCount = this.owner.header.getRowCount();

         for(int nItem = 0; nItem < itemCount; ++nItem) {
            int itemOffset = nItem * this.itemSize;

            for(BatchElementInfo bei : this.elements) {
               if (bei.isVariable()) {
                  try {
                     int strOffset = itemOffset + bei.getOffset();
                     int strLen = 0;
                     if (SpilledFieldInfo.isSpilledBlock(this.owner.buffer, strOffset)) {
                        // Spilled-field blocks have a fixed 14-byte size, so their content is not
                        // scanned.
                        strLen = 14;
                     } else {
                        strLen = SavedRecordBase.findTerminator(this.owner.buffer, strOffset);
                        strLen += 2;
                     }

                     bei.setCompactLength(Math.max(strLen, bei.getCompactLength()));
                  } catch (SavedDataException e) {
                     return false;
                  }
               }
            }
         }

         // Example: with itemSize 100 and a single 40-byte string needing at most 8 bytes, 32
         // bytes are saved and compactSize becomes 68.
         int nBytesCompactd = 0;

         for(BatchElementInfo bei : this.elements) {
            nBytesCompactd += bei.getSavedBytes();
            // A value that runs past its declared slot means the layout cannot be trusted, so
            // nothing is moved.
            if (bei.getLength() < bei.getCompactLength()) {
               return false;
            }
         }

         if (this.itemSize < nBytesCompactd) {
            return false;
         } else if (nBytesCompactd == 0) {
            return false;
         } else {
            this.compactSize = this.itemSize - nBytesCompactd;
            return true;
         }
      }

      /**
       * Builds a working list of pieces, then copies each piece of each item into the packed
       * layout inside the same buffer. Items go in ascending order, and every piece lands at or
       * before its source offset, so the packed items can overwrite the old layout in place.
       */
      private void copyItems() {
         List workingcis = new ArrayList();
         int nBytesCompactdTotal = 0;
         int nBytesCompactdMax = 0;
         int nBytesCompactdMin = 0;
         int offset = this.elements.first().getOffset();
         // First piece: the bytes ahead of the first element, which stay at offset 0 in both
         // layouts.
         BatchHeader.CompactInfo ci = new BatchHeader.CompactInfo(nBytesCompactdTotal, offset, nBytesCompactdMin);
         workingcis.add(ci);
         if (Batch.LOG.isInfoEnabled()) {
            Batch.LOG.info("working compact info: " + ci.toString());
         }

         for(BatchElementInfo bei : this.elements) {
            offset = bei.getOffset();
            int nBytesToMoveForward = bei.getCompactLength();
            // Each element keeps only compactLength bytes and moves left by the bytes saved by
            // earlier elements. Example: an element at 44, after 32 saved bytes, moves to 12.
            ci = new BatchHeader.CompactInfo(offset, nBytesToMoveForward, offset - nBytesCompactdTotal);
            workingcis.add(ci);
            if (Batch.LOG.isInfoEnabled()) {
               Batch.LOG.info("working compact info: " + ci.toString());
            }
            // The total is added after the info is built, so an element's own savings only shift
            // the elements that follow it.
            nBytesCompactdTotal += bei.getSavedBytes();
         }

         // Database batches also carry a trailing int32u value at the end of each item, which is
         // moved to the end of the compacted item.
         if (this.owner.layout.getStorage() == BatchType.DATABASE_BATCHES) {
            nBytesCompactdMin = Utils.getValueSize(ValueType.int32uType);
            offset = this.itemSize - nBytesCompactdMin;
            nBytesCompactdMax = this.compactSize - nBytesCompactdMin;
            ci = new BatchHeader.CompactInfo(offset, nBytesCompactdMin, nBytesCompactdMax);
            workingcis.add(ci);
            if (Batch.LOG.isInfoEnabled()) {
               Batch.LOG.info("working compact info: " + ci.toString());
            }
         }

         int itemCount = this.owner.header.getRowCount();
         int nInfos = workingcis.size();

         for(int nItem = 0; nItem < itemCount; ++nItem) {
            int preRetirementItemOffset = nItem * this.itemSize;
            // Source and destination use different strides (itemSize and compactSize), which is
            // how the gaps between items close up.
            int compactedItemOffset = nItem * this.compactSize;

            for(int nInfo = 0; nInfo < nInfos; ++nInfo) {
               BatchHeader.CompactInfo workingci = (BatchHeader.CompactInfo)workingcis.get(nInfo);
               int preCompactFieldOffset = preRetirementItemOffset + workingci.getPreCompactOffset();
               int postCompactFieldOffset = compactedItemOffset + workingci.getPostCompactOffset();
               System.arraycopy(this.owner.buffer, preCompactFieldOffset, this.owner.buffer, postCompactFieldOffset, workingci.getNBytesToMove());
            }
         }

      }

      /**
       * Records one CompactInfo for each element that saved bytes. Example: an element at 4,
       * length 40, 32 bytes saved, itemSize 100 and nothing saved before it gives temp 44, offset
       * 12 and 56 bytes to move. A later element at 60, length 20, saving 10, then gives 48, 38
       * and 20.
       */
      private void recordCompactInfo() {
         List compactInfos = new ArrayList();
         int nBytesCompactdTotal = 0;

         for(BatchElementInfo bei : this.elements) {
            int nBytesCompacted = bei.getSavedBytes();
            if (nBytesCompacted != 0) {
               int temp = bei.getOffset() + bei.getLength() - nBytesCompactdTotal;
               int offset = temp - nBytesCompacted;
               int nBytesToMoveForward = this.itemSize - (temp + nBytesCompactdTotal);
               compactInfos.add(new BatchHeader.CompactInfo(temp, nBytesToMoveForward, offset));
               nBytesCompactdTotal += nBytesCompacted;
            }
         }

         // From here on groupStart is the compacted stride, so getItem, readData and the spill
         // reads all use the smaller size.
         this.owner.header.setGroupStart(this.compactSize);
         this.owner.header.setCompactInfos(compactInfos);
      }

      /**
       * Does nothing unless info logging is enabled; it logs the batch number, item count, both
       * item sizes, every element and every compact info.
       */
      private void logCompaction() {
         if (Batch.LOG.isInfoEnabled()) {
            Batch.LOG.info("Compact batch " + this.owner.batchNumber + " of " + this.owner.layout.getStorage().toString());
            Batch.LOG.info("number of items " + this.owner.header.getRowCount());
            int nBytesCompacted = this.itemSize - this.owner.header.getGroupStart();
            Batch.LOG.info("persistentItemSize " + this.itemSize + ", compactItemSize " + this.owner.header.getGroupStart() + ", nBytesCompactd " + nBytesCompacted);

            for(BatchElementInfo bei : this.elements) {
               Batch.LOG.info("element info:  " + bei.toString());
            }

            for(BatchHeader.CompactInfo ci : this.owner.header.getCompactInfos()) {
               Batch.LOG.info("compact info: " + ci.toString());
            }
         }

      }
   }

   /**
    * Location of a spilled batch: the spill file and the byte offset where this batch's buffer
    * begins in it. A non-null spilled field is what routes reads through the spiller.
    */
   private static class SpillInfo {
      BufferedRandomAccessFile file;
      long offset;
   }

   /**
    * Holds the shared file I/O for spilling; subclasses decide whether the write happens on the
    * caller's thread or on a background thread.
    */
   private abstract static class BatchSpiller {
      private BatchSpiller() {
      }

      public abstract void spill(Batch batch);

      public abstract byte[] getSpilledItem(Batch batch, int itemNum, byte[] value) throws SavedDataException;

      public abstract byte[] getSpilledBuffer(Batch batch) throws SavedDataException;

      // Appends the buffer at the end of the spill file and remembers where it starts.
      protected void spillBuffer(Batch batch, byte[] buffer, int len) throws IOException {
         // Locking on the batch keeps release from running during the write. A batch already
         // released is not written at all.
         synchronized(batch) {
            if (batch.isReleased()) {
               return;
            }

            BufferedRandomAccessFile file = batch.spilled.file;
            synchronized(file) {
               // The file lock makes the length lookup, seek and write one step for any other
               // thread using the same file object; the batch's data starts at the old end of the
               // file.
               batch.spilled.offset = file.length();
               file.seek(batch.spilled.offset);
               file.write(buffer, 0, len);
            }
         }

      }

      /**
       * Reads item itemNum from the spill file at spilled.offset + itemSize * itemNum. Example:
       * itemSize 68 and item 3 read 68 bytes starting 204 bytes past the offset. The caller's
       * array is reused when it holds at least itemSize bytes.
       */
      protected byte[] readSpilledItem(Batch batch, int itemNum, byte[] value) throws IOException, SavedDataException {
         CrystalAssert.assertTrue(batch.spilled != null, "The batch's spilled info is null.");
         CrystalAssert.assertTrue(batch.buffer == null, "The batch's buffer is null.");
         BatchHeader header = batch.header;
         int itemSize = header.getGroupStart();
         CrystalAssert.assertTrue(itemNum < header.getRowCount(), "The batch header's item count != itemNum argument.");
         // A new array is allocated only when the caller's array is null or too short, so callers
         // can reuse one array across reads.
         if (value == null || value.length < itemSize) {
            value = new byte[itemSize];
         }

         if (batch.spilled != null) {
            BufferedRandomAccessFile file = batch.spilled.file;
            synchronized(file) {
               file.seek(batch.spilled.offset + (long)(itemSize * itemNum));
               file.readFully(value, 0, itemSize);
            }
         } else {
            if (batch.buffer == null) {
               throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }

            System.arraycopy(batch.buffer, itemSize * itemNum, value, 0, itemSize);
         }

         return value;
      }

      /**
       * Reads the whole spilled block of groupStart * rowCount bytes back into a new array; the
       * array in the file is left as it is.
       */
      protected byte[] readSpilledBuffer(Batch batch) throws IOException, SavedDataException {
         CrystalAssert.assertTrue(batch.spilled != null, "The batch's spilled info is null.");
         CrystalAssert.assertTrue(batch.buffer == null, "The batch's buffer is null.");
         byte[] buffer;
         if (batch.spilled != null) {
            BatchHeader header = batch.header;
            buffer = new byte[header.getGroupStart() * header.getRowCount()];
            BufferedRandomAccessFile file = batch.spilled.file;
            synchronized(file) {
               file.seek(batch.spilled.offset);
               file.readFully(buffer);
            }
         } else {
            if (batch.buffer == null) {
               throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }

            buffer = batch.buffer;
         }

         return buffer;
      }

      /**
       * Copies the spilled block to outFile in chunks of temp.length bytes. Example: 1000 bytes
       * with a 256-byte temp go as 256, 256, 256 and 232. temp must be non-empty, or bytesRead
       * never drops and the loop does not end.
       */
      public void copySpilledTo(Batch batch, LEBufferedRandomAccessFile outFile, byte[] temp) throws IOException, SavedDataException {
         CrystalAssert.assertTrue(batch.spilled != null, "The batch's spilled info is null.");
         CrystalAssert.assertTrue(batch.buffer == null, "The batch's buffer is null.");
         if (batch.spilled != null) {
            BatchHeader header = batch.header;
            int bufferSize = header.getGroupStart() * header.getRowCount();
            BufferedRandomAccessFile file = batch.spilled.file;
            synchronized(file) {
               file.seek(batch.spilled.offset);
               int bytesRead = bufferSize;
               int bytesToRead = 0;

               while(bytesRead > 0) {
                  bytesToRead = Math.min(temp.length, bytesRead);
                  file.readFully(temp, 0, bytesToRead);
                  outFile.writeBytes(temp, 0, bytesToRead);
                  bytesRead -= bytesToRead;
               }
            }
         } else {
            if (batch.buffer == null) {
               throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }

            int bufferSize = batch.header.getGroupStart() * batch.header.getRowCount();
            outFile.writeBytes(batch.buffer, 0, bufferSize);
         }

      }
   }

   /**
    * Writes the buffer to the spill file at once, on the calling thread.
    */
   private static class SyncBatchSpiller extends BatchSpiller {
      private SyncBatchSpiller() {
      }

      @Override
      public void spill(Batch batch) {
         // If the batch was already spilled, its data is in the file, so only the memory is
         // dropped.
         if (batch.spilled != null) {
            batch.buffer = null;
         } else {
            try {
               RecordBatchManager manager = batch.getLayout();
               batch.spilled = new SpillInfo();
               batch.spilled.file = manager.openFile(manager.getStorage());
            } catch (IOException e) {
               Batch.LOG.error("Could not create a temporary file for spilling a batch.");
               // If no file can be opened, spilled goes back to null and the batch stays in memory
               // as if it were never spilled.
               batch.spilled = null;
               return;
            }

            try {
               BatchHeader header = batch.header;
               int bufferSize = header.getGroupStart() * header.getRowCount();
               this.spillBuffer(batch, batch.buffer, bufferSize);
               // The buffer is dropped only after a successful write; on a write failure spilled
               // is reset and the buffer is kept.
               batch.buffer = null;
            } catch (IOException e) {
               Batch.LOG.error("Could not write to the temporary file for spilling a batch.");
               batch.spilled = null;
            }

         }
      }

      @Override
      public byte[] getSpilledItem(Batch batch, int itemNum, byte[] value) throws SavedDataException {
         try {
            return this.readSpilledItem(batch, itemNum, value);
         } catch (IOException e) {
            Batch.LOG.error("Failed to get spilled item from batch.");
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
         }
      }

      @Override
      public byte[] getSpilledBuffer(Batch batch) throws SavedDataException {
         try {
            return this.readSpilledBuffer(batch);
         } catch (IOException e) {
            Batch.LOG.error("Failed to get spilled batch.");
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
         }
      }
   }

   // Writes queued batches to their spill files on a daemon thread.
   private static class BackgroundBatchSpiller extends BatchSpiller implements Runnable {
      static final int CAPACITY = 10;
      /**
       * Batches waiting for the background thread. put blocks the caller once CAPACITY batches are
       * pending.
       */
      final BlockingQueue queue;

      private BackgroundBatchSpiller() {
         this.queue = new LinkedBlockingQueue(10);
      }

      @Override
      public void spill(Batch batch) {
         // Returns when spilled is already set, so a batch is queued at most once.
         if (batch.spilled != null) {
            return;
         }

         try {
            RecordBatchManager manager = batch.getLayout();
            // spilled is set before the batch is queued, so readers use this spiller at once while
            // the buffer is still in memory.
            batch.spilled = new SpillInfo();
            BufferedRandomAccessFile file = manager.openFile(manager.getStorage());
            batch.spilled.file = file;
         } catch (IOException e) {
            Batch.LOG.error("Could not create a temporary file for spilling a batch.");
            batch.spilled = null;
            return;
         }

         try {
            this.queue.put(batch);
         } catch (InterruptedException e) {
            // If interrupted here, the batch keeps spilled set but is never queued, so its buffer
            // stays and reads keep using it.
            Batch.LOG.warn("Background thread for spilling was interrupted.");
         }

      }

      @Override
      public byte[] getSpilledItem(Batch batch, int itemNum, byte[] valueParam) throws SavedDataException {
         // The field is read once into a local because the background thread may set it to null at
         // any moment; while it is non-null, the item is served from memory.
         byte[] buffer = batch.buffer;
         if (buffer != null) {
            BatchHeader header = batch.header;
            int itemSize = header.getGroupStart();
            CrystalAssert.assertTrue(itemNum < header.getRowCount(), "The batch header's item count != itemNum argument.");
            byte[] value = valueParam;
            if (valueParam == null || valueParam.length < itemSize) {
               value = new byte[itemSize];
            }

            System.arraycopy(buffer, itemSize * itemNum, value, 0, itemSize);
            return value;
         } else {
            try {
               return this.readSpilledItem(batch, itemNum, valueParam);
            } catch (IOException e) {
               Batch.LOG.error("Failed to get spilled item from batch.");
               throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
         }
      }

      @Override
      public byte[] getSpilledBuffer(Batch batch) throws SavedDataException {
         // Returns the in-memory array until the background write has finished and dropped it.
         byte[] buffer = batch.buffer;
         if (buffer != null) {
            return buffer;
         } else {
            try {
               return this.readSpilledBuffer(batch);
            } catch (IOException e) {
               Batch.LOG.error("Failed to get spilled batch.");
               throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
         }
      }

      /**
       * Retries on interrupt, so the background thread never ends through an interrupt.
       */
      private Batch takeBatch() {
         while(true) {
            try {
               return (Batch)this.queue.take();
            } catch (InterruptedException e) {
               Batch.LOG.warn("Background thread for spilling was interrupted.");
            }
         }
      }

      private void spillNext() {
         Batch batch = this.takeBatch();

         try {
            BatchHeader header = batch.header;
            int bufferSize = header.getGroupStart() * header.getRowCount();
            // If the batch was released meanwhile, spillBuffer writes nothing and the buffer is
            // already null.
            this.spillBuffer(batch, batch.buffer, bufferSize);
            batch.buffer = null;
         } catch (IOException e) {
            Batch.LOG.error("Could not write to the temporary file for spilling a batch.");
            // On a write failure, resetting spilled while the buffer is still set makes the batch
            // behave as unspilled.
            batch.spilled = null;
         }

      }

      /**
       * Runs forever; the thread is a daemon so it does not keep the JVM alive.
       */
      public void run() {
         while(true) {
            this.spillNext();
         }
      }
   }

   // Hands out background spillers round-robin, starting their threads on first use.
   private static class BatchSpillerPool {
      static final boolean ENABLED = true;
      private static final int POOL_SIZE = 3;
      /**
       * Filled lazily up to POOL_SIZE entries, one per background thread.
       */
      private static final List spillers = new ArrayList(POOL_SIZE);
      private static int nextIndex = 0;

      /**
       * Each pass adds one spiller when nextIndex points past the end of the list, and nextIndex
       * grows by one per call, so at most one thread starts per call. Example: calls 1 to 3 start
       * and return spillers 0, 1 and 2; call 4 wraps to spiller 0. Synchronization keeps the index
       * and the list consistent across threads.
       */
      public static synchronized BatchSpiller nextSpiller() {
         for(Object batchSpiller = null; spillers.size() <= nextIndex; spillers.add(batchSpiller)) {
            batchSpiller = new BackgroundBatchSpiller();
            Thread thread = new Thread((Runnable)batchSpiller);
            thread.setDaemon(true);
            thread.setName("Background Batch Spiller " + spillers.size());
            thread.start();
         }

         BatchSpiller result = (BatchSpiller)spillers.get(nextIndex);
         if (nextIndex < POOL_SIZE - 1) {
            ++nextIndex;
         } else {
            nextIndex = 0;
         }

         return result;
      }
   }

   /**
    * A null file name marks a batch with no stored stream, whose buffer is allocated empty in
    * getBuffer and ensureBuffer.
    */
   private String fileName = "";
   private DirectoryEntry storage = null;
   private BatchHeader header;
   /**
    * groupStart * rowCount bytes when loaded; null before loading, after a completed spill and
    * after release.
    */
   private byte[] buffer;
   SpillInfo spilled = null;
   /**
    * One unsigned 16-bit value per item, read from and written to the index section.
    */
   private int[] indexes;
   private boolean persistent;
   private RecordBatchManager layout;
   private int batchNumber;
   /**
    * Set only by release; spillBuffer checks it under the batch lock.
    */
   private boolean released = false;

   Batch(RecordBatchManager layout, int number, boolean persistent, String fileName, DirectoryEntry directoryStorage, BatchHeader header) {
      this.layout = layout;
      this.batchNumber = number;
      this.persistent = persistent;
      this.fileName = fileName;
      this.storage = directoryStorage;
      this.header = header;
      // Each batch stays bound to one spiller for its whole life.
      this.spiller = BatchSpillerPool.nextSpiller();
   }

   abstract Record readRecord(int number) throws SavedDataException;

   RecordBatchManager getLayout() {
      return this.layout;
   }

   BatchHeader getHeader() {
      return this.header;
   }

   DirectoryEntry getStorage() {
      return this.storage;
   }

   void setFileName(String fileName) {
      this.fileName = fileName;
   }

   void setStorage(DirectoryEntry storage) {
      this.storage = storage;
   }

   int getBatchNumber() {
      return this.batchNumber;
   }

   int getItemCount() {
      return this.header.getRowCount();
   }

   int getTotalSize() {
      return this.header.getPendingIndex();
   }

   /**
    * Copies one item of groupStart bytes from the spill file or from the buffer. Example:
    * groupStart 68 and itemNum 2 copy bytes 136 to 203. valueParam is reused when it is large
    * enough.
    */
   byte[] getItem(int itemNum, byte[] valueParam) throws SavedDataException {
      int itemSize = this.header.getGroupStart();
      if (this.spilled != null) {
         return this.spiller.getSpilledItem(this, itemNum, valueParam);
      } else {
         byte[] value = valueParam;
         if (valueParam == null || valueParam.length < itemSize) {
            value = new byte[itemSize];
         }

         System.arraycopy(this.getBuffer(), itemSize * itemNum, value, 0, itemSize);
         return value;
      }
   }

   /**
    * Four cases: a spilled batch reads its whole block through the spiller, which getItem is meant
    * to handle instead; a resident buffer is returned; a stored batch is loaded and then offered
    * to the spiller; otherwise a buffer of startNumber * batchSize bytes is allocated.
    */
   byte[] getBuffer() throws SavedDataException {
      try {
         byte[] buffer = this.buffer;
         if (this.spilled != null) {
            CrystalAssert.assertTrue(false, "The batch was spilled to disk. All access to batch items should be through getItemBuffer().");
            return this.readSpilledBuffer();
         } else if (buffer != null) {
            return buffer;
         } else if (this.fileName != null) {
            this.load();
            // The array is taken before spillIfNeeded because a spill may set the field to null,
            // and the caller still needs the loaded bytes.
            buffer = this.buffer;
            this.spillIfNeeded();
            return buffer;
         } else {
            CrystalAssert.assertTrue(this.header.getRowCount() == 1, "The batch header item count is != 1.");
            this.buffer = new byte[this.layout.getStartNumber() * this.layout.getBatchSize()];
            return this.buffer;
         }
      } catch (IOException e) {
         LOG.error("Failed to load batch from storage.");
         throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadBatch", e);
      }
   }

   /**
    * Same allocation as the last case of getBuffer, made only for a batch with no buffer, no spill
    * and no file name.
    */
   void ensureBuffer() {
      if (this.buffer == null && this.spilled == null && this.fileName == null) {
         this.buffer = new byte[this.layout.getStartNumber() * this.layout.getBatchSize()];
      }

   }

   /**
    * A non-null out record is filled in place; otherwise a new record is read.
    */
   Record getRecord(int number, Record out) throws SavedDataException {
      return out != null ? this.readRecordInto(number, out) : this.readRecord(number);
   }

   abstract Record readRecordInto(int number, Record out) throws SavedDataException;

   // Moves the last item into position itemNum, shifting the items after it back by one.
   void removeItem(int itemNum) throws SavedDataException {
      // Loading or allocating through getBuffer means the buffer is resident before any bytes
      // move.
      byte[] buffer = this.getBuffer();
      int numItems = this.getItemCount();
      int itemSize = this.layout.getStartNumber();
      byte[] temp = new byte[itemSize];
      // The last item is saved first because the shift below overwrites it. Example: A B C D with
      // itemNum 1 becomes A D B C; the item count is not changed here.
      System.arraycopy(buffer, (numItems - 1) * itemSize, temp, 0, itemSize);
      // System.arraycopy handles the overlap between source and destination within the same array.
      System.arraycopy(buffer, itemNum * itemSize, buffer, (itemNum + 1) * itemSize, (numItems - itemNum - 1) * itemSize);
      System.arraycopy(temp, 0, buffer, itemNum * itemSize, itemSize);
   }

   /**
    * Writes the section that readHeader checks: a 2-byte type id and three 4-byte ints, 14 bytes
    * in all.
    */
   void writeHeader(LEBufferedRandomAccessFile out) throws IOException {
      int numItems = this.header.getRowCount();
      int itemSize = this.layout.getStartNumber();
      int batchSize = this.layout.getBatchSize();
      out.writeShort(this.layout.getStorage().getId());
      out.writeInt(numItems);
      out.writeInt(itemSize);
      out.writeInt(batchSize);
   }

   void readHeader(LEDataInputStream in) throws IOException {
      // The type id is read only to advance the stream; the three counts are then checked against
      // the header and the layout.
      BatchType.fromId(in.readUnsignedShort());
      int numItems = in.readInt();
      int itemSize = in.readInt();
      int batchSize = in.readInt();
      CrystalAssert.assertTrue(numItems == this.header.getRowCount(), "The batch item count from the dataStream != the batch header's item count.");
      CrystalAssert.assertTrue(itemSize == this.layout.getStartNumber(), "The batch item size from the dataStream != the batch header's item size.");
      CrystalAssert.assertTrue(batchSize == this.layout.getBatchSize(), "The batch size from the dataStream != the batch header's batch size.");
   }

   /**
    * With no index, a 0 count is written and then two zero bytes per item. readIndex skips
    * rowCount * 2 bytes in that case, so both forms are followed by the data at the expected
    * place.
    */
   void writeIndex(LEBufferedRandomAccessFile out) throws IOException {
      int numItems = this.header.getRowCount();
      if (numItems > 0 && this.indexes != null) {
         out.writeInt(numItems);

         for(int i = 0; i < this.indexes.length; ++i) {
            out.writeUnsignedShort(this.indexes[i]);
         }
      } else {
         out.writeInt(0);

         for(int i = 0; i < numItems; ++i) {
            out.writeBytes(new byte[2], 0, 2);
         }
      }

   }

   void readIndex(LEDataInputStream in) throws IOException {
      int indexSize = in.readInt();
      if (indexSize > 0) {
         // A non-zero index count must equal the header's item count.
         CrystalAssert.assertTrue(indexSize == this.header.getRowCount(), "The index size from the dataStream != the batch header's item count.");
         this.indexes = new int[indexSize];

         for(int i = 0; i < this.indexes.length; ++i) {
            this.indexes[i] = in.readUnsignedShort();
         }
      } else {
         in.skipBytes(this.header.getRowCount() * 2);
      }

   }

   void readData(LEDataInputStream in) throws IOException {
      // The data section is exactly groupStart * rowCount bytes, so the stream must hold that many
      // after the index.
      this.buffer = new byte[this.header.getGroupStart() * this.header.getRowCount()];
      in.readFully(this.buffer);
   }

   void writeData(LEBufferedRandomAccessFile out, byte[] temp) throws IOException, SavedDataException {
      byte[] buffer = this.buffer;
      // A resident buffer is written directly; otherwise the bytes are streamed from the spill
      // file without loading them whole.
      if (buffer != null) {
         out.writeBytes(buffer, 0, this.header.getRowCount() * this.header.getGroupStart());
      } else {
         this.spiller.copySpilledTo(this, out, temp);
      }

   }

   /**
    * Opens the stored stream as compressed and encrypted with an integrity check, using the layout
    * key and an IV built from this batch's counts. It reads header, index and data in the order
    * saveTo writes them, and closes the stream even when a read fails.
    */
   void load() throws IOException {
      StreamBuilder.StreamOptions sto = new StreamBuilder.StreamOptions();
      sto.compressed = true;
      sto.encryption.useIntegrity = true;
      sto.encryption.key = this.getStreamKey();
      sto.encryption.initVector = this.buildIv();
      LEDataInputStream in = StreamBuilder.openLittleEndianStream(this.storage, this.fileName, this.header.getTotalBytes(), sto);

      try {
         this.readHeader(in);
         this.readIndex(in);
         this.readData(in);
      } finally {
         in.close();
      }

   }

   /**
    * Writes the three plain sections at the end of fileOut, measures their length from the file
    * pointer saved beforehand, then encodes that range with the same key and IV options used by
    * load. Returns the int that writeEncodedRange returns.
    */
   int saveTo(PmtFileHolder pmt, TemporaryFile fileOut, byte[] ioTemp) throws IOException, SavedDataException {
      StreamBuilder.StreamOptions sto = new StreamBuilder.StreamOptions();
      sto.compressed = true;
      sto.encryption.useIntegrity = true;
      sto.encryption.key = this.getStreamKey();
      sto.encryption.initVector = this.buildIv();
      long ireadbackLocation = fileOut.getStream().getFilePointer();
      BufferedRandomAccessFile bwriter = fileOut.getStream();
      LEBufferedRandomAccessFile out = new LEBufferedRandomAccessFile(bwriter);
      this.writeHeader(out);
      this.writeIndex(out);
      this.writeData(out, ioTemp);
      // The range length is the file length after writing minus the start position, so it covers
      // only this batch's sections.
      long oStreamSize = fileOut.getStream().length() - ireadbackLocation;
      return StreamBuilder.writeEncodedRange(fileOut, ireadbackLocation, oStreamSize, sto, pmt.getFile());
   }

   byte[] getStreamKey() {
      return this.layout.getEncryptionKey();
   }

   // Builds the 16-byte IV from the batch size, item count, item size and batch number (little-endian).
   byte[] buildIv() {
      String errMsg = "The Rijndael encryption block size != 16.";
      CrystalAssert.assertTrue(true, errMsg);
      byte[] iv = new byte[16];
      int batchSize = this.layout.getBatchSize();
      int nItems = this.header.getRowCount();
      int itemSize = this.layout.getStartNumber();
      // Each value is stored low byte first. Example: a batch size of 0x00012345 gives bytes 45 23
      // 01 00. The item size comes from layout startNumber rather than groupStart, so compaction
      // does not change the IV; the item count does, so load and save need the same row count.
      iv[0] = (byte)(batchSize & 255);
      iv[1] = (byte)(batchSize >> 8 & 255);
      iv[2] = (byte)(batchSize >> 16 & 255);
      iv[3] = (byte)(batchSize >> 24 & 255);
      iv[4] = (byte)(nItems & 255);
      iv[5] = (byte)(nItems >> 8 & 255);
      iv[6] = (byte)(nItems >> 16 & 255);
      iv[7] = (byte)(nItems >> 24 & 255);
      iv[8] = (byte)(itemSize & 255);
      iv[9] = (byte)(itemSize >> 8 & 255);
      iv[10] = (byte)(itemSize >> 16 & 255);
      iv[11] = (byte)(itemSize >> 24 & 255);
      iv[12] = (byte)(this.batchNumber & 255);
      iv[13] = (byte)(this.batchNumber >> 8 & 255);
      iv[14] = (byte)(this.batchNumber >> 16 & 255);
      iv[15] = (byte)(this.batchNumber >> 24 & 255);
      return iv;
   }

   /**
    * Only a resident, not-yet-spilled batch is handed to the spiller.
    */
   void spillIfNeeded() {
      if (this.buffer != null && this.spilled == null) {
         this.spiller.spill(this);
      }

   }

   private byte[] readSpilledBuffer() throws SavedDataException {
      return this.spiller.getSpilledBuffer(this);
   }

   abstract void setItemValue(int itemNum, FieldOffsetItem item, CrystalValue value) throws SavedDataException;

   LEStringEncoder getStringEncoder() {
      return this.layout.getStringEncoder();
   }

   /**
    * Synchronized with the batch lock in spillBuffer, so a release either waits for a running
    * spill write or stops any later one.
    */
   synchronized void release() {
      this.released = true;
      this.buffer = null;
      this.spilled = null;
   }

   boolean isReleased() {
      return this.released;
   }

   void compact() {
      // Only a resident, unspilled batch that has not been compacted is changed; batches whose
      // layout has no special element return without change.
      if (this.header.getCompactInfos() == null && this.buffer != null && this.spilled == null) {
         if (!this.layout.getHasSpecialElement())
            return;
         BatchCompactor compactor = new BatchCompactor(this);
         compactor.compact();
      }

   }
}
