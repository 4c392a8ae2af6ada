package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.Rijndael;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class for implementing batched record stores.
 */
abstract class BatchedRecordStore
{
  /* The record buffer is used to read a record.
   */
  private final byte[] recordBuffer;
  
  /**
   * Indicates whether the batches have variable sizes.
   */
  private boolean variableSized;
  /**
   * The byte size of one record.
   */
  private int itemSize = 0;
  /**
   * Number of records in a batch when the batches have a fixed size.
   */
  private int batchSize;
  boolean hasTrailingBatch;
  /* The data portion starting position.
   */
  private int dataOffset = 0;
  
  /**
   * The number of records in the store.
   */
  private int recordCount = 0;
  // The primary location where the storage resides.
  private BatchType primaryLocation = null;
  // The secondary location to storage.
  private BatchType secondaryLocation = null;
  /*
   * Record file information.
   */
  private final BDPPmtFileHolder.BDPPmtFileType fileType;
  private BDPPmtFileHolder fileHolder;
  private BDPPmtStreamInfo streamInfo;

  protected List<Batch> batches = new ArrayList<Batch>();
  protected TempFileManager2 tempFileManager;

  /**
   * Index of last batch in which a record was found.
   */
  private int lastBatchIndex = -1;

  private boolean hasFullBatch = false;

  private boolean keepOpen;

  private boolean sequentialRecordNumbers = true;

  private boolean anyBatchClosed = false;

  /** The progress DataView passes on (updateWorkerProgress). Nothing reads it yet: the store's own
   *  steps take their progress as an argument. */
  private WorkerProgress workerProgress;

  BatchedRecordStore(BatchType theLocation, byte[] theRecordBuffer, 
          TempFileManager2 tm, BDPPmtFileHolder.BDPPmtFileType theFileType)
  {
    // The temp file is kept open by default.
    keepOpen = true;
    this.primaryLocation = theLocation;
    this.recordBuffer = theRecordBuffer;
    this.tempFileManager = tm;
    this.fileType = theFileType;
  }


  void setVariableSized(boolean theVariableSized)
  {
    this.variableSized = theVariableSized;
  }

  boolean isVariableSized()
  {
    return this.variableSized;
  }

  BDPPmtFileHolder getFileHolder()
  {
    return fileHolder;
  }

  void setFileHolder(BDPPmtFileHolder theFileHolder)
  {
    fileHolder = theFileHolder;
  }

  int getBatchSize()
  {
    return batchSize;
  }


  void setBatchSize(int theBatchSize)
  {
    batchSize = theBatchSize;
  }

  /**
   * To be called after the item has been added to the record store.
   * Sets the value on the last record of the last batch.
   */
  void setLastRecordValue(FieldOffsetItem d, CrystalValue field)
          throws SavedDataException
  {
    // Requires at least one batch holding at least one item.
    int batchIndex = batches.size() - 1;
    Batch batch = batches.get(batchIndex);
    int itemIndex = batch.getItemCount() - 1;
    batch.setItemValue(itemIndex, d, field);
  }


  boolean hasFullBatch()
  {
    return this.hasFullBatch;
  }

  void setHasFullBatch(boolean b)
  {
    this.hasFullBatch = b;
  }



  /**
   * @param recordNumberPa the record number
   * @return the batch and the position inside the batch of the record.
   */
  public RecordPosition getRecordPosition(int recordNumberPa)
  {
    if (variableSized)
    {
      int batchIndex = findBatchIndex(recordNumberPa);
      Batch bt = batches.get(batchIndex);
      return new RecordPosition(batchIndex, recordNumberPa - bt.getFirstRecordNumber());
    }
    // Do it the fast way.
    return new RecordPosition(recordNumberPa / batchSize,
            recordNumberPa % batchSize);
  }

  /**
   * @param recordNumber the record number
   * @param records the record to read into
   */
  Record readRecord(int recordNumber, Record records) throws SavedDataException
  {
    if (variableSized)
    {
      int batchIndex = findBatchIndex(recordNumber);
      return readRecordFromBatch(batchIndex, recordNumber -
              batches.get(batchIndex).getFirstRecordNumber(), records);
    }
    // Do it the fast way.
    return readRecordFromBatch(recordNumber / batchSize,
            recordNumber % batchSize, records);
  }

  Record readRecordFromBatch(int batchIndex, int record,
          Record records) throws SavedDataException
  {
    // Only the upper bound of the batch index is checked here.
    if (batchIndex >= batches.size())
    {
      throw new SavedDataException("JRC00002035", "",
              SavedDataResources.getFactory(),
              "InvalidBatchNumber", new Integer(batchIndex));
    }
    final Batch batch = batches.get(batchIndex);
    return readFromBatch(batch, record, records);
  }

