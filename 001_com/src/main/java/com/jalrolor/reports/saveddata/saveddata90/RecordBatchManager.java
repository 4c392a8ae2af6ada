package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Logger;

//////////////////////////////////////////////////////////////////////////////
// RecordBatchManager embodies the logic of managing the record batches.
// There are classes derived from this to deal with table batches and
// memo batches.
//////////////////////////////////////////////////////////////////////////////

abstract class RecordBatchManager {
   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90");
   
    // The collection of batches associated with this table.
    protected List batches = new ArrayList();

    // Information used to encrypt/decrypt the data in each batch.
    private EncryptionInfo encryptionInfo;

    // Whether the batches use long offsets.
    boolean longOffsets;

    // How large to make each batch.
    private int batchSize;

    // Whether records are found by the start record of each batch
    // instead of by the batch size.
    private boolean batched;

    // The size in bytes of each item (record) of this manager's batches; the batch headers keep it
    // as their item size.
    private int startNumber = 0;

    // The total number of records in this manager.
    private int recordCount = 0;

    // Storage location given at construction.
    private BatchType storage = null;

    // Storage location of spilled values.
    private BatchType spillStorage = null;

    // Temporary file manager used to open the storage files.
    protected TempFileManager tempFileManager = null;

    // Used to convert Strings to bytes.
    private LEStringEncoder stringEncoder = null;

    // The most recently accessed batch.
    private int cachedBatchIndex = -1;

    // Whether or not any of our batches are stored in a "compressed"
    // format.
    private boolean containsLongBatches = false;

    // Element infos of the batches.
    private SortedSet<Batch.BatchElementInfo> elementInfos;
    
    // Whether any of the element infos is variable.
    private boolean hasSpecialElement = false;
    
    // Record count and group start of each batch, or null.
    private List<IRecordProvider.BatchInfo> batchInfos = null;

    ///////////////////////////////////////////////////////////////////////////
    // RecordBatchManager constructor
    RecordBatchManager(BatchType storage, EncryptionInfo encryptionInfo, TempFileManager tempFileManager) {
        this.storage = storage;
        this.encryptionInfo = encryptionInfo;
        this.tempFileManager = tempFileManager;
    }

    ///////////////////////////////////////////////////////////////////////////
    // getBatchSize
    int getBatchSize() {
        return this.batchSize;
    }
    
    void setBatchInfos(List<IRecordProvider.BatchInfo> batchInfos)
    {
       this.batchInfos = batchInfos;
    }

    ///////////////////////////////////////////////////////////////////////////
    // setBatchLayout sets the size of the batch to use and whether
    // or not to record-number batches.
    void setBatchLayout(int batchSize, boolean batched) {
        this.batchSize = batchSize;
        this.batched = batched;
    }
    
    /**
     * Requires at least one batch with at least one record.
     */
    Record getLastRecord() throws SavedDataException {
        int currentBatchIndex = this.batches.size() - 1;
        return this.getRecordInBatch(currentBatchIndex, ((Batch) this.batches.get(currentBatchIndex)).getItemCount() - 1, null);
    }

    void writeLastField(FieldOffsetItem item, CrystalValue value) throws SavedDataException {
        int currentBatchIndex = this.batches.size() - 1;
        Batch batch = (Batch) this.batches.get(currentBatchIndex);
        batch.setItemValue(batch.getItemCount() - 1, item, value);
    }

    boolean getContainsLongBatches() {
        return this.containsLongBatches;
    }

    void setContainsLongBatches(boolean containsLongBatches) {
        this.containsLongBatches = containsLongBatches;
    }

    ///////////////////////////////////////////////////////////////////////////
    // getRecord returns the record with the given record number.
    Record getRecord(int recordNumber, Record into) throws SavedDataException {
        // A SavedFieldRecord already holding this record number is returned without reading.
        if (into instanceof SavedFieldRecord && ((SavedFieldRecord) into).getRecordIndex() == recordNumber) {
            return into;
        }
        // In batched mode each batch's getTotalSize is its first record number. Otherwise batches
        // are fixed size: with batch size 100, record 250 is item 50 of batch 2.
        if (this.batched) {
            int batchIndex = this.findBatchIndex(recordNumber);
            return this.getRecordInBatch(batchIndex, recordNumber - ((Batch) this.batches.get(batchIndex)).getTotalSize(), into);
        }
        return this.getRecordInBatch(recordNumber / this.batchSize, recordNumber % this.batchSize, into);
    }
    
