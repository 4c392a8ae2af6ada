package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionConstants;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.storage.StorageContext;
import com.dranetor.reports.common.storage.StorageReader;
import com.dranetor.reports.common.storage.StreamDescriptor;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.model.RecordFieldTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/** Controls access to saved data using a sorted index. */
public class DataViewIndex
{
   private static final Logger LOG = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90.dataview");

   // The keys used to identify the batch storages.
   static final String SORT_INDEX_KEY = "DataViewSortIndex";
   static final String RECORD_FILTER_KEY = "DataViewRecordFilter";

   // The max number of records that the sort vector or find vector can hold.
   static final int MAX_VECTOR_SIZE = 2048;
   /**
    * A loaded sort index whose count exceeds MAX_VECTOR_SIZE, or filter vectors whose count
    * exceeds MAX_FILTER_SIZE, are dropped in readBatchData rather than used.
    */
   static final int MAX_FILTER_SIZE = 2048;

   /** Controls which records are included in the set. */
   private RecordFilter recordFilter;

   /**
    * The merged sort order as (batch id, record within batch) pairs. Null means none exists yet;
    * toRecordNumber builds it lazily and clearBatches resets it to null.
    */
   private BatchWriter batchIndex;

   // The source data to grab from.
   private final RecordFieldTable source;

   // The info needed to sort the records.
   private final SortFieldList sortListener;

   // The batches created from the original data.  These batches
   // serve as individual indexes to a group of records.
   private List batches = new ArrayList(0);

   // The batches that still have records to merge into the sort order,
   // kept in sorted order of their current records.
   private List activeBatches = new ArrayList(0);

   // If true, the batches have all been created from the record manager.
   private boolean built = false;

   // Storage info for the sort index and the record filter vectors.
   private StreamDescriptor sortMeta = new StreamDescriptor();
   private StreamDescriptor filterMeta = new StreamDescriptor();

   // The saved records.
   private SavedRecordManager batchSet;

    /** Contains all the headers for the named batches.  This is only used when loading. */
    private java.util.List batchRanges = new java.util.ArrayList(0);

   // If false, the loaded sort index and filter vectors still need to be read.
   private boolean batchesBuilt;

   private final StorageContext fieldFormat;

   /** value constructor. */
   public DataViewIndex(RecordFieldTable recordList, StorageContext format, SortFieldList list)
   {
      source = recordList;
      fieldFormat = format;
      initMetadata();
      sortListener = list;
   }

   void initMetadata()
   {
      sortMeta.setCount(MAX_VECTOR_SIZE);
      sortMeta.setName(SORT_INDEX_KEY);

      filterMeta.setCount(MAX_FILTER_SIZE);
      filterMeta.setName(RECORD_FILTER_KEY);
   }

    /**
    * Builds the record batches.
    * @return always true.
    */
   boolean initBatches(SavedRecordManager subSet)
   {
      if (built)
      {
         // Already built.
         return true;
      }

      // The record manager holding the saved batches.
      batchSet = subSet;
      int recordCount = 0;

      int nBatches = batchSet.getBatchCount();

      // Don't bother adding anything if there are no batches to
      // add anything to.
      if (nBatches == 0)
      {
         // built stays false here, so a later call will retry once batches exist.
         return true;
      }

      // Build all the new batches for the records.
      for (int i = 0; i < nBatches; ++i)
      {
         // The third argument is the sum of getLimit over all earlier selectors; limits of 100 and
         // 50 give 0, 100 and 150 for three batches.
         RowSelector add = new RowSelector(i, batchSet.getBatchRecordCount(i), recordCount);
         recordCount += add.getLimit();
         batches.add(add);
      }

      built = true;
      return true;
   }

   /**
    * Requires batchSet, set by initBatches, loadBatches or loadFromEntry.
    */
   public int getFilteredRecordCount()
   {
      if (recordFilter != null)
      {
         // We replace the limit of the unfiltered records with the limit
         // of the records that are filtered.
         return recordFilter.getRecordCount();
      }
      else
      {
         return batchSet.getRecordCount();
      }
   }