  private Record readFromBatch(Batch batch, final int record,
          Record records) throws SavedDataException
  {
    return batch.getItem(record, records);
  }

  int getBatchCount()
  {
    return batches.size();// return # of batches.
  }

  int getDataOffset()
  {
    return this.dataOffset;
  }

  void setDataOffset(int dataOffset_)
  {
    dataOffset = dataOffset_;
  }

  int getRecordCount()
  {
    return recordCount;
  }

  BatchType getPrimaryLocation()
  {
    return primaryLocation;
  }

  boolean hasTrailingBatch()
  {
    return hasTrailingBatch;
  }

  void setTrailingBatch(boolean b)
  {
    this.hasTrailingBatch = b;
  }

  byte[] getRecordBuffer()
  {
    return recordBuffer;
  }

  /**
   * Returns the offset at which the primary temp storage is opened.
   */
  abstract int getStorageOffset();


  RandomAccessStorage openStorage(BatchType locationPa) throws IOException
  {
    // Only the main location is opened at the subclass's storage offset. Others open at the start.
    if (locationPa == this.primaryLocation)
    {
      return this.tempFileManager.openStorageAt(locationPa.getTempFileType(),
              this.getStorageOffset());
    }
    return this.tempFileManager.openStorage(locationPa.getTempFileType());
  }

  BatchType getSecondaryLocation()
  {
    return secondaryLocation;
  }

  void setSecondaryLocation(BatchType location_)
  {
    secondaryLocation = location_;
  }

  /**
   * @return true if there is no batch or if the last batch is full.
   */
  boolean isLastBatchFull()
  {
    if (batches.size() == 0)
    {
      return true;
    }
    Batch bt = batches.get(batches.size() - 1);
    // Compares against the fixed batch size.
    return bt.getItemCount() == batchSize;
  }

  void spillLastBatch()
  {
    int batchIndex = batches.size() - 1; // The last batch.
    if (batchIndex >= 0)
    {
      batches.get(batchIndex).spill();
    }
  }

  /**
   * This function appends a record, starting a new batch when the last batch
   * is full.
   */
  void addRecord()
  {
    appendRecord(false);
  }

  /**
   * This function appends a record. A new batch is started when the
   * last batch is full or when forceNewBatch is set.
   */
  protected void appendRecord(boolean forceNewBatch)
  {
    // The previous last batch is spilled before a new one starts, so at most the last batch is
    // still being filled.
    if (forceNewBatch || isLastBatchFull())
    {
      spillLastBatch();
      // Runs before recordCount is incremented, so the new batch's start index is the number of
      // records before it.
      addBatch(); // Create a new empty Batch.
    }
    int batchIndex = batches.size() - 1;
    Batch bt = batches.get(batchIndex);
    BatchDescriptor bt2 = bt.getHeader();
    bt2.setCount(bt.getItemCount() + 1);
    recordCount++;
  }


  void beginRecord(int batchIndex)
  {
    throw new UnsupportedOperationException();
  }

  void removeItemAt(int batchIndex, int itemIndex)
          throws SavedDataException
  {
    batches.get(batchIndex).removeItem(itemIndex);
  }

  /**
   * This function creates a new empty batch and appends it.
   */
  void addBatch()
  {
    BatchDescriptor bt2 = new BatchDescriptor();
    bt2.setDataOffset(dataOffset);
    bt2.setStartIndex(getRecordCount());
    Batch batch = createBatch(batches.size(), bt2);
    batches.add(batch);
  }

  abstract Batch createBatch(
          int batchIndex,
          BatchDescriptor batchDescriptor);

  abstract Batch createBatch(
          int batchIndex,
          BatchDescriptor batchDescriptor,
          SharedObject<OnDemandBatchInfo> oi);

  private void loadBatches(List<BatchHeader> headers,
          SharedObject<OnDemandBatchInfo> oi)
  {
    batches.clear();
    int len = headers.size();
    for (int i = 0; i < len; i++)
    {
      BatchDescriptor batchDescriptor = (BatchDescriptor) headers.get(i);
      Batch batch = createBatch(i, batchDescriptor, oi);
      batches.add(batch);
      // The record count accumulates the header counts, and any full header marks the store as
      // having a full batch.
      recordCount += batchDescriptor.getCount();
      if (batchDescriptor.isFull())
      {
        hasFullBatch = true;
      }
    }
  }

