/*
 * Presents the records held in a SavedRecordsManager as a sequence that may be sorted and
 * filtered, turning a caller's record number into a physical record number before it reads rows or
 * field values. Sort state lives in a SortIndex, in the RecordBatch list and in the sortedBatches
 * and batchSorts lists. Filter state lives in a RecordFilter bitmap addressed by batch index and
 * record-within-batch. A store must be attached first, through createStorage, restoreFrom or
 * shareBatchesWith, because most methods call batchStore directly. writeState and readState
 * serialize the batch descriptors, the sorted batch order, the filter and two named streams
 * carrying sort-index and filter data. readState ends by loading those streams through
 * buildFilters.
 */
package com.jalrolor.reports.dataview;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.saveddata.Messages;
import com.jalrolor.reports.saveddata.ReportException;
import com.jalrolor.reports.crosstab.RecordRow;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.SaveContext;
import com.jalrolor.reports.crosstab.SavedDataInfo;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.print.streams.FilterIO;
import com.jalrolor.reports.print.streams.FilterReader;
import com.jalrolor.reports.print.streams.FilterStore;
import com.jalrolor.reports.print.streams.FilterHandle;
import com.jalrolor.reports.print.streams.StreamFactory;
import com.jalrolor.reports.print.streams.StreamInfo;
import com.jalrolor.reports.print.streams.TempFile;
import com.jalrolor.reports.print.streams.TempStream;
import com.jalrolor.reports.print.store.FilterDefaults;
import com.jalrolor.reports.print.store.MemoryStore;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.records.FieldStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class DataView
{

    /**
     * errorLog records failures while saving the sort order and the record filter. tracingLog
     * receives the info and debug traces written while building the index or filter from
     * providers.
     */
    private static final Logger errorLog;
    private static final Logger tracingLog;
    /**
     * The two stream names and the 2048 block size are applied in initialize and again in
     * readState. readState also uses the literal 2048 as the largest getExtraCount it will
     * register.
     */
    static final String SORT_INDEX_STREAM_NAME = "DataViewSortIndex";
    static final String RECORD_FILTER_STREAM_NAME = "DataViewRecordFilter";
    static final int MAX_SORT_STREAM_SIZE = 2048;
    static final int MAX_FILTER_STREAM_SIZE = 2048;
    /**
     * A null filter means no filtering: getRecordCount falls back to the store's full count, and
     * isFiltered reports every record as included.
     */
    private RecordFilter filter;
    /**
     * When present, maps a sorted position to a BatchPosition; when null, order comes from a
     * single sorted batch or from physical order.
     */
    private SortIndex sortIndex;
    private final FieldStore _fstore;
    private final SortInfo sortInfo;
    /**
     * One RecordBatch per batch in batchStore. After a flush, verifyBatches expects its size to
     * equal batchStore.getBatchCount() whenever the store holds records.
     */
    private List batches;
    /**
     * Batches kept in compareRecords order by insertSorted; writeState saves them as indices into
     * batches.
     */
    private List sortedBatches;
    /**
     * Set by verifyBatches, written by writeState and read back by readState. readState defaults
     * it to true for older data that ends early and has batches.
     */
    private boolean modified;
    /**
     * Descriptors for the sort-index and filter streams. After a persistent save, writeState
     * replaces them with the copies it took on entry.
     */
    private StreamInfo sortStream;
    private StreamInfo filterStream;
    private SavedRecordsManager batchStore;
    /**
     * Set by shareBatchesWith; fillBatches then skips restoreState on the store owned by the other
     * view.
     */
    private boolean shared;
    /**
     * BatchSort entries saved after the sort-index flags and passed to sortIndex.loadFrom when the
     * index is rebuilt.
     */
    private List batchSorts;
    /**
     * Guards buildFilters against running twice. readState sets it back to false when it registers
     * a stream, so the following buildFilters call proceeds.
     */
    private boolean built;
    private final StreamFactory streamFactory;
    /**
     * Directory that buildFilters reads streams from. readState and non-persistent saves switch it
     * to the SaveContext directory.
     */
    private DirectoryEntry storage;
    /**
     * Cumulative filtered-record counts per batch, with nBatches + 1 entries. getBatchOffsets
     * builds it only while the field is null; getPhysicalRecord reads it after findBatchIndex has
     * filled it.
     */
    private int[] batchOffsets;

    /**
     * The stream descriptors are allocated before initialize runs, because initialize configures
     * them; sortInfo and storage are assigned afterwards.
     */
    public DataView(FieldStore fstore, StreamFactory streamFactory, SortInfo sortInfo, DirectoryEntry fac)
    {
        this.batches = new ArrayList(0);
        this.sortedBatches = new ArrayList(0);
        this.modified = false;
        this.sortStream = new StreamInfo();
        this.filterStream = new StreamInfo();
        this.shared = false;
        this.batchSorts = new ArrayList(0);
        this._fstore = fstore;
        this.streamFactory = streamFactory;
        this.initialize();
        this.sortInfo = sortInfo;
        this.storage = fac;
    }

    /**
     * Gives both stream descriptors the 2048 block size and their fixed names; readState sets the
     * names again after loading.
     */
    void initialize()
    {
        this.sortStream.setBlockSize(2048);
        this.sortStream.setName("DataViewSortIndex");
        this.filterStream.setBlockSize(2048);
        this.filterStream.setName("DataViewRecordFilter");
    }

    /**
     * Compares the store's batch count with the batch list. A mismatch with records present is
     * reported as an inconsistency. A mismatch with an empty store drops the batches and the
     * filter instead. Example: the store reports 2 batches and 500 records while the list holds 0,
     * so it throws. The method sets modified and returns true whenever it does not throw.
     */
    private boolean verifyBatches(SavedRecordsManager fstore) throws ReportException
    {
        assert this.batchStore == fstore;
        if(this.batchStore.getBatchCount() != this.batches.size())
        {
            if(this.batchStore.getRecordCount() > 0)
                throw new ReportException(Messages.bundle(), "InconsistentNumberOfBatches");
            else
            {
                this.batches.clear();
                this.filter = null;
            }
        }
        this.modified = true;
        return true;
    }

    /**
     * Visible record count: the filter's count of set records when a filter exists, otherwise
     * every record in the store.
     */
    public int getRecordCount()
    {
        if(this.filter != null)
            return this.filter.getCount();
        else
            return this.batchStore.getRecordCount();
    }

    /**
     * Counts all stored records, ignoring any filter.
     */
    public int getBatchRecordCount()
    {
        return this.batchStore.getRecordCount();
    }

    /**
     * Maps the number through sort order and filter via resolveRecordNumber, then positions the
     * store on the resulting physical record.
     */
    public RecordRow readRecord(RecordRow row, int recordNumber)
        throws ReportException
    {
        recordNumber = this.resolveRecordNumber(recordNumber, true);
        return this.batchStore.positionAt(row, recordNumber);
    }

    /**
     * When shouldUseFilter is false the number is used as a physical record as-is. When it is
     * true, resolveRecordNumber is called with filtering off: an unsorted view then returns the
     * number unchanged, and a sorted view bounds it by the full store count rather than the filter
     * count.
     */
    public RecordRow readRecordAt(RecordRow row, int recordNumber, boolean shouldUseFilter)
        throws ReportException
    {
        int irec = recordNumber;
        if(shouldUseFilter)
            irec = this.resolveRecordNumber(recordNumber, false);
        return this.batchStore.positionAt(row, irec);
    }

    /**
     * Same mapping as readRecord, but it fetches field values and calculated values into the
     * supplied lists.
     */
    public void loadValues(int recordNumber, List results, List calcResults)
        throws ReportException
    {
        recordNumber = this.resolveRecordNumber(recordNumber, true);
        this.batchStore.fetchFieldValues(recordNumber, results, calcResults);
    }

    /**
     * Mirrors readRecordAt: the number is resolved only when shouldUseFilter is true, and then
     * without filter translation.
     */
    public void loadValuesAt(int record, List results, List calcResults, boolean shouldUseFilter)
        throws ReportException
    {
        int irec = record;
        if(shouldUseFilter)
            irec = this.resolveRecordNumber(record, false);
        this.batchStore.fetchFieldValues(irec, results, calcResults);
    }

    /**
     * Expects an empty batch list. It builds one RecordBatch per saved BatchInfo, using the loop
     * index as the batch number, with its record count, start offset and stored sort order. A
     * shared store is left as the owning view restored it.
     */
    public void fillBatches(SavedDataInfo.SavedState stat)
    {
        assert this.batches.size() == 0;
        int nbatches = stat.batchInfos.size();
        for(int b = 0; b < nbatches; b++)
        {
            SavedDataInfo.BatchInfo binfo = stat.batchInfos.get(b);
            RecordBatch recb = new RecordBatch(b, binfo.recordCount, binfo.startOffset);
            recb.setSortOrder(binfo.sortOrder, true);
            this.batches.add(recb);
        }
        if(!this.shared)
            this.batchStore.restoreState(stat);
    }

    /**
     * Copies store-level info first, then the view's counts and flags. The loop runs to
     * state.batchCount, which the assertion expects to equal batches.size(). Each entry's count
     * and start offset are asserted to match what the store reports for the same batch.
     */
    public void fillSavedState(DataViewInfo.DataViewState state)
    {
        this.batchStore.fillReportInfo(state);
        state.recordCount = this.getRecordCount();
        state.sorted = this.hasSortOrFilter();
        state.filtered = this.filter != null;
        state.sortInfo = this.sortInfo;
        int nbatches = this.batches.size();
        assert nbatches == state.batchCount;
        state.entries = new ArrayList(state.batchCount);
        for(int i = 0; i < state.batchCount; i++)
        {
            RecordBatch batch = (RecordBatch)this.batches.get(i);
            DataViewInfo.DataViewEntry entry = new DataViewInfo.DataViewEntry();
            entry.recordCount = batch.getRecordCount();
            assert entry.recordCount == this.batchStore.getBatchRecordCount(i);
            entry.startOffset = batch.getStartOffset();
            assert entry.startOffset == this.batchStore.getBatchStart(i);
            entry.position = batch.getPosition();
            this.batchStore.fillBatchValues(entry, i);
            state.entries.add(entry);
        }
    }

    /**
     * The argument is a physical record number, converted to a batch position before the filter
     * bit is tested. With no filter the method returns true, unlike isInFilter, which returns
     * false.
     */
    public boolean isFiltered(int record)
    {
        if(this.filter != null)
        {
            BatchPosition pos = this.batchStore.getRecordPosition(record);
            return this.filter.testFilter(pos.batchNumber, pos.recordNumber);
        }
        return true;
    }

    /**
     * A complete sort index counts as a single sort order. Without an index, the view qualifies
     * only when there is exactly one batch, no filter, and that batch is sorted.
     */
    public boolean isSingleSorted()
    {
        if(this.sortIndex != null)
            return this.sortIndex.isComplete();
        else
        {
            if(this.batches.size() == 1 && this.filter == null && ((RecordBatch)this.batches.get(0)).isSorted())
                return true;
            return false;
        }
    }

    /**
     * Replaces any current store with a new SavedRecordsManager over a fresh MemoryStore, then
     * hands it the base metadata and this view's sortInfo.
     */
    public void createStorage(SaveContext saveContext, List baseMetadata, boolean enableSummary, boolean morethan2GB, boolean has_running_total_on_formula)
        throws ReportException
    {
        MemoryStore mem = new MemoryStore();
        this.batchStore = new SavedRecordsManager(saveContext, mem, this._fstore, this.streamFactory, morethan2GB, has_running_total_on_formula, this.storage);
        this.batchStore.setSortState(baseMetadata, enableSummary, this.sortInfo);
    }

    public void loadStorageValues(List fld_values, List user_fld_values, boolean can_summarize, boolean funcs_require_record, boolean no_grouping_no_summary)
        throws ReportException
    {
        this.batchStore.storeFieldValues(fld_values, user_fld_values, can_summarize, funcs_require_record, no_grouping_no_summary);
    }

    /**
     * Reports end of data once the store has been flushed.
     */
    public boolean isEndOfData()
    {
        return this.batchStore.isFlushed();
    }

    /**
     * Flushes the store, then checks that the batch list agrees with it. This marks the view
     * modified and throws if the batch counts differ while records exist.
     */
    public void flushStorage() throws ReportException
    {
        this.batchStore.flush();
        this.verifyBatches(this.batchStore);
    }

    /**
     * Creates an empty filter and attaches it to every batch currently in the list; batches added
     * later are not attached here.
     */
    void createFilter()
    {
        this.filter = RecordFilter.create(this);
        for(int i = 0; i < this.batches.size(); i++)
        {
            RecordBatch rb = (RecordBatch)this.batches.get(i);
            rb.setFilter(this.filter);
        }
    }

    /**
     * Walks the cumulative record counts to split a global offset into a batch index and an offset
     * within that batch. Example: batches of 100, 50 and 200 records with rn = 120. Batch 0 ends
     * at 100, which is not past 120, so total becomes 100. Batch 1 ends at 150, which is past 120,
     * so the result is batch 1, record 20. With no batches the result is batch 0 with rn itself.
     */
    RecordLocation locateOffset(long rn)
    {
        RecordLocation loc = new RecordLocation();
        loc.batchIndex = 0;
        loc.batchRecordNumber = 0;
        long total = 0L;
        long remaining = rn;
        int index = 0;
        int maxIndex = this.batches.size();
        for(int i = 0; i < maxIndex; i++)
        {
            index = i;
            if(total + (long)((RecordBatch)this.batches.get(i)).getRecordCount() > rn)
            {
                remaining -= total;
                break;
            }
            total += (long)((RecordBatch)this.batches.get(i)).getRecordCount();
        }
        // past the last batch the offset is kept unreduced against the last batch
        CrystalAssert.check(remaining <= 65535L);
        loc.batchIndex = index;
        loc.batchRecordNumber = (int)remaining;
        return loc;
    }

    /**
     * Marks the record at the global offset in the filter, creating the filter on first use, and
     * returns the result of setBit.
     */
    public boolean isSortedAt(long rn)
    {
        RecordLocation loc = this.locateOffset(rn);
        return this.setFilterBit(loc.batchIndex, loc.batchRecordNumber);
    }

    /**
     * Reads the filter bit for the global offset; returns false when there is no filter.
     */
    public boolean containsOffset(long rn)
    {
        RecordLocation loc = this.locateOffset(rn);
        return this.isInFilter(loc.batchIndex, loc.batchRecordNumber);
    }

    /**
     * Lazily creates the filter, so the first bit set turns filtering on for every attached batch.
     */
    boolean setFilterBit(int batch, int brn)
    {
        if(this.filter == null)
            this.createFilter();
        return this.filter.setBit(batch, brn);
    }

    /**
     * Unlike isFiltered, a missing filter means "not in filter" here.
     */
    boolean isInFilter(int batch, int brn)
    {
        if(this.filter == null)
            return false;
        return this.filter.isSet(batch, brn);
    }

    /**
     * Writes the stored records to the writer through the store's saveRecords.
     */
    public void restoreData(DataWriter writer, SaveContext saveContext)
        throws SerializationException
    {
        this.batchStore.saveRecords(writer, saveContext);
    }

    /**
     * Builds a new store around the supplied MemoryStore and loads records into it. This must come
     * before restoreState, whose readState calls batchStore.getDataStore() when a sort index is
     * saved.
     */
    public void restoreFrom(DataReader reader, MemoryStore mem, FieldManager fm, SaveContext saveContext, boolean morethan2GB, boolean has_running_total_on_formula)
        throws SerializationException, SaveLoadException2
    {
        this.batchStore = new SavedRecordsManager(saveContext, mem, this._fstore, this.streamFactory, morethan2GB, has_running_total_on_formula, this.storage);
        this.batchStore.loadRecords(reader, fm, saveContext);
    }

    public void saveState(DataWriter stream, SaveContext saveContext, DirectoryEntry recordsFile)
        throws SerializationException
    {
        this.writeState(stream, saveContext, recordsFile);
    }

    public void restoreState(DataReader reader, SaveContext saveContext)
        throws SerializationException, SaveLoadException2
    {
        this.readState(reader, saveContext);
    }

    protected SavedRecordsManager getBatchStore()
    {
        return this.batchStore;
    }

    /**
     * The copies taken on entry describe where the streams were before this save. They are passed
     * as sources to the stream writers, and after a persistent save they become the current
     * descriptors again.
     */
    void writeState(DataWriter writer, SaveContext saveContext, DirectoryEntry recordsFile)
        throws SerializationException
    {
        StreamInfo savedSortStream = new StreamInfo(this.sortStream);
        StreamInfo savedFilterStream = new StreamInfo(this.filterStream);
        DirectoryEntry tempFile = saveContext.getDirectory();
        if(this.filter != null && this.filter.isActive())
        {
            for(int i = 0; i < this.batches.size(); i++)
            {
                RecordBatch batch = (RecordBatch)this.batches.get(i);
                batch.getSortCount();
            }

        }
        // The fields written after the header must stay in the exact order readState reads them:
        // batch count, sort-stream statistics, batches, sorted-batch indices, filter, three flags,
        // batchSorts, then filter-stream statistics.
        writer.writeHeader(95, 2049, 4);
        int nbatches = this.batches.size();
        writer.writeInt(nbatches);
        boolean offset_to_sort_index_stream = false;
        boolean offset_to_filter_stream = false;
        boolean sortIndexComplete = false;
        if(this.sortIndex != null)
            offset_to_sort_index_stream = true;
        if(this.filter != null)
            offset_to_filter_stream = true;
        // An incomplete sort index is completed before being written, so the flag re-read further
        // down reports it as complete.
        if(offset_to_sort_index_stream)
        {
            sortIndexComplete = this.sortIndex.isComplete();
            if(!sortIndexComplete)
                this.sortIndex.complete();
            List indexes = new ArrayList();
            indexes.add(this.sortIndex);
            boolean save_2gb_records = false;
            try
            {
                // Copies the sort index from its old location (savedSortStream in recordsFile)
                // into this.sortStream in the save directory. Failures are logged and rethrown as
                // SerializationException.
                SavedRecordsManager.saveBatchStream(saveContext, savedSortStream, recordsFile, tempFile, this.sortStream, indexes, this.batchSorts, save_2gb_records);
            }
            catch(ReportException re)
            {
                DataView.errorLog.error("Saved Data error: failed to save sort order", re);
                throw new SerializationException(re);
            }
            catch(IOException ie)
            {
                DataView.errorLog.error("Saved Data error: failed to save sort order", ie);
                throw new SerializationException(ie);
            }
        }
        if(offset_to_filter_stream)
            this.saveFilter(saveContext, recordsFile, savedFilterStream);
        // These four statistics are written as three shorts and one int; readState reads them back
        // with the same widths.
        int sortStreamSize = this.sortStream.getRecordCount();
        int nbatchesInSortStream = this.sortStream.getBatchCount();
        int numFilesInSortStream = this.sortStream.getExtra();
        int totalFileSizeOfSortStream = this.sortStream.getExtraCount();
        writer.writeShort(sortStreamSize);
        writer.writeShort(nbatchesInSortStream);
        writer.writeShort(numFilesInSortStream);
        writer.writeInt(totalFileSizeOfSortStream);
        for(int i = 0; i < nbatches; i++)
        {
            RecordBatch batch = (RecordBatch)this.batches.get(i);
            batch.writeTo(writer);
        }

        // Sorted batches are stored as positions in the batches list, so readState can rebuild the
        // list without copying batch data.
        int nsort_batches = this.sortedBatches.size();
        writer.writeInt(nsort_batches);
        for(int i = 0; i < nsort_batches; i++)
            writer.writeInt(this.batches.indexOf(this.sortedBatches.get(i)));

        writer.writeBoolean(offset_to_filter_stream);
        if(offset_to_filter_stream)
            this.filter.save(writer);
        // Re-read here because the index may have been completed above.
        if(offset_to_sort_index_stream)
            sortIndexComplete = this.sortIndex.isComplete();
        writer.writeBoolean(offset_to_sort_index_stream);
        writer.writeBoolean(sortIndexComplete);
        writer.writeBoolean(this.modified);
        if(offset_to_sort_index_stream)
        {
            int nbatchSort = this.batchSorts.size();
            writer.writeInt(nbatchSort);
            for(int i = 0; i < nbatchSort; i++)
            {
                BatchSort batchSort = (BatchSort)this.batchSorts.get(i);
                batchSort.writeTo(writer);
            }

        }
        // The filter-stream statistics are written only when a filter exists; readState reads them
        // only when its filter flag is set and input remains.
        if(offset_to_filter_stream)
        {
            int filterStreamSize = this.filterStream.getRecordCount();
            int nbatches_in_filterstream = this.filterStream.getBatchCount();
            int num_files_in_filterstream = this.filterStream.getExtra();
            int total_file_size_of_filterstream = this.filterStream.getExtraCount();
            writer.writeShort(filterStreamSize);
            writer.writeShort(nbatches_in_filterstream);
            writer.writeShort(num_files_in_filterstream);
            writer.writeInt(total_file_size_of_filterstream);
        }
        writer.finish();
        // After a persistent save, batchSorts is cleared if the old sort stream was empty.
        // Otherwise its offsets are shifted by the difference in batch counts. Example: the old
        // descriptor has 5 batches and the new one 3, so the offsets shift by 2. The old
        // descriptors are then reinstated.
        if(saveContext.isPersistent())
        {
            if(savedSortStream.getRecordCount() == 0)
                this.batchSorts.clear();
            else
            if(this.sortStream.getBatchCount() != savedSortStream.getBatchCount())
                SavedRecordsManager.shiftOffsets(this.batchSorts, savedSortStream.getBatchCount() - this.sortStream.getBatchCount(), false);
            this.sortStream = savedSortStream;
            this.filterStream = savedFilterStream;
        } else
        {
            // For a non-persistent save, the sort index is also written into the save directory
            // under the sort stream's name, and that directory becomes this view's storage.
            if(this.sortIndex != null)
                this.sortIndex.saveTo(this.sortStream.getName(), tempFile);
            this.storage = saveContext.getDirectory();
        }
    }

    /**
     * Stores the filter in the filter store. If the old filter stream holds nothing, the filter is
     * serialized to a temp file and passed through FilterIO with the default format and encoding.
     * Otherwise the existing stream is copied across from recordsFile.
     */
    private void saveFilter(SaveContext saveContext, DirectoryEntry recordsFile, StreamInfo savedFilterStream)
        throws SerializationException
    {
        if(this.filter == null)
            return;
        DirectoryEntry tempFile = saveContext.getDirectory();
        FilterStore filters = saveContext.getFilterStore();
        // The measured size becomes the new stream's record count before it is registered and
        // opened.
        int filter_size = filters.measureFilter(savedFilterStream, recordsFile);
        this.filterStream.setRecordCount(filter_size);
        filters.registerStream(this.filterStream, tempFile);
        FilterHandle filterHandle = filters.openFilter(this.filterStream, tempFile);
        if(savedFilterStream.getRecordCount() == 0)
        {
            FilterIO.FilterOptions options = new FilterIO.FilterOptions();
            options.ready = true;
            options.settings.enabled = true;
            options.settings.format = FilterDefaults.DEFAULT_FORMAT;
            options.settings.encoding = FilterDefaults.DEFAULT_ENCODING;
            try
            {
                // The stream's batch-count field is used to hold the byte offset where this filter
                // starts, and the extra field holds the number of bytes written. buildFilters
                // later passes getBatchCount() to openFilterReader as that offset. Example: 4096
                // bytes before writing and 4352 after gives 4096 and 256.
                int startOffset = (int)filterHandle.getStream().length();
                this.filterStream.setBatchCount(startOffset);
                TempFile inputfile = new TempFile("JRC", ".tmp");
                TempStream inputStream = inputfile.getStream();
                this.filter.writeTo(inputStream);
                FilterIO.writeTempFilter(inputfile, 0L, inputfile.getStream().length(), options, filterHandle.getStream());
                this.filterStream.setExtra((int)filterHandle.getStream().length() - startOffset);
                inputfile.close();
            }
            catch(IOException ie)
            {
                throw new SerializationException(Messages.bundle(), "FailedToReadRecordFilterVectors", ie);
            }
        } else
        {
            try
            {
                FilterIO.writeRecordFilter(savedFilterStream, recordsFile, this.filterStream, filterHandle.getStream());
            }
            catch(IOException ie2)
            {
                DataView.errorLog.error("Saved Data error: failed to save record filter", ie2);
                throw new SerializationException(Messages.bundle(), "FailedToReadRecordFilterVectors", ie2);
            }
            // After copying, a non-persistent save deletes the old stream from recordsFile.
            if(!saveContext.isPersistent())
                filters.deleteStream(savedFilterStream, recordsFile);
        }
    }

    /**
     * Reads the layout written by writeState. It appends to batches and sortedBatches, so both are
     * expected to be empty on entry. Once reading is finished it registers the streams that are
     * small enough and calls buildFilters to load them.
     */
    void readState(DataReader reader, SaveContext saveContext)
        throws SerializationException
    {
        reader.checkHeader(95, 2049, 47);
        int batch_size = reader.readInt();
        int sortStreamSize = 0;
        int nbatches_in_sortStream = 0;
        int num_files_in_sortStream = 0;
        int total_file_size_of_sortStream = 0;
        sortStreamSize = reader.readShort();
        nbatches_in_sortStream = reader.readShort();
        num_files_in_sortStream = reader.readShort();
        total_file_size_of_sortStream = reader.readInt();
        // The first short of the sort-stream statistics is also handed to saveContext.setCodePage.
        saveContext.setCodePage(sortStreamSize);
        this.sortStream.setRecordCount(sortStreamSize);
        this.sortStream.setBatchCount(nbatches_in_sortStream);
        this.sortStream.setExtra(num_files_in_sortStream);
        this.sortStream.setExtraCount(total_file_size_of_sortStream);
        this.sortStream.setName("DataViewSortIndex");
        for(int i = 0; i < batch_size; i++)
        {
            RecordBatch recb = RecordBatch.readFrom(reader);
            this.batches.add(recb);
        }

        // Any out-of-range index discards the whole sorted list rather than keeping part of it.
        // Example: with 3 batches, indices 0, 2, 5 fail on 5 and leave sortedBatches empty.
        int size = reader.readInt();
        boolean good = true;
        for(int i = 0; i < size; i++)
        {
            int index = reader.readInt();
            if(index < 0 || index >= batch_size || index >= this.batches.size())
                good = false;
            else
                this.sortedBatches.add((RecordBatch)this.batches.get(index));
        }

        if(!good)
            this.sortedBatches.clear();
        boolean hasFilter = reader.readBoolean();
        if(hasFilter)
            this.filter = RecordFilter.read(reader, this);
        boolean hasSortIndex = reader.readBoolean();
        boolean sortIndexComplete = reader.readBoolean();
        // Input may end before the modified flag. In that case the view counts as modified if it
        // has any batches.
        if(reader.available() > 0)
            this.modified = reader.readBoolean();
        else
        if(batch_size > 0)
            this.modified = true;
        int nbatchSort;
        // batchSorts is replaced only when a sort index was saved and more data remains.
        if(hasSortIndex && reader.available() > 0)
        {
            this.batchSorts.clear();
            nbatchSort = reader.readInt();
            for(int i = 0; i < nbatchSort; i++)
            {
                BatchSort batchSort = new BatchSort();
                batchSort.readFrom(reader);
                this.batchSorts.add(batchSort);
            }

        }
        // The filter-stream statistics reuse the sort-stream local variables, and their first
        // value is also passed to setCodePage.
        if(hasFilter && reader.available() > 0)
        {
            sortStreamSize = reader.readShort();
            nbatches_in_sortStream = reader.readShort();
            num_files_in_sortStream = reader.readShort();
            total_file_size_of_sortStream = reader.readInt();
            saveContext.setCodePage(sortStreamSize);
            this.filterStream.setRecordCount(sortStreamSize);
            this.filterStream.setBatchCount(nbatches_in_sortStream);
            this.filterStream.setExtra(num_files_in_sortStream);
            this.filterStream.setExtraCount(total_file_size_of_sortStream);
            this.filterStream.setName("DataViewRecordFilter");
        }
        reader.finish();
        // A non-empty sort stream is registered and gets a new SortIndex only when its extra count
        // is at most 2048. Otherwise its record count is zeroed and batchSorts cleared, so
        // buildFilters skips the index.
        if(hasSortIndex && this.sortStream.getRecordCount() != 0)
            if(this.sortStream.getExtraCount() <= 2048)
            {
                saveContext.getFilterStore().registerStream(this.sortStream, saveContext.getDirectory());
                this.sortIndex = new SortIndex(this.batchStore.getDataStore(), this.streamFactory);
                if(sortIndexComplete)
                    this.sortIndex.finish();
                this.built = false;
            } else
            {
                this.sortStream.setRecordCount(0);
                this.batchSorts.clear();
            }
        // The same size rule applies to the filter stream. An oversized one drops the filter
        // entirely, and the loop below then detaches it from every batch.
        if(this.filter != null && this.filterStream.getRecordCount() != 0)
            if(this.filterStream.getExtraCount() <= 2048)
            {
                saveContext.getFilterStore().registerStream(this.filterStream, saveContext.getDirectory());
                this.built = false;
            } else
            {
                this.filterStream.setRecordCount(0);
                this.filter = null;
            }
        for(RecordBatch batch : (List<RecordBatch>)this.batches)
        {
            batch.setFilter(this.filter);
        }

        // Storage must point at the context directory before buildFilters, which opens both
        // streams there.
        this.storage = saveContext.getDirectory();
        this.buildFilters();
    }

    /**
     * Flushes the store's state, then saves both stream descriptors into storage when the context
     * has a filter store, writing horizontally unless the context is compact.
     */
    public void updateStorage(SaveContext saveContext)
    {
        this.batchStore.flushState(saveContext);
        FilterStore filters = saveContext.getFilterStore();
        if(filters != null)
        {
            boolean horizontal = !saveContext.isCompact();
            filters.saveStream(this.sortStream, this.storage, horizontal);
            filters.saveStream(this.filterStream, this.storage, horizontal);
        }
    }

    /**
     * Loads the sort index and filter from their registered streams. If the loaded index length
     * differs from the visible record count, the index is dropped with reset. Example: an index of
     * 1000 entries with a filter count of 950 ends in reset.
     */
    private void buildFilters()
        throws SerializationException, SaveLoadException2
    {
        if(this.built)
        {
            CrystalAssert.check(false, "Batches have already been built.");
            return;
        }
        this.built = true;
        if(this.sortIndex != null && this.sortStream.getRecordCount() != 0)
        {
            String filename = this.sortStream.getName();
            for(int i = 0; i < this.batchSorts.size(); i++)
            {
                BatchSort batchSort = (BatchSort)this.batchSorts.get(i);
            }

            // The sort index reads its data from the named stream in storage, guided by the saved
            // batchSorts.
            this.sortIndex.loadFrom(filename, this.storage, this.batchSorts);
        }
        if(this.filter != null && this.filterStream.getRecordCount() != 0)
        {
            FilterIO.FilterOptions options = new FilterIO.FilterOptions();
            options.ready = true;
            options.settings.enabled = true;
            options.settings.format = FilterDefaults.DEFAULT_FORMAT;
            options.settings.encoding = FilterDefaults.DEFAULT_ENCODING;
            FilterReader inputReader = null;
            try
            {
                // Opens the filter stream at the start offset saveFilter stored in the batch-count
                // field, loads the bits and compacts them with applyFilter.
                inputReader = FilterIO.openFilterReader(this.storage, this.filterStream.getName(), this.filterStream.getBatchCount(), options);
                this.filter.load(inputReader);
                this.applyFilter();
            }
            catch(IOException ie)
            {
                throw new SerializationException(Messages.bundle(), "FailedToReadRecordFilterVectors", ie);
            }
            finally
            {
                // The reader is closed even when loading fails; a failure while closing is itself
                // rethrown as SerializationException.
                try
                {
                    if(inputReader != null)
                        inputReader.close();
                }
                catch(IOException ie)
                {
                    throw new SerializationException(ie);
                }
            }
        }
        if(this.sortIndex != null && this.sortIndex.getLength() != this.getRecordCount())
            this.reset();
    }

    /**
     * Chooses one of three mappings. An unsorted view only translates through the filter, and only
     * when asked. A single unfiltered batch lets that batch resolve its own order. Otherwise the
     * sort index supplies a batch and in-batch offset, and the batch's start offset turns them
     * into a physical number. Example: entry (batch 2, record 7) with batch 2 starting at 300
     * gives 307.
     */
    private int resolveRecordNumber(int filteredRecordNumber, boolean shouldUseFilter)
        throws ReportException
    {
        int recnum = filteredRecordNumber;
        if(this.isUnsorted())
        {
            if(shouldUseFilter)
                recnum = this.getPhysicalRecord(filteredRecordNumber);
        } else
        if(this.batches.size() == 1 && this.filter == null)
            recnum = ((RecordBatch)this.batches.get(0)).resolveRecord(filteredRecordNumber);
        else
        {
            // The bound is the filtered count only when filtering is requested, so an unfiltered
            // lookup may address the whole store.
            int numRecords = this.batchStore.getRecordCount();
            if(this.filter != null && shouldUseFilter)
                numRecords = this.filter.getCount();
            if(filteredRecordNumber >= numRecords)
                throw new ReportException(Messages.bundle(), "InvalidRecordNumber", new Integer(filteredRecordNumber));
            if(this.sortIndex == null)
                throw new ReportException(Messages.bundle(), "SortIndexNotReady");
            if(filteredRecordNumber >= this.sortIndex.getLength())
                throw new ReportException(Messages.bundle(), "SortIndexNotReady");
            BatchPosition pos = this.sortIndex.getEntry(filteredRecordNumber);
            RecordBatch recb = (RecordBatch)this.batches.get(pos.batchNumber);
            recnum = recb.getStartOffset() + pos.recordNumber;
        }
        return recnum;
    }

    /**
     * Starts an empty index and rebuilds sortedBatches: each batch is sorted and then merged into
     * place by insertSorted. A failed insertion aborts with ErrorSortingBatches.
     */
    private void buildSortIndex()
        throws ReportException
    {
        this.sortIndex = new SortIndex(this.batchStore.getDataStore(), this.streamFactory);
        this.sortedBatches.clear();
        for(int j = 0; j < this.batches.size(); j++)
        {
            RecordBatch batch = (RecordBatch)this.batches.get(j);
            batch.prepareSort();
            batch.finishSort();
            boolean inserted = this.insertSorted(this.sortedBatches, batch);
            if(!inserted)
                throw new ReportException(Messages.bundle(), "ErrorSortingBatches");
        }

    }

    /**
     * Prefix sums of the filter's per-batch counts, with the total in the extra last slot.
     * Example: counts 4, 0, 3 give [0, 4, 4, 7].
     */
    private int[] getBatchOffsets()
    {
        assert this.filter.isActive();
        if(this.batchOffsets == null)
        {
            int nBatches = this.batches.size();
            this.batchOffsets = new int[nBatches + 1];
            int offset = 0;
            for(int i = 0; i < nBatches; i++)
            {
                this.batchOffsets[i] = offset;
                offset += this.filter.getBatchSize(i);
            }

            this.batchOffsets[nBatches] = offset;
        }
        return this.batchOffsets;
    }

    /**
     * Binary search over the prefix sums. A miss returns -(insertionPoint) - 1, so -batchIndex - 2
     * is the batch whose range contains the record. Example with [0, 4, 4, 7]: record 5 misses
     * with insertion point 3, giving 2. Record 4 may hit index 1, and the loop then moves on to 2.
     */
    private int findBatchIndex(int recordNumber)
    {
        assert recordNumber >= 0;
        int offsets[] = this.getBatchOffsets();
        int batchIndex = Arrays.binarySearch(offsets, recordNumber);
        if(batchIndex < 0)
            batchIndex = -batchIndex - 2;
        int last = offsets.length - 1;
        // skip batches that contribute no filtered records
        for(; batchIndex < last && offsets[batchIndex] == offsets[batchIndex + 1]; batchIndex++);
        return batchIndex;
    }

    /**
     * Translates a filtered record number into a physical one. findBatchIndex must run first
     * because it fills batchOffsets, which is read directly here. Example with [0, 4, 4, 7]:
     * record 5 is batch 2, local 1, giving batch 2's start plus filter.getRecordIndex(2, 1).
     */
    int getPhysicalRecord(int recordNumber)
        throws ReportException
    {
        assert recordNumber >= 0;
        if(this.filter == null)
            return recordNumber;
        assert this.filter.isActive();
        int batchIndex = this.findBatchIndex(recordNumber);
        assert batchIndex < this.batches.size();
        RecordBatch rb = (RecordBatch)this.batches.get(batchIndex);
        recordNumber -= this.batchOffsets[batchIndex];
        int batchStart = rb.getStartOffset();
        return batchStart + this.filter.getRecordIndex(batchIndex, recordNumber);
    }

    /**
     * A linear version of the same translation that uses each batch's getSortCount and sums record
     * counts in place of start offsets. Example: sort counts 4 and 3, record counts 10 and 10,
     * report record 5. Batch 0 is skipped (startID 4, base 10), leaving the 1st record of batch 1,
     * so the result is 10 + getRecordIndex(1, 1). A number past the last batch throws.
     */
    private int resolveBatchRecord(int reportRecordNumber)
        throws ReportException
    {
        if(this.filter == null)
            return reportRecordNumber;
        int startID = 0;
        int nthRecord = reportRecordNumber;
        int nbatches = this.batches.size();
        int batchRecordNumber = 0;
        if(nbatches == 0)
            return reportRecordNumber;
        int i;
        for(i = 0; i < nbatches; i++)
        {
            RecordBatch recb = (RecordBatch)this.batches.get(i);
            if(startID + recb.getSortCount() <= reportRecordNumber)
            {
                startID += recb.getSortCount();
                batchRecordNumber += recb.getRecordCount();
                continue;
            }
            nthRecord -= startID;
            break;
        }

        if(i >= nbatches)
            throw new ReportException(Messages.bundle(), "InvalidRecordNumber", new Integer(reportRecordNumber));
        else
            return batchRecordNumber + this.filter.getRecordIndex(i, nthRecord);
    }

    /**
     * Drops the sort index and every batch's sort order, and zeroes the sort stream count so later
     * saves and loads treat the index as absent.
     */
    void reset()
    {
        this.sortIndex = null;
        int n = this.batches.size();
        for(int i = 0; i < n; i++)
        {
            RecordBatch batch = (RecordBatch)this.batches.get(i);
            batch.setSortOrder(null, false);
        }

        this.batchSorts.clear();
        this.sortedBatches.clear();
        this.sortStream.setRecordCount(0);
    }

    /**
     * With no store the view counts as unsorted. Otherwise the store must report its records in
     * order and no sort index or single sorted batch may be in effect.
     */
    public boolean isUnsorted()
    {
        if(this.batchStore != null)
            return this.batchStore.isOrdered() && !this.hasSortOrFilter();
        else
            return true;
    }

    /**
     * True when a sort index exists, or when there is exactly one batch, no filter, and that batch
     * is sorted; a filter on its own does not make it true.
     */
    boolean hasSortOrFilter()
    {
        boolean val = false;
        if(this.sortIndex != null)
            val = true;
        else
        if(this.batches.size() == 1 && this.filter == null)
            val = ((RecordBatch)this.batches.get(0)).isSorted();
        return val;
    }

    /**
     * Inserts a batch by its records' order using compareRecords. With a null batch the list must
     * be non-empty: the head is taken out and, unless it is empty or alone, reinserted in
     * position. A batch whose sort count is 0 is left out but still reported as success.
     */
    private boolean insertSorted(List batchlist, RecordBatch batch)
        throws ReportException
    {
        CrystalAssert.check(this.sortInfo != null, "The record sort info is null.");
        if(batch == null)
        {
            batch = (RecordBatch)batchlist.get(0);
            if(batch.getSortCount() == 0)
            {
                batchlist.remove(0);
                return true;
            }
            if(batchlist.size() == 1)
                return true;
            batchlist.remove(0);
        }
        if(batch.getSortCount() == 0)
            return true;
        if(batchlist.size() == 0)
            return batchlist.add(batch);
        int size = batchlist.size();
        // Appending when the batch is not below the last entry, and prepending when the first
        // entry is not below it, avoids the binary search in the common ordered cases.
        RecordBatch last = (RecordBatch)batchlist.get(size - 1);
        int c = this.batchStore.compareRecords(last, batch);
        if(c <= 0)
            return batchlist.add(batch);
        RecordBatch first = (RecordBatch)batchlist.get(0);
        c = this.batchStore.compareRecords(first, batch);
        if(c >= 0)
        {
            batchlist.add(0, batch);
            return true;
        }
        int top = size;
        int bot = 0;
        int mid;
        // Upper-bound search, so batches that compare equal go after existing ones. Example with
        // [A, B, C] and the batch between B and C: mid 1 moves bot to 2, C compares greater so top
        // becomes 2, and the batch is inserted at 2.
        for(mid = (bot + top) / 2; bot < top;)
        {
            CrystalAssert.check(mid < batchlist.size(), "The pivot is not < the batch size.");
            RecordBatch testbat = (RecordBatch)batchlist.get(mid);
            int x = this.batchStore.compareRecords(batch, testbat);
            if(x < 0)
                top = mid;
            else
                bot = mid + 1;
            mid = (bot + top) / 2;
        }

        batchlist.add(mid, batch);
        return true;
    }

    /**
     * A sorted view is ready only when its index covers exactly as many records as the store
     * holds, unfiltered.
     */
    public boolean isReady()
    {
        if(this.isUnsorted())
            return true;
        if(this.sortIndex == null)
            return false;
        int nrecs = this.sortIndex.getRecordTotal();
        int snrecs = this.getBatchRecordCount();
        return nrecs == snrecs;
    }

    public void configure(boolean enableTracking, boolean enableFilterStats)
    {
        this.batchStore.setOptions(enableTracking, enableFilterStats);
    }

    /**
     * Releases whatever store this view refers to, including one adopted from another view through
     * shareBatchesWith.
     */
    public void releaseResources()
    {
        if(this.batchStore != null)
            this.batchStore.release();
        if(this.sortIndex != null)
            this.sortIndex.release();
    }

    /**
     * True once buildFilters has run or a store is attached.
     */
    public boolean hasData()
    {
        if(this.built || this.getBatchStore() != null)
            return true;
        else
            return false;
    }

    /**
     * Compacts the filter; callers must ensure a filter exists.
     */
    public void applyFilter()
    {
        this.filter.compact();
    }

    public int getRecordNumber(int filteredRecordNumber)
        throws ReportException
    {
        return this.resolveRecordNumber(filteredRecordNumber, true);
    }

    /**
     * The sort-index provider is applied here only when there is more than one batch or a filter
     * provider is present; a filter provider on its own builds just the filter. The store then
     * applies the same provider info.
     */
    public void applyProvider(SavedDataInfo stat)
        throws ReportException
    {
        SavedDataInfo.SortIndexProvider siprov = stat.getSortIndexProvider();
        SavedDataInfo.DataFilterProvider filterProv = stat.getDataFilterProvider();
        boolean hasFilter = filterProv != null;
        if(siprov != null)
        {
            if(this.batches.size() > 1 || hasFilter)
                this.buildSortIndexFrom(siprov, hasFilter);
        } else
        if(hasFilter)
            this.buildFilterFrom(filterProv);
        this.batchStore.applyProvider(stat);
    }

    /**
     * Adds index entries in provider order and, when requested, sets a filter bit for each, so the
     * filter holds exactly the indexed records. Expects neither an index nor a filter to exist
     * yet. The provider is disposed once the index is finished.
     */
    private void buildSortIndexFrom(SavedDataInfo.SortIndexProvider siprov, boolean buildFilter)
        throws ReportException
    {
        assert this.sortIndex == null;
        this.sortIndex = new SortIndex(this.batchStore.getDataStore(), this.streamFactory);
        if(buildFilter)
        {
            assert this.filter == null;
            this.createFilter();
        }
        if(tracingLog.isInfoEnabled())
            tracingLog.info("Building Sort Index, Build Filter: " + buildFilter + ", nRecords: " + siprov.size());
        int nRecords = siprov.size();
        for(int i = 0; i < nRecords; i++)
        {
            int record = siprov.getAbsoluteRecordNumber(i);
            BatchPosition batchPos = this.batchStore.getRecordPosition(record);
            this.sortIndex.addEntry(batchPos.batchNumber, batchPos.recordNumber);
            if(buildFilter)
                this.filter.setBit(batchPos.batchNumber, batchPos.recordNumber);
            if(tracingLog.isDebugEnabled())
                tracingLog.debug("Batch Physical Record Number: " + record + ", BatchNum: " + batchPos.batchNumber + ", BatchRecNum: " + batchPos.recordNumber);
        }

        if(buildFilter)
            this.applyFilter();
        this.sortIndex.finish();
        siprov.dispose();
    }

    private void buildFilterFrom(SavedDataInfo.DataFilterProvider filterProv)
    {
        assert this.sortIndex == null;
        assert this.filter == null;
        this.createFilter();
        if(tracingLog.isInfoEnabled())
            tracingLog.info("Start Building Filter");
        int nRecords = 0;
        int nRecordsInFilter = 0;
        // The provider is read in physical order, so the loop counter is the physical record
        // number converted to a batch position.
        for(int record = 0; filterProv.next(); record++)
        {
            if(filterProv.isInFilter())
            {
                BatchPosition batchPos = this.batchStore.getRecordPosition(record);
                this.filter.setBit(batchPos.batchNumber, batchPos.recordNumber);
                if(tracingLog.isDebugEnabled())
                    tracingLog.debug("Batch Physical Record Number: " + nRecords + ", Filtered Record Number: " + nRecordsInFilter + ", BatchNum: " + batchPos.batchNumber + ", BatchRecNum: " + batchPos.recordNumber);
                nRecordsInFilter++;
            }
            nRecords++;
        }

        if(tracingLog.isInfoEnabled())
            tracingLog.info("Finish Building Filter, nRecords: " + nRecords + ", nRecordsInFilter: " + nRecordsInFilter);
        this.applyFilter();
    }

    /**
     * Adopts the other view's store without copying this view's batch list; fillBatches then
     * leaves the store's state alone.
     */
    public void shareBatchesWith(DataView q)
    {
        this.shared = true;
        this.batchStore = q.batchStore;
    }

    public RecordStoreInfo getStoreInfo()
    {
        return this.batchStore.getStoreInfo();
    }

    public byte[] readBytes(int field_id, boolean isRaw)
    {
        return this.batchStore.getBytes(field_id, isRaw);
    }

    static
    {
        errorLog = Logger.getLogger("com.jalrolor.reports.A.C.b");
        tracingLog = Logger.getLogger("reportloadingsaving.com.jalrolor.reports.saveddata.saveddata90.DataView");
    }

    /**
     * Result of locateOffset: a batch index plus the record offset inside that batch.
     */
    public static class RecordLocation
    {

        public int batchIndex;
        public int batchRecordNumber;

        public RecordLocation()
        {
            this.batchIndex = 0;
            this.batchRecordNumber = 0;
        }
    }

}
