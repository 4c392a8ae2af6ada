package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.PrintRecord;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.records.FieldRecordCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A view over a set of saved data records, with an optional sort order and record filter.
 * Calls are passed on to the current saved data store.
 */

public class SortedDataView
{
	private static final Logger log = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90.dataview");

    /**
     * Names of the two cache indexes. buildBatches and saveStateTo pass them on as the stream
     * names for the sort keys and for the filter vector.
     */
    static final String sortIndexKey = "DataViewSortIndex";
    static final String recordFilterKey = "DataViewRecordFilter";

    // Sort orders and record filters whose cache size is above these limits
    // are not loaded from the cache.

    // max sort order to store/retrieve from cache
    static final int maxSortBatchSize = 2048;
    // max record filter to store/retrieve from cache
    static final int maxFilterBatchSize = 2048;

    // The selection formula/filter for the view.
    private RecordFilter recordFilter;

    // The resulting sort order after the sort and selection have been applied.
    private BatchBuffer sortOrder;
    private final FieldRecordCollection dataStore;
    private final SortSpecification sortSettings;

    // Loaded for retrieved records
    private List batches = new ArrayList(0);
    // Used for building a multi-batch sort order.
    private List sortedBatches = new ArrayList(0);
    // Did we successfully read in all batch information including all record sort keys?
    // (used when reading in from saved data)
    private boolean built = false;

    private com.dranetor.reports.common.storage.CacheIndex sortIndex = new com.dranetor.reports.common.storage.CacheIndex();
    private com.dranetor.reports.common.storage.CacheIndex filterIndex = new com.dranetor.reports.common.storage.CacheIndex();

    private SavedDataManager batchStore;
    private List recordSortKeys = new ArrayList(0);
    private boolean batchesBuilt;
    private final com.dranetor.reports.common.storage.IndexFactory indexFactory;

    /**
     * Create the view.
     *
     * @param dataStore the field record collection to build the view over.
     * @param indexFactory the factory used for building an index.
     * @param sortSettings the sort information to apply to the view (if any).
     */
    public SortedDataView(FieldRecordCollection dataStore, com.dranetor.reports.common.storage.IndexFactory indexFactory, SortSpecification sortSettings)
    {
        this.dataStore = dataStore;
        this.indexFactory = indexFactory;

        initIndexes();

        this.sortSettings = sortSettings;
    }

    /**
     * Sets both cache indexes to the size limits and gives them their stream names. loadState
     * later overwrites id, offset, length and size with the values read from the stream.
     */
    void initIndexes()
    {
        sortIndex.setSize(maxSortBatchSize);
        sortIndex.setName(sortIndexKey);

        filterIndex.setSize(maxFilterBatchSize);
        filterIndex.setName(recordFilterKey);
    }

    /**
     * Load additional batch information from saved data.
     */
    boolean loadBatches(SavedDataManager cache)
    {
        // A second call after a successful load returns at once, so cursors are never appended
        // twice.
        if (built == true)
            return true;

        // The store is kept even when it holds no batches, because the other methods read it
        // through batchStore.
        this.batchStore = cache;

        // Running start record of each batch. Each cursor gets the sum of the lengths of the
        // batches before it, so batches of 10, 5 and 7 records start at 0, 10 and 15.
        int flags = 0;
        int count = batchStore.getBatchCount();
        // With no batches, built stays false and a later call reads the store again.
        if (count == 0) {
            return true;
        }

        for (int i = 0; i < count; ++i) {
            SelectionCursor batch = new SelectionCursor(i, batchStore.getRecordCountInBatch(i), flags);
            flags += batch.getLength();
            batches.add(batch);
        }

        built = true;
        return true;
    }

    /**
     * Counts only the records that pass the filter when one is set. batchStore must already be set
     * by initStore, readState or loadBatches.
     */
    public int getRecordCount()
    {
        if (recordFilter != null)
            return recordFilter.getRecordCount();
        return batchStore.getRecordCount();
    }

    public int getStoredCount()
    {
        return batchStore.getRecordCount();
    }

    public PrintRecord readRecord(PrintRecord dest, int position) throws SavedDataException
    {
        // position is a place in the sorted, filtered view. It is turned into a stored record
        // number before the store is read.
        int recordNumber = resolveRecordNumber(position, true);
        return batchStore.positionCursor(dest, recordNumber);
    }

    public void writeRecord(int recordNumber, List fieldDefs, List newValues) throws SavedDataException
    {
        int position = resolveRecordNumber(recordNumber, true);
        batchStore.fetchFieldValues(position, fieldDefs, newValues);
    }