  void flush(WorkerProgress progress) throws SavedDataException
  {
    for (Batch batch : batches)
    {
      // Only batches still backed by on-demand info are materialized, with one progress step each.
      if (batch.onDemandInfo != null)
      {
        batch.materialize();
        progress.step();
      }
    }
  }

  private void loadBatches(List<BatchHeader> batchheader_)
  {
    loadBatches(batchheader_, null);
  }


  /**
   * Move the contents of the underlying file to a new file holder.
   */
  private void moveToFileHolder(BDPPmtFileHolder fileHolder_) throws IOException,
          SavedDataException
  {
    // The pump reads from the current holder while writing to the new one, so the two must differ.
    CrystalAssert.ASSERT(fileHolder_ != this.fileHolder);

    BDPPmtFileHolder newHolder = fileHolder_;

    // The position from where the writing of the batches begins.
    long insertPosition = newHolder.getStorage().getFilePointer();


    if (this.fileHolder != null)
    {
      long offset = this.streamInfo.getOffset();
      DataPump.pump(DataPump.createSource(this.fileHolder.openInputStream(offset)),
              DataPump.createSink(newHolder.getStorage()),
              this.streamInfo.getLength());
      // The distance by which the batch data has moved.
      long newLocation = insertPosition - offset;
      // Place the batches on the new location.
      for (Batch bt : batches)
      {
        BatchDescriptor batchDescriptor = bt.getHeader();
        long payLoad = batchDescriptor.getPayloadOffset();
        payLoad = payLoad + newLocation;
        batchDescriptor.setPayloadOffset(payLoad);
      }
      this.fileHolder = newHolder;
      this.streamInfo = new BDPPmtStreamInfo(RECORD_ID, insertPosition, 
              streamInfo.getLength());
    }
    else // Nothing written yet.
    {
      // Nothing is in a file yet, so each batch's spilled data is written in order and its offset
      // and length are recorded. The temp buffer is reused and reset after each batch.
      TempOutputStream temp = new TempOutputStream();
      try
      {
        for (Batch bt : batches)
        {
          long batchPayLoad = newHolder.getStorage().getFilePointer();
          int length = bt.writeTo(newHolder, temp);
          BatchDescriptor batchDescriptor = bt.getHeader();
          batchDescriptor.setPayloadOffset(batchPayLoad);
          batchDescriptor.setPayloadLength(length);
          temp.reset();
        }
      }
      finally
      {
        temp.close();
      }

      // The stream length is the number of bytes written since insertPosition.
      long len = newHolder.getStorage().getFilePointer() - insertPosition;
      this.fileHolder = newHolder;
      this.streamInfo = new BDPPmtStreamInfo(RECORD_ID, insertPosition, len);
    }

  }

  private static final int RECORD_ID = 0xc00;
  private static final int ARCHIVE_ID = 0xe16;
  /**
   * Save this record store to an archive.
   */
  public void save(BDPPmtFileManager pm, ITslvOutputRecordArchive archive_)
    throws IOException, SavedDataException,  SaveLoadException
  {
    BDPPmtFileHolder fileHolder_ = pm.getHolder(this.fileType);
    // Data moves first so streamInfo describes the target holder before it is stored.
    moveToFileHolder(fileHolder_);
    // Field order must match load: file type id, record id, offset, length, variableSized, batch
    // count, then the headers.
    archive_.startRecord(ARCHIVE_ID, RECORD_ID, 4);
    archive_.storeInt32(fileHolder_.getFileType().getId());
    archive_.storeInt32(this.streamInfo.getRecordId());
    archive_.storeInt64(this.streamInfo.getOffset());
    archive_.storeInt64(this.streamInfo.getLength());
    archive_.storeBoolean(this.variableSized);
    archive_.storeInt32(batches.size());
    for (Batch bt : batches)
    {
      bt.getHeader().save(archive_);
    }
    archive_.endRecord();
  }