   public int getRecordCount()
   {
      return batchSet.getRecordCount();
   }

   /**
    * Looks up the given field at the given position of the view.
    * @param fieldKey The field to look up.
    * @param recordNumber The position in the view, zero offset.
    */
   public FieldKey getRecord(FieldKey fieldKey, int recordNumber)
      throws SavedDataException
   {
      // Maps through the sort order and the filter before looking up the source record.
      int sourceRecordNumber = toRecordNumber(recordNumber, true);
      return batchSet.createCursor(fieldKey, sourceRecordNumber);
   }

   public void fillSortValues(int recordNumber, List fieldIds, List fieldValues)
      throws SavedDataException
   {
      int sourceRecordNumber = toRecordNumber(recordNumber, true);
      batchSet.fetchFieldValues(sourceRecordNumber, fieldIds, fieldValues);
   }

   public void fillSortValuesFiltered(int recordNumber, List fieldIds, List fieldValues, boolean applyFilters)
      throws SavedDataException
   {
      // Without applyFilters the number is used directly as a source record number; with it,
      // toRecordNumber runs with its filtering flag off.
      int sourceRecordNumber = recordNumber;
      if (applyFilters)
      {
         sourceRecordNumber = toRecordNumber(recordNumber, false);
      }
      batchSet.fetchFieldValues(sourceRecordNumber, fieldIds, fieldValues);
   }

   public boolean isRecordVisible(int rowIdx)
   {
      if (recordFilter != null)
      {
         // The filter is asked with the position's lowerBound and upperBound as returned by
         // getRecordPosition.
         BatchRecordIndex index = batchSet.getRecordPosition(rowIdx);
         return recordFilter.isIncluded(index.lowerBound, index.upperBound);
      }
      else
      {
         return true;
      }
   }
   // ----------------- Saving methods.
   public void loadBatches(List sortFields, boolean async, boolean sortDescending, boolean isStream)
      throws SavedDataException
   {
      EncryptionInfo encryption = new EncryptionInfo();

      batchSet = new SavedRecordManager(encryption, source, fieldFormat
         , sortDescending, isStream);
      batchSet.reset(sortFields, async, sortListener);
   }

   public void setSortFields(List id, List values)
      throws SavedDataException
   {
      batchSet.addRecord(id, values);
   }

   public boolean hasData()
   {
      return batchSet.isModified();
   }

   public void reset()
   {
      // If batches were already built, initBatches returns at once and adds no new selectors.
      batchSet.flush();
      // Init the batches.
      initBatches(batchSet);
   }


   // --------------------- Persistence methods.

   /** Load the index into memory from the storage engine entry. */
   public void loadFromEntry(ITslvInputRecordArchive stream, EncryptionInfo encryption,
                             ReportObjectFactory factory, DirectoryEntry relative, boolean descending, boolean isStream)
      throws ReportException, ArchiveException
   {
      batchSet = new SavedRecordManager(encryption, source, fieldFormat, descending, isStream);
      batchSet.loadSavedRecords(stream, factory, relative);
   }

   public void readFromEntry(ITslvInputRecordArchive stream, DirectoryEntry relative)
      throws ReportException, ArchiveException
   {
      readBatchData(stream, relative);
   }

   public void afterSave(DirectoryEntry relative)
   {
   }
   // ---------------------- Private Methods.

   protected SavedRecordManager getBatchSet()
   {
      return batchSet;
   }