    public void writeRecordAt(int recordNumber, List fieldDefs, List newValues, boolean filtered) throws SavedDataException
    {
        int position = recordNumber;
        // When filtered is false, recordNumber is used as a stored record number unchanged. When
        // true, it still resolves with filtered false, so in direct access no filter mapping is
        // applied, but a sort order still is.
        if (filtered)
            position = resolveRecordNumber(recordNumber, false);
        // update the field values
        batchStore.fetchFieldValues(position, fieldDefs, newValues);
    }

    /**
     * Check whether or not the given record is part of the collection's selection.
     *
     * @param recordNumber the record number to test.
     * @return true if included, false otherwise.
     */
    public boolean isRecordIncluded(int recordNumber)
    {
        if (recordFilter != null)
        {
            // Determine the raw batch index and offset into the batch.
            IntSpan range = batchStore.getRecordPosition(recordNumber);
            // The store gives the batch index and the offset within that batch, which is the form
            // the filter expects.
            return recordFilter.isIncluded(range.start, range.end);
        }

        return true;
    }

    public boolean isSingleBatch()
    {
        // With a sort order, the answer is whether that order is complete. Without one, only a
        // single unfiltered batch carrying its own indices counts.
        if (sortOrder != null)
            return sortOrder.isComplete();
        if (batches.size() == 1 && recordFilter == null) {
            // the batch must contain a sort order
            if (((SelectionCursor)batches.get(0)).hasIndices()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initialize the store before writing records to it.
     */
    public void initStore(List sortFields, boolean orderPreserved, boolean queryless, boolean saveCachedFieldData,
                       DirectoryEntry parentDirectory) throws SavedDataException
    {
        com.dranetor.reports.common.encryption.CryptContext cryptCache = new com.dranetor.reports.common.encryption.CryptContext();
        batchStore = new SavedDataManager(cryptCache, dataStore, indexFactory, queryless, saveCachedFieldData, parentDirectory);
        batchStore.setSortInfo(sortFields, orderPreserved, sortSettings);
    }

    public void addRecords(List fieldDefs, List values) throws SavedDataException
    {
        batchStore.appendRecord(fieldDefs, values);
    }

    public boolean hasData()
    {
        return batchStore.isClosed();
    }

    public void reload()
    {
        batchStore.close();
        loadBatches(batchStore);
    }

    public void writeState(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument parentDoc) throws ReportException
    {
        batchStore.writeData(writer, parentDoc);
    }

    public void readState(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, com.dranetor.reports.common.encryption.CryptContext cryptCache, IFieldManager ruler,
                            ReportDocument parentDoc, boolean queryless, boolean saveCachedFieldData,
                            DirectoryEntry parentDirectory) throws ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        batchStore = new SavedDataManager(cryptCache, dataStore, indexFactory, queryless, saveCachedFieldData, parentDirectory);
        batchStore.readData(reader, ruler, parentDoc);
    }

    public void saveState(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument parentDoc, DirectoryEntry parentDirectory) throws ReportException
    {
        saveStateTo(writer, parentDoc, parentDirectory);
    }

    public void loadStateFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument parentDoc) throws ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        loadState(reader, parentDoc);
    }

    protected SavedDataManager getBatchStore()
    {
        return batchStore;
    }