  /**
   * Load this record store from an archive. The variable sized batches
   * optimization of the progress is set according to the loaded data.
   * 
   * @param pm the file manager to be used for accessing temp files.
   * @param archive_ the archive holding the data.
   * @param progress the progress object.
   * @throws SaveLoadException when something goes wrong with load/save
   */
  public void load(BDPPmtFileManager pm, ITslvInputRecordArchive archive_, WorkerProgress progress)
    throws SaveLoadException
  {
    // Only records whose version equals RECORD_ID are accepted.
    if (archive_.loadNextRecord(ARCHIVE_ID, RECORD_ID,
            ARCHIVE_ID).schemaVersion != RECORD_ID)
    {
      throw new SaveLoadException("JRC00003492", null,
              SavedDataResources.getFactory(),
              "InvalidSavedDataVersion");
    }
    int typeInt = archive_.loadInt32();
    this.fileHolder = pm.getHolder(
            BDPPmtFileHolder.BDPPmtFileType.valueOf(typeInt));
    // This slot holds the record id written by save.
    int groupIndex = archive_.loadInt32();
    long offset = archive_.loadInt64();
    long validLength = archive_.loadInt64();
    this.streamInfo = new BDPPmtStreamInfo(groupIndex, offset, validLength);
    
    // Read the batch info.
    this.variableSized = archive_.loadBoolean();
    if (this.variableSized)
    {
      progress.getOptimizationMonitor().recordHit(EngineOptimization.VARIABLE_SIZED_BATCHES);
    }
    else
    {
      progress.getOptimizationMonitor().recordMiss(EngineOptimization.VARIABLE_SIZED_BATCHES);
    }
    
    int batchesLength = archive_.loadInt32();
    List<BatchHeader> headers = new ArrayList<BatchHeader>(batchesLength);
    for (int i = 0; i < batchesLength; i++)
    {

      BatchDescriptor batchHeader = new BatchDescriptor();
      batchHeader.load(archive_);
      headers.add(batchHeader);
    }
    

    loadBatches(headers);
    // Skipping the rest of the record allows extra trailing data after the batch headers.
    archive_.skipRestOfRecord();
  }
  
  /**
   * Returns the total number of records in a batch.
   */
  int getBatchRecordCount(int batchIndex_)
  {
    Batch bt = batches.get(batchIndex_);
    return bt.getItemCount();
  }

  /**
   * Find the batch with the given index.
   * 
   * @param index the record index to find the batch for.
   * @return the batch index in which the specified record is.
   */
  private int findBatchIndex(int index)
  {
    if (!variableSized)
    {
      // Example: with batchSize 100, record 250 is in batch 2 at position 50.
      return index / batchSize;
    }
    // Checking the cached batch first serves runs of nearby records without a search. The bound
    // check covers a cached index past the current batch list.
    if (lastBatchIndex != -1 && lastBatchIndex < batches.size())
    {
      final Batch bt = batches.get(lastBatchIndex);
      long startRecord = bt.getFirstRecordNumber();
      long endRecord = startRecord + bt.getItemCount() - 1;
      if (index >= startRecord && index <= endRecord)
      {
        return lastBatchIndex;
      }
    }
    // Else do a binary search to find the correct batch.
    int low = 0;
    int high = batches.size();
    int current = (low + high) / 2;

    while (low < high)
    {
      final Batch bt = batches.get(current);
      long startRecord = bt.getFirstRecordNumber();
      long endRecord = startRecord + bt.getItemCount() - 1;
      if (index >= startRecord && index <= endRecord)
      {
        lastBatchIndex = current;
        return current;
      }
      if (index < startRecord)
      {
        high = current;
      }
      else
      {
        low = current + 1;
      }
      current = (low + high) / 2;
    }
    // Reached when no batch contains the index, for example one past the last record.
    throw new IllegalArgumentException("InvalidRecordNumber " + index);
  }
  
  /**
   * @param totalRecordIndex_ the batch index
   * @param recordIndexInBatch_ the record index inside the batch
   * @return the record number in the store.
   */
  int getRecordNumber(int totalRecordIndex_, int recordIndexInBatch_)
  {
    // This is the inverse of getRecordPosition, and the first argument is a batch index. Example:
    // batch 2, item 50, batchSize 100 gives 250.
    if (!variableSized)
    {
      return totalRecordIndex_ * getBatchSize() + recordIndexInBatch_;
    }

    final Batch bt = batches.get(totalRecordIndex_);
    return bt.getFirstRecordNumber() + recordIndexInBatch_;
  }
  
  void resetBatches()
  {
    for (Batch bt : batches)
    {
      bt.dispose();
    }

  }