   /** Reads the batch data into the DataViewIndex. */
   void readBatchData(ITslvInputRecordArchive is, DirectoryEntry dataView)
      throws ReportException, ArchiveException
   {
      // Field order is fixed: count, sort index storage, batches, active indexes, filter flag and
      // filter, reload and complete flags, then the optional built flag, ranges and filter
      // storage. The trailing items are read only while data remains, so shorter records still
      // load.
      is.loadRecord(95, 2049, 47);

      int batchRangeSize;
      int batchCount;
      int activeCount;

      batchRangeSize = batchCount = activeCount = is.loadInt16s();

      // Storage info of the sort index.
      int sortStart = is.loadInt32();
      int indexSize = is.loadInt32();
      int indexOffset = is.loadInt32();
      int indexCount = is.loadInt16s();

      sortMeta.setStartBlock(sortStart);
      sortMeta.setLength(indexSize);
      sortMeta.setOffset(indexOffset);
      sortMeta.setCount(indexCount);
      sortMeta.setName(SORT_INDEX_KEY);

      // Batches are appended, so this expects an empty batches list.
      if (batches instanceof ArrayList)
      {
         ((ArrayList)batches).ensureCapacity(batchCount);
      }
      // Read the batches.
      for (int i = 0; i < batchCount; ++i)
      {
         RowSelector batch = RowSelector.read(is);
         batches.add(batch);
      }

      activeCount = is.loadInt16s();

      // Cleared if any saved active batch index is out of range.
      boolean configureActiveBatches = true;

      if (activeBatches instanceof ArrayList)
      {
         ((ArrayList)activeBatches).ensureCapacity(activeCount);
      }
      // Read the indexes of the active batches.
      for (int i = 0; i < activeCount; ++i)
      {
         int index = is.loadInt16s();
         // One out-of-range index discards the whole active list rather than keeping a partial
         // queue.
         if (index >= batchCount)
         {
            configureActiveBatches = false;
         }
         else
         {
            activeBatches.add(batches.get(index));
         }
      }
      if (!configureActiveBatches)
      {
         activeBatches.clear();
      }

      boolean foundFilter = is.loadBoolean();
      // Reload filter info before needed info is reloaded from indexes.
      if (foundFilter)
      {
         // The filter sits before the remaining flags in the stream, so it must be read here to
         // keep the order.
         recordFilter = RecordFilter.read(is, this);
      }

      boolean foundReload = is.loadBoolean();
      boolean complete = is.loadBoolean();

      // Only read the built flag if the record holds it.
      if (is.getNBytesLeftInRecord() > 0)
      {
         built = is.loadBoolean();
      }
      else if (batchRangeSize > 0)
      {
         // Older records: saved batches count as built.
         built = true;
      }


      // Only read the batch range information if it was saved.
      if (foundReload && is.getNBytesLeftInRecord() > 0)
      {
         batchRanges.clear();

         // Read the number of ranges.
         int batchRangeCount = is.loadInt16s();

         if (batchRanges instanceof ArrayList)
         {
            ((ArrayList)batchRanges).ensureCapacity(batchRangeCount);
         }

         // Read all the ranges.
         for (int j = 0; j < batchRangeCount; ++j)
         {
            BatchHeader rng = new BatchHeader();
            rng.read(is);
            batchRanges.add(rng);
         }
      }

      // Storage info of the record filter vectors.
      if (foundFilter && is.getNBytesLeftInRecord() > 0)
      {
         int findStart = is.loadInt32();
         int findSize = is.loadInt32();
         int findOffset = is.loadInt32();
         int findCount = is.loadInt16s();

         filterMeta.setStartBlock(findStart);
         filterMeta.setLength(findSize);
         filterMeta.setOffset(findOffset);
         filterMeta.setCount(findCount);
         filterMeta.setName(RECORD_FILTER_KEY);
      }
      is.skipRestOfRecord();

      // Only try to build the batch index if we found batch ranges.
      if (foundReload && sortMeta.getStartBlock() != 0)
      {
         // A start block of 0 means no sort index was stored. An oversized index is dropped with
         // its ranges, leaving batchIndex null so the order is rebuilt on demand.
         if (sortMeta.getCount() > MAX_VECTOR_SIZE)
         {
            // The actual sort index was too big, so ignore it.
            sortMeta.setStartBlock(0);
            batchRanges.clear();
         }
         else
         {
            // Create the sort index.
            batchIndex = new BatchWriter(batchSet.getEncryption(), fieldFormat);

            // If the stream says the sort index was complete, close it.
            if (complete)
            {
               batchIndex.markClosed();
            }

            // Cleared so buildBatches reads the stored sort index.
            batchesBuilt = false;
         }
      }

      // Now, if we have a filter at all....
      if (recordFilter != null && filterMeta.getStartBlock() != 0)
      {
         if (filterMeta.getCount() > MAX_FILTER_SIZE)
         {
            // The filter vectors were too big, so drop the filter.
            filterMeta.setStartBlock(0);
            // With the filter dropped, isRecordVisible reports every row as visible.
            recordFilter = null;
         }
         else
         {
            batchesBuilt = false;
         }
      }

      // Set the recordFilter on each batch so we are consistent with what we just loaded
      for (Iterator iterator = batches.iterator(); iterator.hasNext();)
      {
         RowSelector batch = (RowSelector)iterator.next();
         batch.setFilter(recordFilter);
      }

      // buildBatches uses batchSet, so loadFromEntry must run before readFromEntry.
      buildBatches(dataView);
   }