    /**
     * Write a binary record to the given stream.
     *
     * @param writer the stream to compress to.
     * @param parentDoc the parent document write the view to.
     * @param parentDirectory the storage directory to write the view to.
     */
    void saveStateTo(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument parentDoc, DirectoryEntry parentDirectory) throws ReportException
    {
        // The copies hold the index values from before saving. saveStream and saveRecordFilter
        // take them as the source, and for the main document they replace sortIndex and
        // filterIndex at the end.
        boolean complete;
        // Save the current index values - for restoring state later...
        com.dranetor.reports.common.storage.CacheIndex copySortIndex = new com.dranetor.reports.common.storage.CacheIndex(sortIndex);
        com.dranetor.reports.common.storage.CacheIndex copyFilterIndex = new com.dranetor.reports.common.storage.CacheIndex(filterIndex);
        DirectoryEntry storageDir = parentDoc.getDirectory();

        // update vectors for readRecord
        if (recordFilter != null && recordFilter.isDirty() == true)
        {
            for (int iBatch = 0; iBatch < batches.size(); iBatch++)
                ((SelectionCursor)batches.get(iBatch)).getCachedCount();
        }

        // The field order written below must match loadState exactly. It is: batch count, sort
        // index, batches, sorted batch positions, filter, three flags, sort key headers, then the
        // filter index.
        writer.writeRecordHeader(95, 0x801, 0x4);

        // Write the number of batches in this view
        int storedCount = batches.size();
        writer.writeInt(storedCount);

        boolean sortInProgress = false;
        boolean hasSortOrder = (sortOrder != null);
        boolean filtered = (recordFilter != null);
        if (hasSortOrder == true)
        {
            // saveStream needs a finished sort order, so an unfinished one is finished first.
            sortInProgress = sortOrder.isComplete();

            // the sort order must be complete to save it
            if (sortInProgress == false)
                sortOrder.finish();

            List vec = new ArrayList();
            vec.add(sortOrder);
            complete = false;
            try
            {
                SavedDataManager.saveStream(parentDoc, copySortIndex, parentDirectory, storageDir, sortIndex, vec, recordSortKeys, complete);
            }
            catch (SavedDataException err)
            {
            	log.error("Saved Data error: failed to save sort order", err);
                throw new ReportException(err);
            }
            catch (IOException err)
            {
            	log.error("Saved Data error: failed to save sort order", err);
                throw new ReportException(err);
            }
        }
        // The filter must be saved before the index fields are written below. saveStream and
        // saveRecordFilter update sortIndex and filterIndex, and the written values have to be the
        // updated ones.
        if (filtered == true)
            saveRecordFilter(parentDoc, parentDirectory, copyFilterIndex);

        // Write out the indexes.
        // include the index settings
        int flag1 = sortIndex.getId();
        int timeStamp = sortIndex.getOffset();
        int completeCount = sortIndex.getLength();
        int sizeVector = sortIndex.getSize();
        // id, offset and length go out through writeShort and come back through readShort, so only
        // values that fit a short round-trip unchanged.
        writer.writeShort(flag1);
        writer.writeShort(timeStamp);
        writer.writeShort(completeCount);
        writer.writeInt(sizeVector);

        for (int i = 0; i < storedCount; i++)
        {
            SelectionCursor batch = (SelectionCursor)batches.get(i);
            batch.write(writer);
        }

        int storedSortCount = sortedBatches.size();
        writer.writeInt(storedSortCount);
        for (int i = 0; i < storedSortCount; i++)
        {
            SelectionCursor batch = (SelectionCursor)sortedBatches.get(i);
            // Sorted batches are stored as positions in batches, so loadState can rebuild the list
            // from the same cursor objects.
            int index = batches.indexOf(batch);
            writer.writeInt(index);
        }

        writer.writeBoolean(filtered);
        if (filtered == true)
            recordFilter.write(writer);

        // Read again because finish may have been called above, and the written flag must reflect
        // the state after saving.
        if (hasSortOrder == true)
            sortInProgress = sortOrder.isComplete();

        writer.writeBoolean(hasSortOrder);
        writer.writeBoolean(sortInProgress);
        // loadState reads this flag only when bytes remain, and otherwise infers it from the batch
        // count.
        writer.writeBoolean(built);

        if (hasSortOrder == true)
        {
            // Sort key headers are written only with a sort order, matching the hasIndices check
            // in loadState.
            int sortKeyCount = recordSortKeys.size();
            writer.writeInt(sortKeyCount);
            for (int i = 0; i < sortKeyCount; i++)
            {
                RecordHeader sortKeyHeader = (RecordHeader)recordSortKeys.get(i);
                sortKeyHeader.writeHeader(writer);
            }
        }

        if (filtered == true)
        {
            flag1 = filterIndex.getId();
            timeStamp = filterIndex.getOffset();
            completeCount = filterIndex.getLength();
            sizeVector = filterIndex.getSize();
            writer.writeShort(flag1);
            writer.writeShort(timeStamp);
            writer.writeShort(completeCount);
            writer.writeInt(sizeVector);
        }

        // close the record
        writer.endRecord();

        // for the main document, update the indexes of the view
        if (parentDoc.isMainDocumentFlag())
        {
            // For the main document, the in-memory view goes back to the previous cache location.
            // With no previous sort index the keys are dropped. Otherwise their offsets are
            // shifted by the difference: copy offset 100 and saved offset 40 give +60.
            if (copySortIndex.getId() == 0)
                recordSortKeys.clear();
            else if (sortIndex.getOffset() != copySortIndex.getOffset())
            {
                // our sortIndex has changed
                SavedDataManager.adjustOffsets(recordSortKeys, copySortIndex.getOffset() - sortIndex.getOffset(), false);
            }

            sortIndex = copySortIndex;
             filterIndex = copyFilterIndex;
        }
        // otherwise commit the sort order now
        else
        {
            // Outside the main document, the sort keys are committed to storage under the sort
            // index name.
            if (sortOrder != null)
            {
                // commit the sort keys
                sortOrder.commit(sortIndex.getName(), storageDir);
            }
        }
    }

