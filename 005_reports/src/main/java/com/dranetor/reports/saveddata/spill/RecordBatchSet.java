package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StorageContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to control the storage of records in their native
 * form.  Grouped into lists of batches.
 */
class RecordBatchSet extends NamedBatchStore
{
   static final int MAX_RECORD_WIDTH = 12;
   static final int MAX_BATCHES = 1000;
   static final int MAX_BATCH_BYTES = 10 * 1024;

   // The bytes stored per field of a record.
   int recordSize = MAX_RECORD_WIDTH;

   // The bytes taken up by a single record.
   int batchSize;

   List ranges = new ArrayList();

   /** Constructor */
   RecordBatchSet(int fieldCount, String name, EncryptionInfo encryption, StorageContext format)
   {
      super(RecordType.RECORD_BATCH, name, encryption, format);

      // use the current field count to figure out the batch size
      computeBatchSize(fieldCount, encryption);

      setTrailingType(RecordType.RANGE_BATCH_TRAILER);

   }

   /**
    * Any field count of 1 or more exceeds the byte limit (1000 * 12 = 12000 > 10240), so only a
    * count of 0 or less keeps MAX_BATCHES, which also avoids dividing by zero. Example: 5 fields
    * give 60 bytes per record, and 10240 / 60 = 170 records.
    */
   private void computeBatchSize(int fields, EncryptionInfo encrypt)
   {
      // The max number of bytes taken up by a single record.
      batchSize = fields * recordSize;

      // The number of records stored per batch.
      int recordCount;

      // If we cannot store the max records per batch, adjust
      // the limit accordingly so that the batch size can be
      // kept within an optimal size.
      if ((MAX_BATCHES * batchSize) > MAX_BATCH_BYTES)
      {
         // Calculate the new max number of records that can be
         // saved and make them the new limit.
         recordCount = MAX_BATCH_BYTES / batchSize;
      }
      else
      {
         recordCount = MAX_BATCHES;
      }

      // Configure the space needed for a record
      configure(recordCount, false);
      setPendingSize(batchSize);
   }

   /** Sets the range headers. */
   void setRanges(List newRanges)
   {
      ranges = newRanges;
   }

   void startSegment()
   {
      BatchHeader newRng = new BatchHeader();

      // If there's no range defined,
      // set the start of the range to zero.
      if (ranges.size() == 0)
      {
         newRng.setBatchSize(0);
      }
      else
      {
         // Otherwise, set the start of the range to
         // the end of the previous one.
         BatchHeader prevRng = (BatchHeader)ranges.get(ranges.size() - 1);

         // The new header's batch size is the previous header's batch size plus its flags; the
         // first header gets 0.
         newRng.setBatchSize(prevRng.getBatchSize() + prevRng.getFlags());
      }
      ranges.add(newRng);

      super.startSegment();
   }

   SpilledRecordReader createBatchFile(int offset, String prepend, DirectoryEntry rel, BatchHeader rng)
   {
      // ranges.get(offset) is read here, so ranges needs an entry for every segment offset.
      return new SpilledRecordWriter(this, offset, flushed, prepend, rel, rng, (BatchHeader)ranges.get(offset));
   }

}