   /**
    * Called (only from readBatchData) once all batch ranges have been read.
    */
   void buildBatches(DirectoryEntry subSet)
      throws ReportException, ArchiveException
   {
      if (batchesBuilt)
      {
         CrystalAssert.assertTrue(false, "Batches have already been built.");
         return;
      }
      batchesBuilt = true;

      if (batchIndex != null && sortMeta.getStartBlock() != 0)
      {
         // Set the name on all the batches and the entry they come from.  Note that this
         // is the same entry that the "data" is saved in.
         String sName = sortMeta.getName();
         // Each range header is pointed at the sort index stream within the same entry before
         // BatchWriter.load reads them.
         for (int idx = 0; idx < batchRanges.size(); ++idx)
         {
            BatchHeader r = (BatchHeader) batchRanges.get(idx);
            r.setName(sName);
            r.setStorageEntry(subSet);
         }
         // We can now reset the BatchWriter with the batch info we loaded up before
         batchIndex.load(sName, subSet, batchRanges);
      }

      if (recordFilter != null && filterMeta.getStartBlock() != 0)
      {
         StorageReader.ReadOptions readOptions = new StorageReader.ReadOptions();

         // The filter vectors are always read with encryption on, using the default algorithm and
         // mode.
         readOptions.useEncryption = true;
         readOptions.encryption.enabled = true;
         readOptions.encryption.algorithm = EncryptionConstants.DEFAULT_ALGORITHM;
         readOptions.encryption.mode = EncryptionConstants.DEFAULT_MODE;

         try
         {
            BlockReader br = StorageReader.openBlockReader(subSet, filterMeta.getName(), 0, readOptions);
            try
            {
               recordFilter.readVectors(br);
            }
            finally
            {
               br.close();
            }
         }
         catch (IOException e)
         {
            // An IOException from the block reader is wrapped, keeping the cause.
            throw new ReportException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", e);
         }

      }

      // A loaded sort order must cover exactly the filtered record count; any other size is
      // discarded and rebuilt lazily by toRecordNumber.
      if ((batchIndex != null) && (batchIndex.size() != getFilteredRecordCount()))
      {
         // The sort order is no longer valid, so lets get rid of it!
         clearBatches();
      }

   }