    private void saveRecordFilter(ReportDocument parentDoc, DirectoryEntry parentDirectory, com.dranetor.reports.common.storage.CacheIndex origFilterIndex) throws ReportException
    {
        if (recordFilter == null)
            return;

        DirectoryEntry storageDir = parentDoc.getDirectory();
        com.dranetor.reports.common.storage.CacheFlagManager cacheFlagManager = parentDoc.getCacheFlags();

        // get a handle to the stream manager to initialize the streams
        int oldIndex = cacheFlagManager.allocateIndex(origFilterIndex, parentDirectory);
        // filterIndex takes a newly allocated id and is registered under the document's storage
        // directory before the vector is written.
        filterIndex.setId(oldIndex);
        cacheFlagManager.registerIndex(filterIndex, storageDir);

        // Get a handle to the document holding the vector
        com.dranetor.reports.common.storage.CacheDocument srcDocument = cacheFlagManager.getDocument(filterIndex, storageDir);

        // Id 0 in the original index means no cached vector exists yet, so the vector is written
        // from memory instead of being copied.
        if (origFilterIndex.getId() == 0)
        {
            com.dranetor.reports.common.storage.StreamUtils.StreamOptions options = new com.dranetor.reports.common.storage.StreamUtils.StreamOptions();
            options.encrypted = true;
            options.encryption.enabled = true;
            options.encryption.algorithm = com.dranetor.reports.common.encryption.EncryptionConstants.DEFAULT_ALGORITHM;
            options.encryption.keyType = com.dranetor.reports.common.encryption.EncryptionConstants.DEFAULT_KEY_TYPE;

            try
            {
                // temporarily write the vector to disk
                int vectorSize = maxFilterBatchSize;
                int streamSize = (int)srcDocument.getFile().length();

                // The vector is appended at the current end of the cache file, and its length is
                // how much the file grew. A 4096-byte file growing to 4608 gives offset 4096 and
                // length 512.
                filterIndex.setOffset(streamSize);
                com.dranetor.reports.common.storage.TempFile cacheFile = new com.dranetor.reports.common.storage.TempFile("JRC", ".tmp");
                com.dranetor.reports.common.storage.CacheOutputStream stream = cacheFile.getOutputStream();
                recordFilter.writeVector(stream);
                // Copies the whole temp stream, from 0 to its write position, into the cache file
                // with default encryption.
                com.dranetor.reports.common.storage.StreamUtils.copyFile(cacheFile, 0, cacheFile.getOutputStream().getPosition(), options, srcDocument.getFile());
                // record the length of the vector in srcDocument
                filterIndex.setLength((int)srcDocument.getFile().length()-streamSize);
                cacheFile.delete();
            }
            catch (IOException error)
            {
                throw new ReportException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", error);
            }
        }

        else
        {
            // Copy the cached vector over to filterIndex.
            try
            {
                com.dranetor.reports.common.storage.StreamUtils.copyIndex(origFilterIndex, parentDirectory, filterIndex, srcDocument.getFile());
            }
            catch (IOException error)
            {
            	log.error("Saved Data error: failed to save record filter", error);
                throw new ReportException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", error);
            }
            // Release the cached vectors (the vector has been saved).
            if (!parentDoc.isMainDocumentFlag())
            {
                // Outside the main document the original index is no longer needed after the copy.
                // The main document keeps it, because saveStateTo switches filterIndex back to
                // that copy.
                cacheFlagManager.releaseIndex(origFilterIndex, parentDirectory);
            }
        }
    }