    /**
     * Same mapping as getRecord, returned as batch index and index within the batch.
     */
    public RecordPosition getRecordPosition(int recordNumber)
    {
       if (this.batched) {
           int batchIndex = this.findBatchIndex(recordNumber);
           Batch batch = (Batch) this.batches.get(batchIndex);
           return new RecordPosition(batchIndex,
               recordNumber - batch.getTotalSize());
       }
       return new RecordPosition(recordNumber / batchSize,
           recordNumber % batchSize);
    }

    ///////////////////////////////////////////////////////////////////////////
    // getRecordInBatch returns the given record in a particular batch.
    Record getRecordInBatch(int batchIndex, int recordNumber, Record into) throws SavedDataException {
        // Only the upper bound is checked here; a negative index is left to the list.
        if (batchIndex >= this.batches.size()) {
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidBatchNumber", new Integer(batchIndex));
        }
        return this.getRecordFromBatch((Batch) this.batches.get(batchIndex), recordNumber, into);
    }

    ///////////////////////////////////////////////////////////////////////////
    // getRecordFromBatch loads the given record from the given batch.

    private Record getRecordFromBatch(Batch batch, int recordNumber, Record into) throws SavedDataException {
        return batch.getRecord(recordNumber, into);
    }

    ///////////////////////////////////////////////////////////////////////////
    // getBatchCount returns the number of batches.
    int getBatchCount() {
        return this.batches.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // getStartNumber returns the size in bytes of each item of this manager's
    // batches.
    int getStartNumber() {
        return this.startNumber;
    }

    ///////////////////////////////////////////////////////////////////////////
    // setStartNumber sets the size in bytes of each item of this manager's
    // batches.
    void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    ///////////////////////////////////////////////////////////////////////////
    // getRecordCount returns the number of records added to this
    // RecordBatchManager.
    int getRecordCount() {
        return this.recordCount;
    }

    ///////////////////////////////////////////////////////////////////////////
    // getStorage returns the storage location given at construction.
    BatchType getStorage() {
        return this.storage;
    }

    ///////////////////////////////////////////////////////////////////////////
    // getBatchRecordCount returns the number of records in the given
    // batch.
    int getBatchRecordCount(int batchIndex) {
        return ((Batch) this.batches.get(batchIndex)).getItemCount();
    }

    ///////////////////////////////////////////////////////////////////////////
    // isLongOffsets returns whether the batches use long offsets.
    boolean isLongOffsets() {
        return this.longOffsets;
    }

    ///////////////////////////////////////////////////////////////////////////
    // setLongOffsets sets whether the batches use long offsets.
    void setLongOffsets(boolean longOffsets) {
        this.longOffsets = longOffsets;
    }

    byte[] getEncryptionKey() {
        return this.encryptionInfo.key;
    }

    BufferedRandomAccessFile openFile(BatchType location) throws IOException {
        return this.tempFileManager.getStream(location.getTempFileType());
    }

    BatchType getSpillStorage() {
        return this.spillStorage;
    }

    void setSpillStorage(BatchType spillStorage) {
        this.spillStorage = spillStorage;
    }

    ///////////////////////////////////////////////////////////////////////////
    // isLastBatchFull returns whether the last batch is full.

    private boolean isLastBatchFull() {
        // With no batches, report full so that the first addRecord starts a batch.
        if (this.batches.size() == 0) {
            return true;
        }
        int batchIndex = this.batches.size() - 1;
        Batch batch = (Batch) this.batches.get(batchIndex);
        int itemCount = batch.getItemCount();
        // When per-batch record counts were supplied, they set each batch's capacity instead of
        // batchSize.
        if (this.batchInfos != null) {
            return itemCount == this.batchInfos.get(batchIndex).count;
        }
        return batch.getItemCount() == this.batchSize;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Close the last batch.
    void closeLastBatch() {
        int lastIndex = this.batches.size() - 1;
        if (lastIndex >= 0) {
            Batch lastBatch = (Batch) this.batches.get(lastIndex);
            // The buffer must exist before the batch is compacted and any oversized values are
            // spilled.
            lastBatch.ensureBuffer();
            lastBatch.compact();
            lastBatch.spillIfNeeded();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // addRecord adds one record to this batch manger at the end.
    // When the last batch is full it is closed and a new batch is started.
    void addRecord() {
        if (this.isLastBatchFull()) {
            this.closeLastBatch();
            // Start a new batch.
            this.startBatch();
        }
        // Put the new record into the batch.
        int batchIndex = this.batches.size() - 1;
        Batch batch = (Batch) this.batches.get(batchIndex);
        // The row count is raised from the current item count; no field values are written here.
        batch.getHeader().setRowCount(batch.getItemCount() + 1);
        ++this.recordCount;
    }

    void setBatchRecords(int batchIndex, int itemCount) throws SavedDataException {
        Batch batch = (Batch) this.batches.get(batchIndex);
        batch.removeItem(itemCount);
    }

    ///////////////////////////////////////////////////////////////////////////
    // startBatch adds a new batch to the batch manager.
    void startBatch() {
        BatchHeader header = new BatchHeader();
        header.setGroupStart(this.startNumber);
        if (this.batchInfos != null) {
           int size = this.batches.size();
           // batchInfos must hold an entry for every batch that will be started, indexed by batch
           // position.
           IRecordProvider.BatchInfo batchInfo = this.batchInfos.get(size);
           header.setPendingIndex(batchInfo.start);
        }
        Batch batch = this.createBatch(this.batches.size(), null, null, header);
        this.batches.add(batch);
    }

    abstract Batch createBatch(int itemCount, String batchFileName, DirectoryEntry tempFileSource, BatchHeader batchHeader);

    ///////////////////////////////////////////////////////////////////////////
    // load loads all the batches given the specified information.

    void load(String batchFileName, DirectoryEntry tempFileSource, List headers) {
        this.batches.clear();
        int numHeaders = headers.size();
        for (int i = 0; i < numHeaders; ++i) {
            BatchHeader header = (BatchHeader) headers.get(i);
            Batch batch = this.createBatch(i, batchFileName, tempFileSource, header);
            this.batches.add(batch);
            this.recordCount += header.getRowCount();
            if (header.isCompressed()) {
                this.containsLongBatches = true;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // saveBatches writes the batches into the specified file, adds their
    // BatchHeader objects to the given list and returns the total length
    // written.
    int saveBatches(PmtFileHolder file, List headers) throws IOException, SavedDataException {
        // One temporary file and one 4096-byte buffer are shared by all batches during the save.
        TemporaryFile tempFile = new TemporaryFile("JRC", ".tmp");
        int batchIO = 4096;
        byte[] io = new byte[batchIO];
        int batchSize = 0;
        int numBatches = this.batches.size();
        try {
            for (int i = 0; i < numBatches; ++i) {
                Batch batch = (Batch) this.batches.get(i);
                // Each batch's offset is the file length before it is written. It is stored as an int,
                // so offsets beyond the int range do not fit.
                long offset = file.getFile().length();
                int length = batch.saveTo(file, tempFile, io);
                BatchHeader header = batch.getHeader();
                header.setTotalBytes((int) offset);
                header.setHeaderFlags(length);
                batchSize += length;
                headers.add(header);
            }
        } finally {
            tempFile.closeAndDelete();
        }
        return batchSize;
    }

    int saveLongBatches(PmtFileHolder file) throws IOException, SavedDataException {
        // Nothing is written, and 0 is returned, unless some batch has spilled values.
        if (!this.getContainsLongBatches()) {
            return 0;
        }
        BufferedRandomAccessFile spillFile = this.openFile(this.getSpillStorage());
        int batchSize = 0;
        int numBatches = this.batches.size();
        for (int i = 0; i < numBatches; ++i) {
            OffsetTable batch = (OffsetTable) this.batches.get(i);
            long offset = file.getFile().length();
            // Every batch is cast to OffsetTable, so this path requires all batches to be offset
            // tables.
            int length = batch.writeSpilled(file, spillFile, batch.getStreamKey(), batch.buildIv());
            BatchHeader header = batch.getHeader();
            header.setPostCount((int) offset);
            header.setPreCount(length);
            batchSize += length;
        }
        return batchSize;
    }

    void setBatchFile(String batchFileName, DirectoryEntry tempFileSource) {
        int batchCount = this.batches.size();
        for (int i = 0; i < batchCount; ++i) {
            Batch batch = (Batch) this.batches.get(i);
            batch.setFileName(batchFileName);
            batch.setStorage(tempFileSource);
        }
    }

    int getBatchSizeAt(int index) {
        return ((Batch) this.batches.get(index)).getItemCount();
    }

    LEStringEncoder getStringEncoder() {
        // Created on first use and then reused.
        if (this.stringEncoder == null) {
            this.stringEncoder = new LEStringEncoder();
        }
        return this.stringEncoder;
    }

    private int findBatchIndex(int recordNumber) {
        // Fixed-size batches need only division.
        if (!this.batched) {
            return recordNumber / this.batchSize;
        }
        // Try the batch found last time first, since consecutive lookups often land in the same
        // batch.
        if (this.cachedBatchIndex != -1 && this.cachedBatchIndex < this.batches.size()) {
            Batch cachedBatch = (Batch) this.batches.get(this.cachedBatchIndex);
            int startNumber = cachedBatch.getTotalSize();
            int endNumber = startNumber + cachedBatch.getItemCount() - 1;
            if (recordNumber >= startNumber && recordNumber <= endNumber) {
                return this.cachedBatchIndex;
            }
        }
        // Binary search over batches kept in ascending start order with no gaps; maxIndex is
        // exclusive.
        int minIndex = 0;
        int maxIndex = this.batches.size();
        int curIndex = (minIndex + maxIndex) / 2;
        while (minIndex < maxIndex) {
            Batch curBatch = (Batch) this.batches.get(curIndex);
            int startNumber = curBatch.getTotalSize();
            int endNumber = startNumber + curBatch.getItemCount() - 1;
            if (recordNumber >= startNumber && recordNumber <= endNumber) {
                this.cachedBatchIndex = curIndex;
                return curIndex;
            }
            if (recordNumber < startNumber) {
                maxIndex = curIndex;
            } else {
                minIndex = curIndex + 1;
            }
            curIndex = (minIndex + maxIndex) / 2;
        }
        // Reached when no batch covers the record number, including any number past the last
        // record.
        throw new IllegalArgumentException("InvalidRecordNumber");
    }

    /**
     * Inverse of getRecordPosition: with batch size 100, batch 2 item 50 gives record 250.
     */
    int getRecordNumber(int batchIndex, int recIndex) {
        if (!this.batched) {
            return batchIndex * this.getBatchSize() + recIndex;
        }
        return ((Batch) this.batches.get(batchIndex)).getTotalSize() + recIndex;
    }

    void finishBatches() {
        int numBatches = this.batches.size();
        for (int i = 0; i < numBatches; ++i) {
            Batch batch = (Batch) this.batches.get(i);
            batch.release();
        }
    }
    
    void setElementInfos(SortedSet<Batch.BatchElementInfo> elementInfos)
    {
       this.elementInfos = elementInfos;
       // Recomputed on every call. A null set, or one with no variable element, leaves the flag
       // false.
       this.hasSpecialElement = false;
       if (this.elementInfos != null)
       {
          for (Batch.BatchElementInfo bestElementInfo : this.elementInfos)
          {
             if (bestElementInfo.isVariable())
             {
                this.hasSpecialElement = true;
                break;
             }
          }
       }
    }
    
    SortedSet<Batch.BatchElementInfo> getElementInfos()
    {
       return this.elementInfos;
    }
    
    boolean getHasSpecialElement()
    {
       return this.hasSpecialElement;
    }
}