   /**
    * Converts the given record number into an actual record number that
    * matches rows within the original source table, rather than an
    * index built here.  It also optionally takes into consideration
    * any filtering that may have been set.
    */
   private int toRecordNumber(int recordNumber, boolean applyFiltering)
      throws SavedDataException
   {
      // Three paths: unbatched data maps only through the filter; one unfiltered batch maps
      // through its own selector; otherwise the merged sort index gives the batch and inner
      // record.
      int sourceRecordNumber = recordNumber;

      // If the batches are empty, just return the record number as given.
      if (isUnbatched())
      {
         if (!applyFiltering)
         {
            // No need to create the sort order here.  If the batch table is
            // empty, the record number is the record number.
            return recordNumber;
         }
         // No batches filter the record number if requested.
         sourceRecordNumber = toFilteredRecord(recordNumber);
      }
      // If there's only one batch and we aren't filtering out some rows
      // then we can take a SHORTCUT.
      else if (batches.size() == 1 && recordFilter == null)
      {
         sourceRecordNumber = ((RowSelector)batches.get(0)).mapIndex(recordNumber);
      }
      else
      {
         int nRecs = batchSet.getRecordCount();

         // The filtered count bounds the request only when filtering is asked for.
         if (recordFilter != null && applyFiltering)
         {
            nRecs = recordFilter.getRecordCount();
         }

         // If the record number is greater than the record count.
         if (recordNumber >= nRecs)
         {
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber"
               , new Integer(recordNumber));
         }

         // If the batch table is NULL
         if (batchIndex == null)
         {
            // Sort every batch to generate a new batch index.
            sortBatches();
         }

         // If the batch index doesn't reach the requested record yet,
         // sort as far as needed.
         if (recordNumber >= batchIndex.size())
         {
            // The merge is extended only as far as recordNumber, so early rows are available
            // before the whole set is sorted.
            sortToRecord(recordNumber, nRecs);
         }

         BatchRecordIndex index = batchIndex.newRecordBuffer(recordNumber);

         // lowerBound holds the batch id and upperBound the record within that batch.
         int sourceBatchId = index.lowerBound;
         int innerRecordNumber = index.upperBound;

         // The selector's getCount is added to the inner record number; with a count of 100, inner
         // record 5 maps to source record 105.
         sourceRecordNumber = innerRecordNumber + ((RowSelector)batches.get(sourceBatchId)).getCount();

      }