  private List<IRecordProvider.BatchInfo> buildBatchInfos(
          IRecordProvider.RecordProviderInfo providerInfo,
          OnDemandBatchInfo oi,
          WorkerProgress progress)
          throws CrystalException
  {
    // Set the variable sized flag.
    this.variableSized = providerInfo.variableSizedBatches;
    if (this.variableSized)
    {
      progress.getOptimizationMonitor().recordHit(EngineOptimization.VARIABLE_SIZED_BATCHES);
    }
    else
    {
      progress.getOptimizationMonitor().recordMiss(EngineOptimization.VARIABLE_SIZED_BATCHES);
    }
    if (providerInfo.batches != null)
    {
      // Batches supplied by the provider are used as they are.
      return providerInfo.batches;
    }
    if (providerInfo.variableSizedBatches)
    {
      throw new IllegalArgumentException("Record provider info has variable-sized batches but no batch size information.");
    }
    // Example: 250 rows with batchSize 100 give batches at 0 and 100 of 100 each, plus a trailer
    // of 50 at 200. Zero rows give an empty list. batchSize must be positive.
    final int rowCount = oi.getRowCount();
    final int fullBatchCount = rowCount / batchSize;
    final int remainder = rowCount % batchSize;

    final boolean hasTrailer = remainder > 0;
    final int batchCount = fullBatchCount + (hasTrailer ? 1 : 0);
    final List<IRecordProvider.BatchInfo> batchInfo = new ArrayList<IRecordProvider.BatchInfo>(batchCount);
    int current = 0;
    while (current < fullBatchCount)
    {
      final IRecordProvider.BatchInfo item = new IRecordProvider.BatchInfo();
      item.count = batchSize;
      item.startIndex = current * batchSize;
      current++;
      batchInfo.add(item);
    }
    if (hasTrailer)
    {
      // The last batch holds the remaining records.
      final IRecordProvider.BatchInfo item = new IRecordProvider.BatchInfo();
      item.count = remainder;
      item.startIndex = rowCount - remainder;
      batchInfo.add(item);
    }
    return batchInfo; // Return an empty list for a empty table.
  }


  void populate(
          IRecordProvider.RecordProviderInfo providerInfo_,
          SharedObject<? extends IRARowSet> sourceRowsetObject,
          Collection<FieldOffsetItem> cc, 
          WorkerProgress progress)
          throws SavedDataException
  {
    OnDemandBatchInfo oi = new OnDemandBatchInfo(
            sourceRowsetObject,
            cc, 
            progress);
    try
    {
      final List<IRecordProvider.BatchInfo> batchInfo = buildBatchInfos (
              providerInfo_, 
              oi,
              progress);
      final List<BatchHeader> headers =
              new ArrayList<BatchHeader>();
      for (IRecordProvider.BatchInfo cb : batchInfo)
      {
        BatchDescriptor bt = new BatchDescriptor();
        bt.setCount(cb.count);
        bt.setStartIndex(cb.startIndex);
        bt.setDataOffset(this.dataOffset);
        headers.add(bt);
      }
      if (headers.size() > 0)
      {
        // The batches share the on demand info.
        SharedObject<OnDemandBatchInfo> oiShare
                = new SharedObject<OnDemandBatchInfo>(oi);
        loadBatches(headers, oiShare);
      }
      else
      {
        // With no batch to take it over, the info is disposed here; the same happens on failure
        // below.
        oi.dispose();
      }
    }
    catch (CrystalException e)
    {
      oi.dispose();
      throw new SavedDataException(
              "JRC00003493", null, e);
    }
  }

  /**
   * Returns the keep open flag of the temp file.
   */
  boolean isKeepOpen()
  {
    return keepOpen;
  }

  void setKeepOpen(boolean keeOpen_)
  {
    this.keepOpen = keeOpen_;
  }

  /**
   * @return the byte size of one record, as set by setRecordLength.
   */
  int getItemSize()
  {
    return itemSize;
  }

  /**
   * Sets the byte size of one record (the 002 BatchManager's setItemSize).
   */
  void setRecordLength(int length)
  {
    this.itemSize = length;
  }

  /**
   * @return the key the batches of this store are encrypted with.
   */
  byte[] getKey()
  {
    return Rijndael.DEFAULT_KEY;
  }

  /**
   * True until a materialized batch finds a row whose record number is not its position.
   */
  boolean hasSequentialRecordNumbers()
  {
    return sequentialRecordNumbers;
  }

  void setSequentialRecordNumbers(boolean sequential)
  {
    this.sequentialRecordNumbers = sequential;
  }

  void setWorkerProgress(WorkerProgress progress)
  {
    this.workerProgress = progress;
  }

  /**
   * @return the location spilled values are appended to: the secondary location.
   */
  BatchType getTempStorage()
  {
    return secondaryLocation;
  }

  /**
   * True once any batch of this store has started spilling.
   */
  boolean isAnyBatchClosed()
  {
    return anyBatchClosed;
  }

  void setAnyBatchClosed(boolean closed)
  {
    this.anyBatchClosed = closed;
  }

}