    /**
     * Read a binary record from the given stream.
     *
     * @param reader the stream to uncompress from.
     * @param parentDoc the parent document that the data is from
     */
    void loadState(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader,  ReportDocument parentDoc) throws ReportException
    {
        // keep track of the number of objects read...
        int countLoaded = 0;
        int storedCount;
        // Reads back the layout written by saveStateTo. The sort index comes right after the batch
        // count.
        reader.readRecordHeader(95, 0x801, 47);

        // Read in the number of batches
        storedCount = reader.readInt();
        // keep track of the number of objects read...
        countLoaded = storedCount;

        int flag1 = 0, timeStamp = 0, completeCount = 0, vectorSpace = 0;

        flag1 = reader.readShort();
        timeStamp = reader.readShort();
        completeCount = reader.readShort();
        vectorSpace = reader.readInt();
        // set the index and initialize the sort cache
        parentDoc.registerIndexId(flag1);
        // The id is registered with the document before it is stored in sortIndex.
        sortIndex.setId(flag1);
        sortIndex.setOffset(timeStamp);
        sortIndex.setLength(completeCount);
        sortIndex.setSize(vectorSpace);
        sortIndex.setName(sortIndexKey);

        // loading batches
        if (batches instanceof ArrayList)
            ((ArrayList)batches).ensureCapacity(storedCount);
        // Positions read below are the written positions, so they only match when batches was
        // empty before this call.
        for (int i = 0; i < storedCount; ++i)
        {
            SelectionCursor batch = SelectionCursor.load(reader);
            batches.add(batch);
        }

        int storedSortCount = reader.readInt();
        // read the sorted batch indexes; if any of them is out of range,
        // the sorted batches are cleared
        boolean loadSorted = true;
        if (sortedBatches instanceof ArrayList)
            ((ArrayList)sortedBatches).ensureCapacity(storedSortCount);
        for (int countStored = 0;countStored < storedSortCount; countStored++)
        {
            // Every position is read even after a bad one, so the reader stays aligned with the
            // following fields.
            int index = reader.readInt();
            // A position at or past the batch count makes the whole sorted list be dropped rather
            // than kept partly.
            if (index >= storedCount)
                loadSorted = false;
            else
                sortedBatches.add(batches.get(index));
        }

        if (!loadSorted)
            sortedBatches.clear();

        boolean filtered = reader.readBoolean();
        if (filtered == true)
            recordFilter = RecordFilter.read(reader, this);

        boolean hasIndices = reader.readBoolean();
        boolean sortInProgress = reader.readBoolean();

        // A record may end before this flag. In that case any loaded batch counts as built.
        if (reader.bytesRemaining() > 0)
            built = reader.readBoolean();
        else if (storedCount > 0)
            built = true;

        // Load the recordSortKeys
        // recordSortKeys should only contain the sort keys for the current sort
        // order, so clear out any existing keys first.
        if (hasIndices == true && reader.bytesRemaining() > 0)
        {
            // The sort keys replace any existing ones, so the list holds only the keys for this
            // sort order.
            recordSortKeys.clear();
            int keyHeaderCount = reader.readInt();
            if (recordSortKeys instanceof ArrayList)
                ((ArrayList)recordSortKeys).ensureCapacity(keyHeaderCount);
            for (int i = 0; i < keyHeaderCount; i++)
            {
                RecordHeader sortKeyHeader = new RecordHeader();
                sortKeyHeader.readHeader(reader);
                recordSortKeys.add(sortKeyHeader);
            }
        }

        // Load the filter cache index
        if (filtered == true && reader.bytesRemaining() > 0)
        {
            // The filter index is present only when the filter flag was written as true.
            flag1 = reader.readShort();
            timeStamp = reader.readShort();
            completeCount = reader.readShort();
            vectorSpace = reader.readInt();

            // set the index for the filter cache
            parentDoc.registerIndexId(flag1);
            filterIndex.setId(flag1);
            filterIndex.setOffset(timeStamp);
            filterIndex.setLength(completeCount);
            filterIndex.setSize(vectorSpace);
            filterIndex.setName(recordFilterKey);
        }

        // The record is closed before any index is registered, so a failure below cannot leave the
        // reader mid-record.
        reader.endRecord();

        if (hasIndices)
        {
            if (sortIndex.getId() != 0)
            {
                // A sort index over the limit is not registered. Its id is set to 0 and its keys
                // are cleared, so buildBatches skips it and the sort order is rebuilt on demand.
                if (sortIndex.getSize() <= maxSortBatchSize)
                {
                    com.dranetor.reports.common.storage.CacheFlagManager cacheIndexManager = parentDoc.getCacheFlags();
                    cacheIndexManager.registerIndex(sortIndex, parentDoc.getDirectory());
                    // Needs batchStore to be set before loadState runs.
                    sortOrder = new BatchBuffer(batchStore.getEncryption(), indexFactory);
                    // The flag was written from isComplete, so true marks a complete order.
                    if (sortInProgress)
                        sortOrder.setComplete();
                    // allows buildBatches() to run
                    batchesBuilt = false;
                }
                else
                {
                    // don't load the index if it's too big
                    sortIndex.setId(0);
                    recordSortKeys.clear();
                }
            }
        }

        if (recordFilter != null && filterIndex.getId() != 0)
        {
            if (filterIndex.getSize() <= maxFilterBatchSize)
            {
                com.dranetor.reports.common.storage.CacheFlagManager filterCacheManager = parentDoc.getCacheFlags();
                filterCacheManager.registerIndex(filterIndex, parentDoc.getDirectory());
                // forces the filter vector to be loaded
                batchesBuilt = false;
            }
            else
            {
                // don't load the index if it's too big
                filterIndex.setId(0);
                // A filter vector over the limit drops the filter entirely, and the view becomes
                // unfiltered.
                recordFilter = null;
            }
        }

        // Every cursor gets the final filter, which is null if it was dropped just above.
        for (Iterator iterator = batches.iterator(); iterator.hasNext();)
            ((SelectionCursor)iterator.next()).setFilter(recordFilter);

        buildBatches(parentDoc.getDirectory());
    }