      return sourceRecordNumber;

   }

   // Starts a new sort index and queues every batch in sorted order.
   private void sortBatches()
      throws SavedDataException
   {
      // Every batch is rewound and advanced to its first row, then queued by that row;
      // insertSorted skips batches whose getTotal is 0.
      batchIndex = new BatchWriter(batchSet.getEncryption(), fieldFormat);

      activeBatches.clear();
      for (int rowIdx = 0; rowIdx < batches.size(); rowIdx++)
      {
         RowSelector batch = (RowSelector)batches.get(rowIdx);
         batch.reset();
         batch.advance();
         if (!insertSorted(activeBatches, batch))
         {
            throw new SavedDataException(SavedDataResources.getFactory(), "ErrorSortingBatches");
         }
      }
   }

   // Extends the sort index up to the given record number.
   private void sortToRecord(int recordNumber, int totalCount)
      throws SavedDataException
   {
      int recordId = 0;
      int batchId = 0;
      // A k-way merge: each step takes the head of activeBatches, which holds the least current
      // row, appends its (start, current) pair, advances that batch and re-sorts the head. It
      // stops at recordNumber or totalCount, whichever comes first.
      for (int rowIdx = batchIndex.size(); rowIdx <= recordNumber && rowIdx < totalCount; rowIdx++)
      {
         // If the sort order is closed and we need more record
         // ids then we are screwed!
         if (batchIndex.isClosed())
         {
            throw new SavedDataException(SavedDataResources.getFactory(), "SortOrderDoesNotIncludeRecordNumber"
               , new Integer(recordNumber));
         }

         // Look that the first row in the sorted batches.
         RowSelector batch = (RowSelector)activeBatches.get(0);

         batchId = batch.getStart();
         recordId = batch.getCurrent();

         batchIndex.addIntRecord(batchId, recordId);

         // Move to the next row.
         batch.advance();

         if (batch.isAtEnd())
         {
            // An exhausted batch leaves the queue; otherwise insertSorted with null moves the head
            // to the place of its new current row.
            activeBatches.remove(0);
         }
         else
         {
            // Insert the next row from this batch in the collection
            // of sorted rows.
            if (!insertSorted(activeBatches, null))
            {
               throw new SavedDataException(SavedDataResources.getFactory(), "ErrorSortingBatches");
            }

         }
         // Once nothing remains active, we're done.
         if (activeBatches.size() == 0)
         {
            // Closing after the last active batch makes any later request past the end throw.
            batchIndex.markClosed();
         }
      }

      // Only checked when debugging, since it costs an extra lookup.
      if (LOG.isDebugEnabled())
      {
         // Double check that selected entry is what we expect.
         BatchRecordIndex lastRow = batchIndex.newRecordBuffer(recordNumber);
         CrystalAssert.assertTrue(batchId == lastRow.lowerBound, "The batch number " +
                   "!= the batch number returned from the sort order.");
         CrystalAssert.assertTrue(recordId == lastRow.upperBound, "The batch record " +
                   "number != the record number returned from the sort order.");
      }
   }

   /**
    * Maps a record number in the filtered recordset to
    * the matching record number in the source recordset.
    */
   int toFilteredRecord(int dataViewRecord)
      throws SavedDataException
   {
      if (recordFilter == null)
      {
         return dataViewRecord;
      }

      // Sums getTotal of the batches until the one holding dataViewRecord, while summing getLimit
      // of the skipped batches as the source offset. Example: totals 3 and 5, limits 10 and 10,
      // record 4 gives batch 1, inner record 1, and a result of 10 plus the filter's source record
      // for (1, 1).
      int nTotal = 0;
      int nBatchRec = dataViewRecord;
      int transfer = 0;
      int nMaxBatchCount = batches.size();
      RowSelector batch = null;

      int dataViewBatch;

      if (nMaxBatchCount == 0)
      {
         return dataViewRecord;
      }

      for (dataViewBatch = 0; dataViewBatch < nMaxBatchCount; ++dataViewBatch)
      {
         batch = (RowSelector)batches.get(dataViewBatch);

         if (nTotal + batch.getTotal() > dataViewRecord)
         {
            // We found the batch.
            nBatchRec -= nTotal;
            break;
         }

         nTotal += batch.getTotal();
         transfer += batch.getLimit();
      }

      // Reaching past the last batch means the number is at least the sum of all totals.
      if (dataViewBatch >= nMaxBatchCount)
      {
         throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber"
            , new Integer(dataViewRecord));
      }

      // Get the filtered record number.
      transfer += recordFilter.toSourceRecord(dataViewBatch, nBatchRec);

      return transfer;
   }

   // Clears the sort order and sets all the batches to do the sort...
   void clearBatches()
   {
      // Also clears every batch's indexes, the loaded ranges and the merge queue; a start block of
      // 0 marks no stored sort index.
      batchIndex = null;
      int nTotal = batches.size();
      for (int i = 0; i < nTotal; ++i)
      {
         ((RowSelector)batches.get(i)).setIndexes(null, false);
      }
      batchRanges.clear();
      activeBatches.clear();
      sortMeta.setStartBlock(0);
   }

   boolean isUnbatched()
   {
      if (batchSet != null)
      {
         // We are not fully batched if we in APPEND MODE and the batches
         // have not been built....
         return batchSet.isAppendMode() && !isBatched();
      }
      else
      {
         return (true);
      }
   }

   boolean isBatched()
   {
      boolean isFullyBatched = false;

      if (batchIndex != null)
      {
          isFullyBatched = true;
      }
      else
      {
         if (batches.size() == 1 && recordFilter == null)
         {
            // A single unfiltered batch is fully batched if it has indexes.
            isFullyBatched = ((RowSelector)batches.get(0)).hasIndexes();
         }
         else
         {
            isFullyBatched = false;
         }
      }
      return isFullyBatched;
   }

   /**
    * Selects a single element for the sorted
    * queue and maintains its sort order.  This method
    * maintains the "sort" property of the queue.
    * @param sorted The list of sorted batches.
    * @param row The batch containing the row to insert.
    * If null, the first batch in "sorted" is moved to the
    * position of its current row.
    */
   private boolean insertSorted(List sorted, RowSelector row)
      throws SavedDataException
   {
      // Order rules: a row equal to the last entry goes after it, one equal to the first goes
      // before it, and one in between goes after the entries equal to it. Batches whose getTotal
      // is 0 are never queued.
      CrystalAssert.assertTrue(sortListener != null, "The record sort info is null.");

      if (row == null)
      {
         // Get the first batch in the list.
         row = (RowSelector)sorted.get(0);

         if (row.getTotal() == 0)
         {
            // remove the row, since it's no longer needed.
            sorted.remove(0);

            // No more records and we are already ok.
            return true;
         }
         else if (sorted.size() == 1)
         {
            // only one queue! and that queue size is > 0.
            return true;
         }
         // Otherwise, continue.
         else
         {
            // Remove the first queue, so it can be reinserted in the
            // correct position.
            sorted.remove(0);
         }
      }

      // Not an error condition.  We are just going to ignore this
      // record totally.
      if (row.getTotal() == 0)
      {
         // ignore this row, since it's no longer needed.
         return true;
      }

      // The list of records is currently empty, so just stick it in!
      if (sorted.size() == 0)
      {
         return sorted.add(row);
      }

      int index;

      // The record is the greatest record in the list, so just
      // stick it at the end.
      int compareToTop = sorted.size();
      RowSelector tmpUserData = (RowSelector)sorted.get(compareToTop - 1);
      if (batchSet.compareRecords(tmpUserData, row) <= 0)
      {
         return sorted.add(row);
      }

      RowSelector next;

      // The record is the least record in the list, so put
      // it at the start of the list.
      tmpUserData = (RowSelector)sorted.get(0);
      if (batchSet.compareRecords(tmpUserData, row) >= 0)
      {
         index = 0;
         sorted.add(index, row);
         return true;
      }
      // Otherwise, perform a binary search to locate the spot
      // for this record.
      else
      {

         // Finds the first position whose batch compares greater than row; lo and hi narrow the
         // range [0, size) until they meet.
         int hi = compareToTop;
         int pivot;
         int lo = 0;

         pivot = (lo + hi) / 2;
         // binary search for the insertion position.
         while (lo < hi)
         {
            CrystalAssert.assertTrue(pivot < sorted.size(), "The pivot is not < the batch size.");
            next = (RowSelector) sorted.get(pivot);
            if (batchSet.compareRecords(row, next) < 0)
            {
               // the pivot is now the HI index
               hi = pivot;
            }
            else
            {
               lo = pivot + 1;
            }
            // Refigure the new pivot if we are still in the loop.
            pivot = (lo + hi) / 2;
         }
         // The first and last checks above keep index between 1 and size - 1.
         index = pivot;
         sorted.add(index, row);
      }
      return true;
   }

   /**
    * Returns true if the set currently has a complete set of indexes.
    */
   public boolean isComplete()
   {
      // Unbatched data needs no sort index, so it counts as complete. Otherwise the index must
      // cover the unfiltered record count.
      if (isUnbatched())
      {
         return true;
      }
      else if (batchIndex == null)
      {
         return false;
      }
      else
      {
         return (batchIndex.getTotalCount() == getRecordCount());
      }

   }

   public void setOptions(boolean repeat, boolean oldAssoc)
   {
      batchSet.setSortFlags(repeat, oldAssoc);
   }
}
