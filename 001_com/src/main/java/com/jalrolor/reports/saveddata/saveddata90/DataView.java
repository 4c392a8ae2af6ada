/*
 * Presents a logical view over the batched records held in a SavedData90 store. An optional sort
 * index (DataViewSortIndexStore) gives view order, and an optional RecordFilter shared with every
 * RecordCursor hides records. Building goes createSavedData, applySortOrder once per record,
 * finishBuilding and then buildFromProvider. Reads map a view position through
 * toStoredRecordNumber before asking savedData for values. writeArchive and readArchive persist
 * the cursors, sorted-batch order, filter and flags in one archive record, with the sort index and
 * filter bodies in separate PMT streams that buildBatches loads afterwards. savedData must be set
 * by createSavedData or readSavedData before almost any other call, including load.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.PmtStreamInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataView
{
    /**
     * Error logger for failed stream saves; savingLogger below traces sort-index and filter
     * building at info and debug level.
     */
    private static final Logger dataViewLogger = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90.dataview");
    private static final Logger savingLogger = Logger.getLogger("com.jalrolor.reports.reportsaving.saveddata");
    /**
     * Stream names given to the two descriptors in initStreamNames and again when readArchive
     * restores them.
     */
    static final String sortIndexStreamName = "DataViewSortIndex";
    static final String recordFilterStreamName = "DataViewRecordFilter";
    /**
     * readArchive only attaches a sort-index or filter stream whose stored version is at most
     * this; a larger version makes it drop that stream.
     */
    static final int maxInlineSize = 2048;
    /**
     * Version given to freshly named descriptors; being equal to maxInlineSize, streams this class
     * writes pass readArchive's check.
     */
    static final int bufferSize = 2048;
    /**
     * Null means every record is visible; when set, the same instance is handed to each cursor
     * through setFilter.
     */
    private RecordFilter recordFilter;
    /**
     * Maps a view position to a batch and record position; null when the view order comes from the
     * stored order or a single cursor's permutation.
     */
    private DataViewSortIndexStore sortIndex;
    private final FieldOffsetManager fieldOffsetManager;
    private final RecordSortInfo recordSortInfo;
    /**
     * One RecordCursor per stored batch, kept in batch-index order, so a list index equals the
     * batch index used by RecordPosition and the filter.
     */
    private List batches;
    /**
     * Cursors ordered by comparing their current records; written to the archive as indexes into
     * batches, so each entry must also be in batches.
     */
    private List sortedBatches;
    /**
     * Set by checkConsistency once the cursor count matches the stored batch count; persisted and
     * restored by the archive code.
     */
    private boolean batchesValid;
    /**
     * Descriptors of the separate streams; a kind of 0 means no stream is attached.
     */
    private PmtStreamInfo sortIndexStream;
    private PmtStreamInfo recordFilterStream;
    private SavedData90 savedData;
    /**
     * Headers of the sort-index stream, handed to saveBatchStream when saving and to
     * sortIndex.load when loading.
     */
    private List batchHeaders;
    /**
     * Keeps buildBatches from running twice; readArchive clears it whenever it attaches a stream
     * that still has to be loaded.
     */
    private boolean batchesBuilt;
    private final TempFileManager tempFileManager;
    /**
     * Prefix sums of filtered record counts per batch plus a final total, filled on first use by
     * getBatchStarts.
     */
    private int[] batchStarts;
    
    /**
     * Leaves savedData null; the cursors arrive later through initBatches, finishBuilding or
     * readArchive.
     */
    public DataView(final FieldOffsetManager fieldOffsetManager, final TempFileManager tempFileManager, final RecordSortInfo recordSortInfo) {
        this.batches = new ArrayList(0);
        this.sortedBatches = new ArrayList(0);
        this.batchesValid = false;
        this.sortIndexStream = new PmtStreamInfo();
        this.recordFilterStream = new PmtStreamInfo();
        this.batchHeaders = new ArrayList(0);
        this.fieldOffsetManager = fieldOffsetManager;
        this.tempFileManager = tempFileManager;
        this.initStreamNames();
        this.recordSortInfo = recordSortInfo;
    }
    
    /**
     * Both versions become bufferSize (2048), which keeps them within maxInlineSize when the
     * archive is read back.
     */
    void initStreamNames() {
        this.sortIndexStream.setVersion(DataView.bufferSize);
        this.sortIndexStream.setName("DataViewSortIndex");
        this.recordFilterStream.setVersion(DataView.bufferSize);
        this.recordFilterStream.setName("DataViewRecordFilter");
    }
    
    /**
     * Returns true or throws. A cursor count that differs from the stored batch count is an error
     * only when records exist: with 3 stored batches, 2 cursors and 0 records the cursors and
     * filter are dropped and the view is still marked valid.
     */
    private boolean checkConsistency(final SavedData90 savedData) throws SavedDataException {
        assert this.savedData == savedData;
        if (this.savedData.getDatabaseBatchCount() != this.batches.size()) {
            if (this.savedData.getRecordCount() > 0) {
                throw new SavedDataException(SavedDataResources.getFactory(), "InconsistentNumberOfBatches");
            }
            this.batches.clear();
            this.recordFilter = null;
        }
        this.batchesValid = true;
        return true;
    }
    
    /**
     * Visible record count: the filter's count when one exists, otherwise the physical count from
     * savedData.
     */
    public int getRecordCount() {
        if (this.recordFilter != null) {
            return this.recordFilter.getFilteredCount();
        }
        return this.savedData.getRecordCount();
    }
    
    public int getPhysicalRecordCount() {
        return this.savedData.getRecordCount();
    }
    
    /**
     * n is a view position; with b=true a filter counts when bounding and mapping it (see
     * toStoredRecordNumber).
     */
    public IFetchFieldValues fetchValues(final IFetchFieldValues fetchFieldValues, final int n) throws SavedDataException {
        final int storedRecordNumber = this.toStoredRecordNumber(n, true);
        return this.savedData.getFetchFieldValues(fetchFieldValues, storedRecordNumber);
    }
    
    /**
     * When b is false, n is taken as a stored record number and passed on unmapped; when true it
     * is mapped without the filter's count as the bound.
     */
    public IFetchFieldValues fetchValuesMapped(final IFetchFieldValues fetchFieldValues, final int n, final boolean b) throws SavedDataException {
        int toStoredRecordNumber = n;
        if (b) {
            toStoredRecordNumber = this.toStoredRecordNumber(n, false);
        }
        return this.savedData.getFetchFieldValues(fetchFieldValues, toStoredRecordNumber);
    }
    
    /**
     * Same mapping as fetchValues, but the values are copied into the caller's lists by
     * savedData.fetchRecordValues.
     */
    public void fetchRecords(final int n, final List list, final List list2) throws SavedDataException {
        final int storedRecordNumber = this.toStoredRecordNumber(n, true);
        this.savedData.fetchRecordValues(storedRecordNumber, list, list2);
    }
    
    public void fetchRecordsMapped(final int n, final List list, final List list2, final boolean b) throws SavedDataException {
        int toStoredRecordNumber = n;
        if (b) {
            toStoredRecordNumber = this.toStoredRecordNumber(n, false);
        }
        this.savedData.fetchRecordValues(toStoredRecordNumber, list, list2);
    }
    
    /**
     * Must start with no cursors. Each provider batch becomes a cursor with its count, start
     * record and index permutation, at the same position as in the provider's list.
     */
    public void initBatches(final IRecordProvider.RecordProviderInfo recordProviderInfo) {
        assert this.batches.size() == 0;
        for (int size = recordProviderInfo.batches.size(), i = 0; i < size; ++i) {
            final IRecordProvider.BatchInfo batchInfo = recordProviderInfo.batches.get(i);
            final RecordCursor batch = new RecordCursor(i, batchInfo.count, batchInfo.start);
            batch.setPermutation(batchInfo.indexes, true);
            this.batches.add(batch);
        }
        this.savedData.applyRecordProviderInfo(recordProviderInfo);
    }
    
    /**
     * savedData fills the base fields, including batchSize, before the view fields are
     * overwritten. distinct is set when a sort index exists or a lone unfiltered cursor has a
     * permutation, and readOnly when a filter exists. Each batch entry takes its count, start and
     * permutation from the matching cursor.
     */
    public void fillSavedDataInfo(final ISavedData.SavedDataInfo savedDataInfo) {
        this.savedData.fillSavedDataInfo(savedDataInfo);
        savedDataInfo.rowCount = this.getRecordCount();
        savedDataInfo.distinct = this.isSortOrSingleBatch();
        savedDataInfo.readOnly = (this.recordFilter != null);
        savedDataInfo.sortInfo = this.recordSortInfo;
        final int size = this.batches.size();
        assert size == savedDataInfo.batchSize;
        savedDataInfo.batches = new ArrayList(savedDataInfo.batchSize);
        for (int i = 0; i < savedDataInfo.batchSize; ++i) {
            final RecordCursor batch2 = (RecordCursor) this.batches.get(i);
            final ISavedData.BatchInfo batchInfo = new ISavedData.BatchInfo();
            batchInfo.recordCount = batch2.getRecordCount();
            assert batchInfo.recordCount == this.savedData.getBatchRecordLength(i);
            batchInfo.startRecord = batch2.getStartIndex();
            assert batchInfo.startRecord == this.savedData.getBatchCountForRecord(i);
            batchInfo.offsets = batch2.getPermutation();
            savedDataInfo.batches.add(batchInfo);
        }
    }
    
    /**
     * n is a physical record number; savedData turns it into the batch and record position the
     * filter is keyed by.
     */
    public boolean isRecordInFilter(final int n) {
        if (this.recordFilter != null) {
            final RecordPosition recordPosition = this.savedData.getRecordPosition(n);
            return this.recordFilter.isIncluded(recordPosition.batchIndex, recordPosition.recordIndex);
        }
        return true;
    }
    
    /**
     * With a sort index the answer is that store's dirty flag; otherwise only a single unfiltered
     * cursor with a permutation counts.
     */
    public boolean isSortComplete() {
        if (this.sortIndex != null) {
            return this.sortIndex.isDirty();
        }
        return this.batches.size() == 1 && this.recordFilter == null && ((RecordCursor) this.batches.get(0)).hasPermutation();
    }
    
    /**
     * Replaces any earlier store; the new one starts with a fresh EncryptionInfo, which
     * writeSavedData later fills from the data source manager.
     */
    public void createSavedData(final List list, final boolean b, final boolean b2, final boolean b3, final DirectoryEntry directoryEntry) throws SavedDataException {
        final EncryptionInfo encryptionInfo = new EncryptionInfo();
        this.savedData = new SavedData90(encryptionInfo, this.fieldOffsetManager, this.tempFileManager, b2, b3, directoryEntry);
        this.savedData.setSortInfo(list, b, this.recordSortInfo);
    }
    
    /**
     * Forwards one record and its sort values to savedData.addRecord; call between createSavedData
     * and finishBuilding.
     */
    public void applySortOrder(final List list, final List list2, final boolean b, final boolean b2) throws SavedDataException {
        this.savedData.addRecord(list, list2, b, b2);
    }
    
    public boolean isSavedDataReady() {
        return this.savedData.isSortPending();
    }
    
    public void finishBuilding() throws SavedDataException {
        // The store is flagged before cursors are added for any batches that initBatches did not
        // already supply.
        this.savedData.markSortPending();
        // A fresh build has no cursors yet: one per stored batch, as initBatches makes them from provider infos.
        for (int i = this.batches.size(); i < this.savedData.getDatabaseBatchCount(); ++i) {
            this.batches.add(new RecordCursor(i, this.savedData.getBatchRecordLength(i), this.savedData.getBatchCountForRecord(i)));
        }
        this.checkConsistency(this.savedData);
    }
    
    /**
     * A new filter replaces any current one and is attached to every existing cursor, so the
     * cursors and the view read the same inclusion state.
     */
    void createRecordFilter() {
        this.recordFilter = RecordFilter.create();
        for (int i = 0; i < this.batches.size(); ++i) {
            ((RecordCursor) this.batches.get(i)).setFilter(this.recordFilter);
        }
    }
    
    /**
     * Walks the cumulative record counts to split a physical number into a batch and an offset in
     * it. With batches of 10 and 20 records, 25 passes batch 0 (total 10), then 10 + 20 = 30 > 25
     * stops at batch 1 with record 25 - 10 = 15.
     */
    BatchRecordPair locateBatchRecord(final long lng) {
        final BatchRecordPair batchRecordPair = new BatchRecordPair();
        batchRecordPair.batchIndex = 0;
        batchRecordPair.recordIndex = 0;
        long n = 0L;
        long n2 = lng;
        int batchIndex = 0;
        for (int size = this.batches.size(), i = 0; i < size; ++i) {
            batchIndex = i;
            if (n + ((RecordCursor) this.batches.get(i)).getRecordCount() > lng) {
                n2 -= n;
                break;
            }
            n += ((RecordCursor) this.batches.get(i)).getRecordCount();
        }
        // The offset within a batch is expected to fit in 16 bits.
        CrystalAssert.assertTrue(n2 <= 65535L);
        batchRecordPair.batchIndex = batchIndex;
        batchRecordPair.recordIndex = (int)n2;
        return batchRecordPair;
    }
    
    /**
     * Unlike isRecordVisibleNow, this path creates an empty filter when none exists and asks it.
     */
    public boolean isPhysicalRecordVisible(final long n) {
        final BatchRecordPair locateBatchRecord = this.locateBatchRecord(n);
        return this.isBatchRecordVisible(locateBatchRecord.batchIndex, locateBatchRecord.recordIndex);
    }
    
    boolean isBatchRecordVisible(final int n, final int n2) {
        if (this.recordFilter == null) {
            this.createRecordFilter();
        }
        return this.recordFilter.isIncluded(n, n2);
    }
    
    /**
     * Returns false when no filter exists, because isRecordVisible does not create one.
     */
    boolean isRecordVisibleNow(final long n) {
        final BatchRecordPair locateBatchRecord = this.locateBatchRecord(n);
        return this.isRecordVisible(locateBatchRecord.batchIndex, locateBatchRecord.recordIndex);
    }
    
    boolean isRecordVisible(final int n, final int n2) {
        return this.recordFilter != null && this.recordFilter.isIncluded(n, n2);
    }
    
    public void writeSavedData(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        // The batches are encrypted with the key of the archive they go into (the manager's, filled when that archive was made); loading gets the same key back from it.
        this.savedData.getEncryptionInfo().copyFrom(reportDocument.getDataSourceManager().getEncryptionInfo());
        this.savedData.saveTo(tslvOutputRecordArchive, reportDocument);
    }
    
    /**
     * Must run before load, because readArchive builds the sort-index store from this store's
     * encryption info.
     */
    public void readSavedData(final ITslvInputRecordArchive tslvInputRecordArchive, final EncryptionInfo encryptionInfo, final IFieldManager fieldManager, final ReportDocument reportDocument, final boolean b, final boolean b2, final DirectoryEntry directoryEntry) throws SaveLoadException, ArchiveException {
        this.savedData = new SavedData90(encryptionInfo, this.fieldOffsetManager, this.tempFileManager, b, b2, directoryEntry);
        this.savedData.loadFrom(tslvInputRecordArchive, fieldManager, reportDocument);
    }
    
    public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument reportDocument, final DirectoryEntry directoryEntry) throws SaveLoadException {
        this.writeArchive(tslvOutputRecordArchive, reportDocument, directoryEntry);
    }
    
    public void load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        this.readArchive(tslvInputRecordArchive, reportDocument);
    }
    
    protected SavedData90 getSavedData() {
        return this.savedData;
    }
    
    /**
     * Writes one archive record in the order readArchive reads it: batch count, sort stream
     * descriptor, cursors, sorted-batch indexes, the filter flag and body, the sort/dirty/valid
     * flags, the headers and the filter stream descriptor. The stream bodies are written first so
     * the descriptors hold their final kind, offset and length.
     */
    void writeArchive(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument reportDocument, final DirectoryEntry directoryEntry) throws SaveLoadException {
        // Copies of the descriptors taken before saving. saveFilterStream reads its copy as the
        // existing stream, and after a save-copy-as both copies become the live descriptors again.
        final PmtStreamInfo pmtStreamInfo = new PmtStreamInfo(this.sortIndexStream);
        final PmtStreamInfo pmtStreamInfo2 = new PmtStreamInfo(this.recordFilterStream);
        final DirectoryEntry storage = reportDocument.getStorage();
        // With a finished filter each cursor computes its index before being saved.
        if (this.recordFilter != null && this.recordFilter.isComplete()) {
            for (int i = 0; i < this.batches.size(); ++i) {
                ((RecordCursor) this.batches.get(i)).computeIndex();
            }
        }
        // readArchive opens the record with the same first two values, 95 and 2049.
        tslvOutputRecordArchive.startRecord(95, 2049, 4);
        final int size = this.batches.size();
        tslvOutputRecordArchive.writeInt(size);
        final boolean b = this.sortIndex != null;
        final boolean b2 = this.recordFilter != null;
        boolean b3 = false;
        // The dirty flag is read before markDirty is forced so saveBatchStream writes the index;
        // it is read again after the streams are saved.
        if (b) {
            b3 = this.sortIndex.isDirty();
            if (!b3) {
                this.sortIndex.markDirty();
            }
            final ArrayList<DataViewSortIndexStore> list = new ArrayList<DataViewSortIndexStore>();
            list.add(this.sortIndex);
            final boolean b4 = false;
            try {
                SavedData90.saveBatchStream(reportDocument, pmtStreamInfo, directoryEntry, storage, this.sortIndexStream, list, this.batchHeaders, b4);
            }
            catch (SavedDataException cause) {
                DataView.dataViewLogger.error((Object)"Saved Data error: failed to save sort order", (Throwable)cause);
                throw new SaveLoadException(cause);
            }
            catch (IOException cause2) {
                DataView.dataViewLogger.error((Object)"Saved Data error: failed to save sort order", cause2);
                throw new SaveLoadException(cause2);
            }
        }
        if (b2) {
            this.saveFilterStream(reportDocument, directoryEntry, pmtStreamInfo2);
        }
        // Descriptor fields go out as kind, offset, length, version; readArchive reads them back
        // in that order.
        final int size2 = this.sortIndexStream.getOffset();
        final int id = this.sortIndexStream.getKind();
        final int length = this.sortIndexStream.getLength();
        final int bufferSize = this.sortIndexStream.getVersion();
        tslvOutputRecordArchive.storeInt32(id);
        tslvOutputRecordArchive.storeInt32(size2);
        tslvOutputRecordArchive.storeInt32(length);
        tslvOutputRecordArchive.writeInt(bufferSize);
        // Cursors are saved in batch-index order so the indexes written next resolve to the same
        // cursors on reload.
        for (int j = 0; j < size; ++j) {
            ((RecordCursor) this.batches.get(j)).save(tslvOutputRecordArchive);
        }
        // Each sorted cursor is written as its position in batches; readArchive clears the whole
        // list if any index is out of range.
        final int size3 = this.sortedBatches.size();
        tslvOutputRecordArchive.writeInt(size3);
        for (int k = 0; k < size3; ++k) {
            tslvOutputRecordArchive.writeInt(this.batches.indexOf(this.sortedBatches.get(k)));
        }
        // The flag comes before the body so the reader knows whether a filter follows.
        tslvOutputRecordArchive.writeBoolean(b2);
        if (b2) {
            this.recordFilter.write(tslvOutputRecordArchive);
        }
        if (b) {
            b3 = this.sortIndex.isDirty();
        }
        tslvOutputRecordArchive.writeBoolean(b);
        tslvOutputRecordArchive.writeBoolean(b3);
        tslvOutputRecordArchive.writeBoolean(this.batchesValid);
        // Headers only accompany a sort index, matching readArchive, which reads them only when
        // that flag is set.
        if (b) {
            final int size4 = this.batchHeaders.size();
            tslvOutputRecordArchive.writeInt(size4);
            for (int l = 0; l < size4; ++l) {
                ((BatchHeader) this.batchHeaders.get(l)).save(tslvOutputRecordArchive);
            }
        }
        if (b2) {
            tslvOutputRecordArchive.storeInt32(this.recordFilterStream.getKind());
            tslvOutputRecordArchive.storeInt32(this.recordFilterStream.getOffset());
            tslvOutputRecordArchive.storeInt32(this.recordFilterStream.getLength());
            tslvOutputRecordArchive.writeInt(this.recordFilterStream.getVersion());
        }
        tslvOutputRecordArchive.endRecord();
        // On a save-copy-as the document keeps its original streams. Headers are dropped if there
        // was no original sort stream, or shifted by the original kind minus the new one, e.g. 7
        // and 4 give 3.
        if (reportDocument.doingSaveCopyAs()) {
            if (pmtStreamInfo.getKind() == 0) {
                this.batchHeaders.clear();
            }
            else if (this.sortIndexStream.getKind() != pmtStreamInfo.getKind()) {
                SavedData90.shiftBatchOffsets(this.batchHeaders, pmtStreamInfo.getKind() - this.sortIndexStream.getKind(), false);
            }
            this.sortIndexStream = pmtStreamInfo;
            this.recordFilterStream = pmtStreamInfo2;
        }
        else if (this.sortIndex != null) {
            this.sortIndex.setBatchFile(this.sortIndexStream.toKey(), storage);
        }
    }
    
    /**
     * Allocates a new stream for the filter and opens its holder. An existing stream (source kind
     * not 0) is copied over as already encoded bytes, and its holder is released unless this is a
     * save-copy-as, which still needs it.
     */
    private void saveFilterStream(final ReportDocument reportDocument, final DirectoryEntry directoryEntry, final PmtStreamInfo pmtStreamInfo) throws SaveLoadException {
        if (this.recordFilter == null) {
            return;
        }
        final DirectoryEntry storage = reportDocument.getStorage();
        final PmtFileManager pmtFileManager = reportDocument.getPmtFileManager();
        final int allocateStreamId = pmtFileManager.assignStreamNumber(pmtStreamInfo, directoryEntry);
        this.recordFilterStream.setKind(allocateStreamId);
        pmtFileManager.acquireHolder(this.recordFilterStream, storage);
        final PmtFileHolder openStreamHolder = pmtFileManager.openHolder(this.recordFilterStream, storage);
        if (pmtStreamInfo.getKind() != 0) {
            try {
                StreamBuilder.copyStream(pmtStreamInfo, directoryEntry, this.recordFilterStream, openStreamHolder.getFile());
            }
            catch (IOException cause) {
                DataView.dataViewLogger.error((Object)"Saved Data error: failed to save record filter", (Throwable)cause);
                throw new SaveLoadException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", cause);
            }
            if (!reportDocument.doingSaveCopyAs()) {
                pmtFileManager.releaseHolder(pmtStreamInfo, directoryEntry);
            }
        }
        else {
            // These options must match the ones buildBatches uses to read the stream back.
            final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
            streamOptions.compressed = true;
            streamOptions.encryption.useIntegrity = true;
            streamOptions.encryption.keySize = Rijndael.DEFAULT_KEY_SIZE;
            streamOptions.encryption.key = Rijndael.DEFAULT_KEY;
            try {
                final int n = 2048;
                // The encoded filter is appended to the holder file. The start offset is the file
                // length before writing and the length grows by what was added: lengths 4096 then
                // 5000 give offset 4096 and 904 more bytes.
                final int n2 = (int)openStreamHolder.getFile().length();
                this.recordFilterStream.setOffset(n2);
                // The filter is written raw to a temporary file, which is then compressed and
                // encrypted into the holder file; the finally block deletes it on every path.
                final TemporaryFile temporaryFile = new TemporaryFile("JRC", ".tmp");
                try {
                    final BufferedRandomAccessFile file = temporaryFile.getStream();
                    this.recordFilter.write(file);
                    StreamBuilder.writeEncodedRange(temporaryFile, 0L, temporaryFile.getStream().getFilePointer(), streamOptions, openStreamHolder.getFile());
                    this.recordFilterStream.addLength((int)openStreamHolder.getFile().length() - n2);
                }
                finally {
                    temporaryFile.closeAndDelete();
                }
            }
            catch (IOException cause2) {
                throw new SaveLoadException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", cause2);
            }
        }
    }
    
    /**
     * Mirrors writeArchive field by field, then attaches streams whose version is at most
     * maxInlineSize and calls buildBatches to load them. savedData must already be set by
     * readSavedData.
     */
    void readArchive(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        tslvInputRecordArchive.startRecord(95, 2049, 47);
        final int int1;
        // Batch count; the sort-index descriptor follows as kind, offset, length and version.
        final int n = int1 = tslvInputRecordArchive.readByte();
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        final int int2 = tslvInputRecordArchive.loadInt32();
        final int int3 = tslvInputRecordArchive.loadInt32();
        final int int4 = tslvInputRecordArchive.loadInt32();
        final int int5 = tslvInputRecordArchive.readByte();
        // The stream number is registered with the document before the descriptor takes it.
        reportDocument.markStreamIndexUsed(int2);
        this.sortIndexStream.setKind(int2);
        this.sortIndexStream.setOffset(int3);
        this.sortIndexStream.addLength(int4);
        this.sortIndexStream.setVersion(int5);
        this.sortIndexStream.setName("DataViewSortIndex");
        // Capacity is capped by the bytes left in the record, so a large count read from the
        // archive cannot reserve more slots than bytes remain.
        if (this.batches instanceof ArrayList) {
            ((ArrayList)this.batches).ensureCapacity((int)Math.min((long)int1, tslvInputRecordArchive.getRemainingRecordLength()));
        }
        for (int i = 0; i < int1; ++i) {
            final RecordCursor read = RecordCursor.restore(tslvInputRecordArchive);
            this.batches.add(read);
        }
        final int int6 = tslvInputRecordArchive.readByte();
        boolean b = true;
        if (this.sortedBatches instanceof ArrayList) {
            ((ArrayList)this.sortedBatches).ensureCapacity((int)Math.min((long)int6, tslvInputRecordArchive.getRemainingRecordLength()));
        }
        // Every index is read even after a bad one so the archive position stays aligned; any
        // out-of-range index empties the list, leaving it either fully resolved or empty.
        for (int j = 0; j < int6; ++j) {
            final int int7 = tslvInputRecordArchive.readByte();
            if (int7 < 0 || int7 >= this.batches.size()) {
                b = false;
            }
            else {
                this.sortedBatches.add(this.batches.get(int7));
            }
        }
        if (!b) {
            this.sortedBatches.clear();
        }
        final boolean boolean1 = tslvInputRecordArchive.readBoolean();
        if (boolean1) {
            this.recordFilter = RecordFilter.read(tslvInputRecordArchive);
        }
        final boolean boolean2 = tslvInputRecordArchive.readBoolean();
        final boolean boolean3 = tslvInputRecordArchive.readBoolean();
        // A record that ends before the valid flag counts as valid when it held at least one
        // batch; otherwise the current value stays.
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.batchesValid = tslvInputRecordArchive.readBoolean();
        }
        else if (int1 > 0) {
            this.batchesValid = true;
        }
        // Headers are read only when a sort index was saved and the record still has data, so a
        // shorter record leaves the headers as they were.
        if (boolean2 && tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.batchHeaders.clear();
            final int int8 = tslvInputRecordArchive.readByte();
            if (this.batchHeaders instanceof ArrayList) {
                ((ArrayList)this.batchHeaders).ensureCapacity((int)Math.min((long)int8, tslvInputRecordArchive.getRemainingRecordLength()));
            }
            for (int k = 0; k < int8; ++k) {
                final BatchHeader batchHeader = new BatchHeader();
                batchHeader.load(tslvInputRecordArchive);
                this.batchHeaders.add(batchHeader);
            }
        }
        // The filter stream descriptor is present only after a saved filter, in the same field
        // order as the sort descriptor.
        if (boolean1 && tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            final int int9 = tslvInputRecordArchive.loadInt32();
            final int int10 = tslvInputRecordArchive.loadInt32();
            final int int11 = tslvInputRecordArchive.loadInt32();
            final int int12 = tslvInputRecordArchive.readByte();
            reportDocument.markStreamIndexUsed(int9);
            this.recordFilterStream.setKind(int9);
            this.recordFilterStream.setOffset(int10);
            this.recordFilterStream.addLength(int11);
            this.recordFilterStream.setVersion(int12);
            this.recordFilterStream.setName("DataViewRecordFilter");
        }
        tslvInputRecordArchive.endRecord();
        // An accepted sort stream gets a held holder and an empty store, with the saved dirty flag
        // restored. A stream whose version is over the limit is detached and its headers dropped,
        // so no sort index is loaded.
        if (boolean2 && this.sortIndexStream.getKind() != 0) {
            if (this.sortIndexStream.getVersion() <= DataView.maxInlineSize) {
                reportDocument.getPmtFileManager().acquireHolder(this.sortIndexStream, reportDocument.getStorage());
                this.sortIndex = new DataViewSortIndexStore(this.savedData.getEncryptionInfo(), this.tempFileManager);
                if (boolean3) {
                    this.sortIndex.markDirty();
                }
                this.batchesBuilt = false;
            }
            else {
                this.sortIndexStream.setKind(0);
                this.batchHeaders.clear();
            }
        }
        // A filter whose stream version is over the limit is discarded entirely, leaving every
        // record visible.
        if (this.recordFilter != null && this.recordFilterStream.getKind() != 0) {
            if (this.recordFilterStream.getVersion() <= DataView.maxInlineSize) {
                reportDocument.getPmtFileManager().acquireHolder(this.recordFilterStream, reportDocument.getStorage());
                this.batchesBuilt = false;
            }
            else {
                this.recordFilterStream.setKind(0);
                this.recordFilter = null;
            }
        }
        // Each cursor is given the restored filter, or null when there is none.
        final Iterator<RecordCursor> iterator = this.batches.iterator();
        while (iterator.hasNext()) {
            iterator.next().setFilter(this.recordFilter);
        }
        // Loads the stream bodies attached above; with both kinds at 0 it only compares counts.
        this.buildBatches(reportDocument.getStorage());
    }
    
    /**
     * Flushes the record streams and releases both view streams. When the document is not closing
     * their kinds drop to 0, so a following writeArchive writes the filter afresh rather than
     * copying it.
     */
    public void prepareForSave(final ReportDocument reportDocument) {
        this.savedData.flushStreams(reportDocument);
        this.releaseStream(this.sortIndexStream, reportDocument);
        this.releaseStream(this.recordFilterStream, reportDocument);
    }
    
    /**
     * A kind of 0 means no holder is held. The kind is kept while the document closes and cleared
     * otherwise; the manager can be absent.
     */
    private void releaseStream(final PmtStreamInfo pmtStreamInfo, final ReportDocument reportDocument) {
        if (pmtStreamInfo.getKind() == 0) {
            return;
        }
        final boolean b = !reportDocument.documentIsClosing();
        final PmtFileManager pmtFileManager = reportDocument.getPmtFileManager();
        if (pmtFileManager != null) {
            pmtFileManager.releaseHolder(pmtStreamInfo, reportDocument.getStorage());
        }
        if (b) {
            pmtStreamInfo.setKind(0);
        }
    }
    
    /**
     * Runs once per load. It fills the sort index from its stream and headers, reads the filter
     * with the same options saveFilterStream used, and then finishes the filter.
     */
    void buildBatches(final DirectoryEntry directoryEntry) throws SaveLoadException, ArchiveException {
        if (this.batchesBuilt) {
            CrystalAssert.assertTrue(false, "Batches have already been built.");
            return;
        }
        this.batchesBuilt = true;
        if (this.sortIndex != null && this.sortIndexStream.getKind() != 0) {
            final String name = this.sortIndexStream.toKey();
            for (int i = 0; i < this.batchHeaders.size(); ++i) {
                final BatchHeader batchHeader = (BatchHeader) this.batchHeaders.get(i);
            }
            this.sortIndex.load(name, directoryEntry, this.batchHeaders);
        }
        if (this.recordFilter != null && this.recordFilterStream.getKind() != 0) {
            final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
            streamOptions.compressed = true;
            streamOptions.encryption.useIntegrity = true;
            streamOptions.encryption.keySize = Rijndael.DEFAULT_KEY_SIZE;
            streamOptions.encryption.key = Rijndael.DEFAULT_KEY;
            LEDataInputStream openStream = null;
            try {
                openStream = StreamBuilder.openLittleEndianStream(directoryEntry, this.recordFilterStream.toKey(), this.recordFilterStream.getOffset(), streamOptions);
                this.recordFilter.read(openStream);
                this.finishRecordFilter();
            }
            catch (IOException cause) {
                throw new SaveLoadException(SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", cause);
            }
            finally {
                try {
                    if (openStream != null) {
                        openStream.close();
                    }
                }
                catch (IOException cause2) {
                    throw new SaveLoadException(cause2);
                }
            }
        }
        // A sort index that does not cover exactly the visible records is dropped: 90 entries
        // against 100 visible records resets it, and reads fall back to the cursor or stored
        // order.
        if (this.sortIndex != null && this.sortIndex.getRecordCount() != this.getRecordCount()) {
            this.resetSortIndex();
        }
    }
    
    /**
     * Picks the mapping by view state. Without a sort index, b=false returns n as is and b=true
     * applies only the filter. A lone unfiltered cursor uses its permutation. Otherwise the sort
     * index gives a batch position added to that cursor's start: batch 1 record 3 with start 100
     * gives 103.
     */
    private int toStoredRecordNumber(final int n, final boolean b) throws SavedDataException {
        int n2;
        if (this.hasNoSortIndex()) {
            if (!b) {
                return n;
            }
            n2 = this.toPhysicalRecordNumber(n);
        }
        else if (this.batches.size() == 1 && this.recordFilter == null) {
            n2 = ((RecordCursor) this.batches.get(0)).mapIndex(n);
        }
        else {
            // The bound is the physical count, or the filtered count when a filter exists and b is
            // true; the sort index must also hold at least n + 1 entries.
            int n3 = this.savedData.getRecordCount();
            if (this.recordFilter != null && b) {
                n3 = this.recordFilter.getFilteredCount();
            }
            if (n >= n3) {
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber", new Integer(n));
            }
            if (this.sortIndex == null) {
                throw new SavedDataException(SavedDataResources.getFactory(), "SortIndexNotReady");
            }
            if (n >= this.sortIndex.getRecordCount()) {
                throw new SavedDataException(SavedDataResources.getFactory(), "SortIndexNotReady");
            }
            final RecordPosition recordPosition = this.sortIndex.getPosition(n);
            n2 = ((RecordCursor) this.batches.get(recordPosition.batchIndex)).getStartIndex() + recordPosition.recordIndex;
        }
        return n2;
    }
    
    /**
     * Builds an empty sort store, rewinds each cursor to its first record and inserts it into
     * sortedBatches by its current record; any insertion failure aborts the sort.
     */
    private void sortBatches() throws SavedDataException {
        this.sortIndex = new DataViewSortIndexStore(this.savedData.getEncryptionInfo(), this.tempFileManager);
        this.sortedBatches.clear();
        for (int i = 0; i < this.batches.size(); ++i) {
            final RecordCursor batch2 = (RecordCursor) this.batches.get(i);
            batch2.reset();
            batch2.advance();
            if (!this.insertBatchSorted(this.sortedBatches, batch2)) {
                throw new SavedDataException(SavedDataResources.getFactory(), "ErrorSortingBatches");
            }
        }
    }
    
    /**
     * Needs a finished filter. Per-batch filtered counts 3, 0 and 5 give [0, 3, 3, 8], the last
     * entry being the total.
     */
    private int[] getBatchStarts() {
        assert this.recordFilter.isComplete();
        if (this.batchStarts == null) {
            final int size = this.batches.size();
            this.batchStarts = new int[size + 1];
            int n = 0;
            for (int i = 0; i < size; ++i) {
                this.batchStarts[i] = n;
                n += this.recordFilter.getEndIndex(i);
            }
            this.batchStarts[size] = n;
        }
        return this.batchStarts;
    }
    
    /**
     * The binary search finds the batch whose start is at most n. With starts [0, 3, 3, 8] and n =
     * 4 it misses with insertion point 3, and -(-4) - 2 gives batch 2. An exact hit on a repeated
     * start is moved forward by the loop below.
     */
    private int findBatchIndex(final int n) {
        assert n >= 0;
        final int[] batchStarts = this.getBatchStarts();
        final int binarySearch = Arrays.binarySearch(batchStarts, n);
        int n2 = (binarySearch >= 0) ? binarySearch : (-binarySearch - 2);
        // skip batches that share the same start, i.e. contain no filtered records
        for (int n3 = batchStarts.length - 1; n2 < n3 && batchStarts[n2] == batchStarts[n2 + 1]; ++n2) {}
        return n2;
    }
    
    /**
     * Splits a filtered position into a batch and a position among that batch's visible records,
     * lets the filter turn that into a physical offset and adds the cursor's start.
     */
    int toPhysicalRecordNumber(final int n) throws SavedDataException {
        assert n >= 0;
        if (this.recordFilter == null) {
            return n;
        }
        assert this.recordFilter.isComplete();
        final int batchIndex = this.findBatchIndex(n);
        assert batchIndex < this.batches.size();
        final RecordCursor batch2 = (RecordCursor) this.batches.get(batchIndex);
        // Reads the field directly, which findBatchIndex has just filled through getBatchStarts;
        // that call must come first.
        final int n2 = n - this.batchStarts[batchIndex];
        return batch2.getStartIndex() + this.recordFilter.toPhysicalOffset(batchIndex, n2);
    }
    
    /**
     * Like toPhysicalRecordNumber, but counts each cursor's visible records through computeIndex
     * and adds up physical record counts. With visible counts 2 and 4, 10 records each and n = 3,
     * it picks batch 1 at position 1, giving 10 plus the filter's offset; n past all visible
     * records throws.
     */
    private int mapFilteredRecord(final int n) throws SavedDataException {
        if (this.recordFilter == null) {
            return n;
        }
        int n2 = 0;
        int n3 = n;
        int n4 = 0;
        final int size = this.batches.size();
        if (size == 0) {
            return n;
        }
        int i;
        for (i = 0; i < size; ++i) {
            final RecordCursor batch2 = (RecordCursor) this.batches.get(i);
            if (n2 + batch2.computeIndex() > n) {
                n3 -= n2;
                break;
            }
            n2 += batch2.computeIndex();
            n4 += batch2.getRecordCount();
        }
        if (i >= size) {
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordNumber", new Integer(n));
        }
        return n4 + this.recordFilter.toPhysicalOffset(i, n3);
    }
    
    /**
     * Drops the sort index and everything tied to it and detaches the filter from the cursors,
     * while the view keeps its own filter. The kind of 0 means the next archive records no sort
     * stream.
     */
    void resetSortIndex() {
        this.sortIndex = null;
        for (int size = this.batches.size(), i = 0; i < size; ++i) {
            ((RecordCursor) this.batches.get(i)).setFilter(null);
        }
        this.batchHeaders.clear();
        this.sortedBatches.clear();
        this.sortIndexStream.setKind(0);
    }
    
    /**
     * True when savedData is missing, or when its order is ascending and neither a sort index nor
     * a lone permuted cursor supplies the order.
     */
    public boolean hasNoSortIndex() {
        return (this.savedData == null || this.savedData.isAscending()) && (this.savedData == null || !this.isSortOrSingleBatch());
    }
    
    boolean isSortOrSingleBatch() {
        boolean b = false;
        if (this.sortIndex != null) {
            b = true;
        }
        else if (this.batches.size() == 1 && this.recordFilter == null) {
            b = ((RecordCursor) this.batches.get(0)).hasPermutation();
        }
        return b;
    }
    
    /**
     * A null batch means the head of the list moved on: it is dropped when exhausted, kept when it
     * is alone, and otherwise taken out and inserted again. Exhausted cursors are never inserted.
     * The search finds the first element that compares greater, so equal records keep arrival
     * order: [a, c, e] with d visits c, then e, and inserts at index 2.
     */
    private boolean insertBatchSorted(final List list, RecordCursor batch2) throws SavedDataException {
        CrystalAssert.assertTrue(this.recordSortInfo != null, "The record sort info is null.");
        if (batch2 == null) {
            batch2 = (RecordCursor) list.get(0);
            if (batch2.computeIndex() == 0) {
                list.remove(0);
                return true;
            }
            if (list.size() == 1) {
                return true;
            }
            list.remove(0);
        }
        if (batch2.computeIndex() == 0) {
            return true;
        }
        if (list.size() == 0) {
            return list.add(batch2);
        }
        final int size = list.size();
        final RecordCursor batch3 = (RecordCursor) list.get(size - 1);
        // Appending and prepending are checked before the binary search, so cursors arriving in
        // order need only one or two comparisons.
        if (this.savedData.compareRecords(batch3, batch2) <= 0) {
            return list.add(batch2);
        }
        final RecordCursor batch4 = (RecordCursor) list.get(0);
        if (this.savedData.compareRecords(batch4, batch2) >= 0) {
            list.add(0, batch2);
            return true;
        }
        int n = 0;
        int n2 = size;
        int n3 = (n + n2) / 2;
        while (n < n2) {
            CrystalAssert.assertTrue(n3 < list.size(), "The pivot is not < the batch size.");
            final RecordCursor batch5 = (RecordCursor) list.get(n3);
            if (this.savedData.compareRecords(batch2, batch5) < 0) {
                n2 = n3;
            }
            else {
                n = n3 + 1;
            }
            n3 = (n + n2) / 2;
        }
        list.add(n3, batch2);
        return true;
    }
    
    /**
     * With no sort index needed this is true; otherwise the store must exist and its count must
     * equal the physical record count.
     */
    public boolean isSortIndexValid() {
        if (this.hasNoSortIndex()) {
            return true;
        }
        if (this.sortIndex == null) {
            return false;
        }
        final int lastRecord = this.sortIndex.getRecordCount2();
        return lastRecord == this.getPhysicalRecordCount();
    }
    
    public void configureSaving(final boolean lazyLoading, final boolean sharedDataStreams) {
        this.savedData.setFlags(lazyLoading, sharedDataStreams);
    }
    
    /**
     * The display mode flags the controller passes on; kept for the view, nothing reads them yet.
     */
    public void setDisplayMode(final int modeFlags) {
        this.displayMode = modeFlags;
    }
    
    private int displayMode;
    
    /**
     * Either store may be absent; each one that exists finishes its batches.
     */
    public void releaseResources() {
        if (this.savedData != null) {
            this.savedData.finishBatches();
        }
        if (this.sortIndex != null) {
            this.sortIndex.finishBatches();
        }
    }
    
    /**
     * True once buildBatches has run or whenever a store is attached.
     */
    public boolean isBuildPending() {
        return this.batchesBuilt || this.getSavedData() != null;
    }
    
    /**
     * Requires a filter to exist; callers create one first.
     */
    public void finishRecordFilter() {
        this.recordFilter.finish();
    }
    
    /**
     * Maps a view position to a stored record number with the filter applied, as fetchValues does.
     */
    public int getPhysicalRecordNumber(final int n) throws SavedDataException {
        return this.toStoredRecordNumber(n, true);
    }
    
    /**
     * A sort provider is used only when there are several batches or a filter is wanted; a single
     * unfiltered batch keeps the permutation initBatches gave its cursor. Only without a sort
     * provider is the filter provider walked record by record.
     */
    public void buildFromProvider(final IRecordProvider recordProvider) throws SavedDataException {
        final IRecordProvider.ISortIndexProvider sortIndexProvider = recordProvider.getSortIndexProvider();
        final IRecordProvider.IDataFilterProvider dataFilterProvider = recordProvider.getDataFilterProvider();
        final boolean b = dataFilterProvider != null;
        if (sortIndexProvider != null) {
            if (this.batches.size() > 1 || b) {
                this.buildSortIndex(sortIndexProvider, b);
            }
        }
        else if (b) {
            this.buildFilter(dataFilterProvider);
        }
    }
    
    /**
     * Each provider entry is a physical record number; its batch position is appended to the sort
     * index. With a filter, the visible records are exactly those the provider lists, and the
     * filter provider itself is not read.
     */
    private void buildSortIndex(final IRecordProvider.ISortIndexProvider sortIndexProvider, final boolean b) throws SavedDataException {
        assert this.sortIndex == null;
        this.sortIndex = new DataViewSortIndexStore(this.savedData.getEncryptionInfo(), this.tempFileManager);
        if (b) {
            assert this.recordFilter == null;
            this.createRecordFilter();
        }
        if (DataView.savingLogger.isInfoEnabled()) {
            DataView.savingLogger.info((Object)("Building Sort Index, Build Filter: " + b + ", nRecords: " + sortIndexProvider.getIndexCount()));
        }
        for (int count = sortIndexProvider.getIndexCount(), i = 0; i < count; ++i) {
            final int physicalRecordNumber = sortIndexProvider.getIndex(i);
            final RecordPosition recordPosition = this.savedData.getRecordPosition(physicalRecordNumber);
            this.sortIndex.writeDword(recordPosition.batchIndex, recordPosition.recordIndex);
            if (b) {
                this.recordFilter.includeRecord(recordPosition.batchIndex, recordPosition.recordIndex);
            }
            if (DataView.savingLogger.isDebugEnabled()) {
                DataView.savingLogger.debug((Object)("Batch Physical Record Number: " + physicalRecordNumber + ", BatchNum: " + recordPosition.batchIndex + ", BatchRecNum: " + recordPosition.recordIndex));
            }
        }
        if (b) {
            this.finishRecordFilter();
        }
        // Marked dirty so writeArchive saves the index; the provider is rewound after all entries
        // are read.
        this.sortIndex.markDirty();
        sortIndexProvider.reset();
    }
    
    /**
     * Visits physical records in order from 0, one per isFiltered step, and includes those the
     * provider accepts. The total and accepted counts are logged, and the filter is finished at
     * the end.
     */
    private void buildFilter(final IRecordProvider.IDataFilterProvider dataFilterProvider) {
        assert this.sortIndex == null;
        assert this.recordFilter == null;
        this.createRecordFilter();
        if (DataView.savingLogger.isInfoEnabled()) {
            DataView.savingLogger.info((Object)"Start Building Filter");
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        while (dataFilterProvider.isFiltered()) {
            if (dataFilterProvider.isAccepted()) {
                final RecordPosition recordPosition = this.savedData.getRecordPosition(n3);
                this.recordFilter.includeRecord(recordPosition.batchIndex, recordPosition.recordIndex);
                if (DataView.savingLogger.isDebugEnabled()) {
                    DataView.savingLogger.debug((Object)("Batch Physical Record Number: " + n + ", Filtered Record Number: " + n2 + ", BatchNum: " + recordPosition.batchIndex + ", BatchRecNum: " + recordPosition.recordIndex));
                }
                ++n2;
            }
            ++n;
            ++n3;
        }
        if (DataView.savingLogger.isInfoEnabled()) {
            DataView.savingLogger.info((Object)("Finish Building Filter, nRecords: " + n + ", nRecordsInFilter: " + n2));
        }
        this.finishRecordFilter();
    }
    
    /**
     * Result of locateBatchRecord: a batch index and the record offset inside that batch.
     */
    public static class BatchRecordPair
    {
        public int batchIndex;
        public int recordIndex;
        
        public BatchRecordPair() {
            this.batchIndex = 0;
            this.recordIndex = 0;
        }
    }
}