    public void flush(ReportDocument parentDoc)
    {
        batchStore.commitStreams(parentDoc);

        flushIndex(sortIndex, parentDoc);
        flushIndex(filterIndex, parentDoc);
    }

    private void flushIndex(com.dranetor.reports.common.storage.CacheIndex sourceIndex, ReportDocument parentDoc)
    {
        // Id 0 marks an unused index, and it is left alone.
        if (sourceIndex.getId() == 0)
            return; // index not used

        boolean clean = !parentDoc.isComplete();
        com.dranetor.reports.common.storage.CacheFlagManager cacheFlags = parentDoc.getCacheFlags();
        if (cacheFlags != null)
            cacheFlags.releaseIndex(sourceIndex, parentDoc.getDirectory());
        // For an incomplete document the released index is also reset to 0, so it is treated as
        // unused from then on.
        if (clean)
        {
            // The document is not complete, so clear the index.
            sourceIndex.setId(0);
        }
    }

    void buildBatches(DirectoryEntry parentDirectory) throws ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // Runs once per load. A second call is reported by an assertion and ignored.
        if (batchesBuilt == true)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Batches have already been built.");
            return;
        }

        batchesBuilt = true;
        // Sort keys are loaded only when a sort order exists and its index survived the size check
        // in loadState.
        if (sortOrder != null && sortIndex.getId() != 0)
        {
            String index = sortIndex.getName();
            for (int i = 0; i < recordSortKeys.size(); i++)
            {
                RecordHeader sortKeyHeader = (RecordHeader)recordSortKeys.get(i);
            }
            
            // load the sort order indices and initialize the sort object
            sortOrder.load(index, parentDirectory, recordSortKeys);
        }

        if (recordFilter != null && filterIndex.getId() != 0)
        {
            // Load the record filter
            com.dranetor.reports.common.storage.StreamUtils.StreamOptions options = new com.dranetor.reports.common.storage.StreamUtils.StreamOptions();
            options.encrypted = true;
            options.encryption.enabled = true;
            options.encryption.algorithm = com.dranetor.reports.common.encryption.EncryptionConstants.DEFAULT_ALGORITHM;
            options.encryption.keyType = com.dranetor.reports.common.encryption.EncryptionConstants.DEFAULT_KEY_TYPE;

            try
            {
                // The filter vector is read with the same encryption settings that
                // saveRecordFilter used to write it.
                com.dranetor.reports.common.storage.CacheInputStream stream = com.dranetor.reports.common.storage.StreamUtils.openInputStream(parentDirectory, filterIndex.getName(), filterIndex.getOffset(), options);
                try
                {
                    recordFilter.readVector(stream);
                }
                finally
                {
                    stream.close();
                }
            }

            catch (IOException error)
            {
                throw new ReportException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", error);
            }
        }

        // drop the sort order if it doesn't match the record count
        if (sortOrder != null)
        {
            // A loaded order is only kept when it has one entry per visible record. For example,
            // 500 entries against 480 filtered records clears it, and the order is rebuilt on
            // demand.
            if (sortOrder.getCount() != getRecordCount())
                clearBatches();
        }
    }

    /**
     * Resolves a view position to a stored record number. Direct access uses stored order, a
     * single unfiltered batch uses its own indices, and otherwise a merged sort order is used.
     */
    private int resolveRecordNumber(int page, boolean filtered) throws SavedDataException
    {
        int recordNumber = page;

        if (isDirectAccess())
        {
            if (!filtered)
                return recordNumber;
            // map the record #
            recordNumber = mapRecordNumber(page);
        }
        // a single batch without a record filter
        else if (batches.size() == 1 && recordFilter == null)
        {
            // the only batch is the first batch.
            SelectionCursor batch = (SelectionCursor)batches.get(0);
            recordNumber = batch.getIndex(page);
        }
        else
        {
            // Positions are bounded by the filtered count when filtering applies. The sort order
            // is built lazily, and only as far as the requested position.
            int storedCount = batchStore.getRecordCount();
            //determine the number of records in this view
            if (recordFilter != null && filtered)
                storedCount = recordFilter.getRecordCount();
            // Determine if record is out of range
            if (page >= storedCount)
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber", new Integer(page));
            // Check if sort order must be built
            if (sortOrder == null)
                sortBatches();
            // Determine if more sort information must be included
            if (page >= sortOrder.getCount())
                advanceSort(page, storedCount);

            // Determine which batch this record is in...
            IntSpan range = sortOrder.getPosition(page);
            // select a batch
            SelectionCursor batch = (SelectionCursor)batches.get(range.start);
            // get the record number...
            recordNumber = batch.getFlags();
            // Batch start plus offset. Entry (2, 3) with batch 2 starting at 15 gives record 18.
            recordNumber += range.end;
        }

        return recordNumber;
    }

    /**
     * Starts an empty sort order. Each cursor is rewound to its first record and merged into
     * sortedBatches by that record.
     */
    private void sortBatches() throws SavedDataException
    {
        sortOrder = new BatchBuffer(batchStore.getEncryption(), indexFactory);
        sortedBatches.clear();

        for (int i = 0; i < batches.size(); i++)
        {
            SelectionCursor batch = (SelectionCursor)batches.get(i);
            batch.reset();
            batch.advance();

            if (insertBatch(sortedBatches, batch) == false)
                throw new SavedDataException(SavedDataResources.getFactory(), "ErrorSortingBatches");
        }
    }

    private void advanceSort(int page, int storedCount) throws SavedDataException
    {
        // these variables are set in the loop and checked by the debug assertions after it
        int nextBatch = 0;
        int nextRecord = 0;

        // Merges batches one record at a time. The head of sortedBatches always holds the lowest
        // current record, and merging stops at page or at the record count.
        for (int countRecords = sortOrder.getCount(); countRecords <= page && countRecords < storedCount; countRecords++)
        {
            // A complete order that still lacks page means the position cannot be reached.
            if (sortOrder.isComplete())
                throw new SavedDataException(SavedDataResources.getFactory(), "SortOrderDoesNotIncludeRecordNumber", new Integer(page));

            // the next lowest record is the first sorted batch
            SelectionCursor batch = (SelectionCursor)sortedBatches.get(0);
            nextBatch = batch.getOffset();
            nextRecord = batch.getCurrent();

            sortOrder.addEntry(nextBatch, nextRecord);
            batch.advance();

            // An exhausted cursor leaves the list. Otherwise the head is moved to its new place by
            // insertBatch.
            if (batch.isAtEnd() == true)
                sortedBatches.remove(0);
            else if (insertBatch(sortedBatches, null) == false)
                throw new SavedDataException(SavedDataResources.getFactory(), "ErrorSortingBatches");

            // the sort order is complete once all batches are used up
            if (sortedBatches.size() == 0)
                sortOrder.setComplete();
        }

        // Only checked with debug logging on, since getPosition adds work per call.
        if (log.isDebugEnabled())
        {
            IntSpan range = sortOrder.getPosition(page);
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nextBatch == range.start, "The batch number != the batch number returned from the sort order.");
            com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nextRecord == range.end, "The batch record number != the record number returned from the sort order.");
        }
    }

    /**
     * Converts the record number from one set of indices to another.
     *
     * This method takes in the record num (according to the filter vector)
     * and returns the record num according to the cached indices.
     */
    int mapRecordNumber(int recordNumber) throws SavedDataException
    {
        // don't bother evaluating the filter if it is null
        if (recordFilter == null)
            return recordNumber;

        int numSelectionRecords = 0;
        int selectionOffset     = 0;
        int recordOffset        = recordNumber;
        int batchCount          = batches.size();

        // if no batches then do nothing
        if (batchCount == 0)
            return recordNumber;

        // Loop through the batches to find the correct batch to get the record from
        int batchNumber;
        // Finds the batch holding the filtered record. For example, cached counts 4 and 6 with
        // lengths 10 and 10 turn record 7 into batch 1, offset 3, and the result is mapRecord(1,
        // 3) + 10.
        for (batchNumber = 0; batchNumber < batchCount; ++batchNumber)
        {
            SelectionCursor batch = (SelectionCursor)batches.get(batchNumber);

            // If the selected records from this batch are greater than the record number we've selected the correct batch
            if (numSelectionRecords + batch.getCachedCount() > recordNumber)
            {
                // Decrement the record number to select by the number of selected records before this batch
                recordOffset -= numSelectionRecords;
                // A record past all selected records leaves batchNumber at batchCount, which
                // raises InvalidRecordNumber below.
                break;
            }

            // Keep the selected number of records and the offset from the beginning of the stream to the beginning of the new group
            numSelectionRecords += batch.getCachedCount();
            selectionOffset += batch.getLength();
        }

        // Check to see if the batch is a valid batch
        if (batchNumber >= batchCount)
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber", new Integer(recordNumber));

    // Find the record number in the batch filter
        recordNumber = recordFilter.mapRecord(batchNumber, recordOffset);

        // Adjust the record number to the selected record offset
        recordNumber += selectionOffset;

        return recordNumber;
    }

    void clearBatches()
    {
        sortOrder = null;
        // clear the indices of the batches
        int batchCount = batches.size();
        for (int i = 0; i < batchCount; ++i)
        {
            SelectionCursor batch = (SelectionCursor)batches.get(i);
            batch.setIndices(null, false);
        }

        // Delete the record sort keys for the current sort order.
        recordSortKeys.clear();
        sortedBatches.clear();
        // Id 0 keeps the cached sort stream from being loaded or flushed for this view.
        sortIndex.setId(0);
    }

    boolean isDirectAccess()
    {
        // Direct access only when the store is already ordered and no sort order is in use.
        if (batchStore != null)
            return (batchStore.isOrdered() && hasSortOrder() == false);

        // if we aren't initialized, we are technically using direct access
        return true;
    }

    boolean hasSortOrder()
    {
        boolean result = false;

        if (sortOrder != null)
            result = true;
        else if (batches.size() == 1 && recordFilter == null)
            result = ((SelectionCursor)batches.get(0)).hasIndices();

        return result;
    }

    /**
     * With batch null, the head is taken out and placed again after it has advanced. Cursors with
     * no cached records are never kept in the list.
     */
    private boolean insertBatch(List sortedBatches, SelectionCursor batch) throws SavedDataException
    {
        boolean result = false;

        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(sortSettings != null, "The record sort info is null.");

        // select the next batch if none is specified
        if (batch == null)
        {
            batch = (SelectionCursor)sortedBatches.get(0);
            if (batch.getCachedCount() == 0)
            {
                sortedBatches.remove(0);
                return true;
            }
            // nothing to reorder if it's the only one left
            if (sortedBatches.size() == 1)
                return true;

            // take out the first one so it can be inserted again
            sortedBatches.remove(0);
        }

        // Don't bother inserting the batch if it is empty
        if (batch.getCachedCount() == 0)
        {
            result = true;
        }

        // If there's nothing in the list, just add it.
        else if (sortedBatches.size() == 0)
        {
            result = sortedBatches.add(batch);
        }

        // first check against the last and the first batch
        else
        {
            int last = sortedBatches.size();
            SelectionCursor comparand = (SelectionCursor)sortedBatches.get(last - 1);

            // Fast paths: at or above the last entry, append; at or below the first entry, put it
            // in front.
            if (batchStore.compareRecords(comparand, batch) <= 0)
            {
                // Our batch contains only higher records, so append it.
                result = sortedBatches.add(batch);
            }
            // else see if it's smaller than the first
            else
            {
                comparand = (SelectionCursor)sortedBatches.get(0);
                if (batchStore.compareRecords(comparand, batch) >= 0)
                {
                    // Our batch contains only lower records, so insert it first.
                    sortedBatches.add(0, batch);
                    result = true;
                }

                else
                {
                    // still haven't found it, search!

                    int min = 0;
                    int max = last;
                    int current = (min + max)/2;

                    while (min < max)
                    {
                        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(current < sortedBatches.size(), "The pivot is not < the batch size.");

                        comparand = (SelectionCursor)sortedBatches.get(current);
                        // Binary search for the first entry greater than batch, so batch goes
                        // after any equal entries.
                        if (batchStore.compareRecords(batch, comparand) < 0)
                            max = current;
                        else
                            min = current + 1;

                        current = (min + max)/2;
                    }
                    sortedBatches.add(current, batch);
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isOrdered()
    {
        // Direct access is ordered by definition. Otherwise the order must cover every stored
        // record.
        if (isDirectAccess())
            return true;

        if (sortOrder == null)
            return false;

        // ordered once the sort order covers all stored records
        return (sortOrder.getTotalCount() == getStoredCount());
    }

    public void configure(boolean ordered, boolean queryless)
    {
        batchStore.setFlags(ordered, queryless);
    }

    public void release()
    {
        if (batchStore != null)
            batchStore.flushBatches();

        if (sortOrder != null)
            sortOrder.release();
    }
}
