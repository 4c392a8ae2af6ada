/*
 * Keeps the ordered list of record batches for one kind of saved data and maps absolute record
 * numbers to a batch and a position inside it, by division for fixed-size batches or by binary
 * search over starting record numbers for variable-sized ones. Records are appended through
 * addNewRecord, which closes the last batch and starts a new one when it fills; closed batches
 * pass through a small waiting queue to the spiller, and finishedAddingRecords drains that queue
 * and consolidates any bursting index. The store and load methods write and read a data block in a
 * PMT file plus the batch headers in the same field order. The initOnDemandBatch overloads instead
 * build batch headers from record provider or external saved data descriptions. All paths share
 * the batches list, totalItems, batchSize and the variableSizedBatches flag.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.LEStringEncoder;
import com.dranetor.reports.common.filemanagement.PmtStreamInfo;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.progress.IWorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply the batch factories and the temp file key; everything else in the list
 * handling, lookup and persistence is shared.
 */
abstract class BatchManager
{
    /**
     * Written into the stream by store and compared by load, which throws SaveLoadException when
     * the value read differs.
     */
    private static final int BATCH_MANAGER_STREAM_VERSION = 3072;
    
    /**
     * A batch's position in this list is the batch number handed to createNewBatch, and batches
     * are kept in ascending order of starting absolute record number, which the binary search in
     * getBatchIndexByRecordNum depends on.
     */
    protected List<Batch> batches = new ArrayList<Batch>();
    /**
     * Only handed out through getEncryptionKey; this class does not read it itself.
     */
    private final byte[] encryptionKey;

    boolean sortedBatches;
    /**
     * Records per batch for the fixed-size layout; zero is treated as empty saved data by
     * getRecord, and it is the divisor in the fixed-size lookups and in calculateOnDemandBatches,
     * so it must be positive before those run.
     */
    private int batchSize;
    /**
     * When true, records are located through each batch's starting absolute record number instead
     * of by dividing by batchSize.
     */
    private boolean variableSizedBatches;
    /**
     * Default compact item size given to each new batch header; addNewRecord overrides it per
     * batch when a larger record size is passed.
     */
    private int itemSize = 0;
    /**
     * Running count of records; addNewRecord adds one per record, buildBatches adds each header's
     * count, and addNewBatch uses it as the next batch's starting absolute record number.
     */
    private int totalItems = 0;
    private BatchType batchType = null;
    /**
     * Held only for callers through its getter and setter.
     */
    private BatchType spilledBatchType = null;

    protected TempFileManager2 tempFileMgr;

    // if the data is on-demand, these fields are used pick up and load the data from PMT.
    private final BDPPmtFileHolder.BDPPmtFileType storageType;
    /**
     * Holder that currently contains the batch data block; null until the first store or load, and
     * storeBatches uses that null to choose between writing batches and copying an existing block.
     */
    private BDPPmtFileHolder storage;
    /**
     * Set by the external-data initOnDemandBatch; while non-null,
     * getPhysicalOrderMatchesWithAbsoluteOrder reports false.
     */
    DirectoryEntry v12Storage;
    private PmtStreamInfo v12StreamInfo;
    /**
     * Version, offset and length of the batch data block inside storage; set by storeBatches and
     * load.
     */
    private BDPPmtStreamInfo pmtStreamInfo;
    
    /**
     * Index of the batch found by the last binary search, checked first on the next variable-size
     * lookup; -1 means no search has succeeded yet.
     */
    private int lastBatchIndexAccessed = -1;
    private boolean hasSpilledFields = false;
    private boolean bPhysicalOrderMatchesWithAbsoluteOrder = true;// Sorting the records will change physical order so that it may not be consistent with absolute order.

    /**
     * Field layout shared by the batches; setBatchFieldLayout derives isBatchCompactable from it.
     */
    private List<Batch.BatchFieldInfo> batchFieldLayout;
    private boolean isBatchCompactable = false;
    /**
     * Optional; when set, each spilled batch gets a bursting index, the index is consolidated in
     * finishedAddingRecords and it is loaded and disposed together with the batches.
     */
    private BurstingIndexManager burstingIndexManager;
    private LEStringEncoder leStringEncoder = null;

    /**
     * Only the batch type, key, temp file manager and storage type are fixed here; batch size,
     * item size and the batch layout must be set through the setters before records are added or
     * looked up.
     */
    BatchManager(BatchType batchType, byte[] encryptionKey, TempFileManager2 tempFileMgr, BDPPmtFileHolder.BDPPmtFileType storageType)
    {
        this.batchType = batchType;
        this.encryptionKey = encryptionKey;
        this.tempFileMgr = tempFileMgr;
        this.storageType = storageType;
    }

    void setVariableSizedBatches(boolean variableSizedBatches)
    {
        this.variableSizedBatches = variableSizedBatches;
    }

    boolean hasVariableSizedBatches()
    {
        return this.variableSizedBatches;
    }

    BDPPmtFileHolder getStorage()
    {
        return this.storage;
    }

    void setStorage(BDPPmtFileHolder storage)
    {
        this.storage = storage;
    }

    DirectoryEntry getV12Storage()
    {
        return this.v12Storage;
    }

    void setV12Storage(DirectoryEntry storage)
    {
        this.v12Storage = storage;
    }

    PmtStreamInfo getV12StreamInfo()
    {
        return this.v12StreamInfo;
    }

    void setV12StreamInfo(PmtStreamInfo streamInfo)
    {
        this.v12StreamInfo = streamInfo;
    }

    final int getBatchSize()
    {
        return this.batchSize;
    }

    void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    /**
     * Sets a field value of the last record in the last batch.
     * @throws SavedDataException
     */
    void setLastRecordFieldData(FieldOffsetItem foi,
                                  CrystalValue fieldValue)
        throws SavedDataException
    {
        // Assumes at least one batch exists; with an empty list batches.get(-1) throws
        // IndexOutOfBoundsException, and the record index is one less than the last batch's item
        // count.
        int batchIndex = batches.size() - 1;
        Batch batch = batches.get(batchIndex);
        batch.setRecordFieldData(batch.getItemCount()-1, foi, fieldValue);
    }

    boolean hasSpilledFields()
    {
        return this.hasSpilledFields;
    }

    void setHasSpilledFields(boolean hasSpilledFlds)
    {
        this.hasSpilledFields = hasSpilledFlds;
    }

    /**
     * @throws SavedDataException if the saved data is empty
     */
    Record getRecord(int recordNumber, Record dest)
        throws SavedDataException
    {
        // A zero batch size marks empty saved data; the check also comes before the division
        // below, which would otherwise fail with ArithmeticException.
        if (batchSize == 0)
        {
            throw new SavedDataException("JRC00004931", "Attempt to fetch a record, but the saved data was empty",
                 SavedDataResources.getFactory(), "NoSavedData");
        }
        if (this.variableSizedBatches == true)
        {
        	// For example, with batches starting at records 0 and 40, record 52 resolves to batch
        	// 1 and item 52 - 40 = 12.
        	int batchIndex = getBatchIndexByRecordNum(recordNumber);
        	int itemIndex = recordNumber - batches.get(batchIndex).getStartingAbsoluteRecordNumber();
            return getRecord(batchIndex, itemIndex, dest);
        }
        else
        {
        	// For example, with batchSize 100, record 250 maps to batch 2, item 50.
        	return getRecord(recordNumber / batchSize, recordNumber % batchSize, dest);
        }
    }
    
    /**
     * Shortcut method to get the batch of a record, and its location inside the batch.
     */
    public RecordPosition getRecordPosition(int recordNumber)
    {
    	// Same mapping as getRecord but without the empty-data check, so a fixed-size lookup with
    	// batchSize 0 throws ArithmeticException here.
    	if (this.variableSizedBatches == true)
    	{
    		int batchIndex = getBatchIndexByRecordNum(recordNumber);
    		Batch batch = batches.get(batchIndex);
    		return new RecordPosition(batchIndex, recordNumber - batch.getStartingAbsoluteRecordNumber());
    	}
    	else
    	{
    		return new RecordPosition(recordNumber / batchSize, recordNumber % batchSize);
    	}
    }

    /**
     * @throws SavedDataException if the batch index is out of range
     */
    Record getRecord(int batchIndex, int itemIndex, Record dest)
        throws SavedDataException
    {
        // Only the upper bound is checked here; a negative index reaches batches.get and raises
        // IndexOutOfBoundsException instead.
        if (batchIndex >= batches.size())
        {
            throw new SavedDataException("JRC00002035", "",
                                         SavedDataResources.getFactory(),
                                         "InvalidBatchNumber", 
                                         new Integer(batchIndex));
        }

        // get the specified batch
    	Batch batch = batches.get(batchIndex);
    	return getRecord(batch, itemIndex, dest);
    }

    private Record getRecord(Batch batch,int itemIndex,Record dest) throws SavedDataException
    {
    	// The batch fills and returns the record; the item index is not range-checked at this
    	// level.
    	return batch.getRecord(itemIndex, dest);
    }

    int getBatchCount()
    {
        return batches.size();
    }

    int getItemSize()
    {
        return itemSize;
    }

    void setItemSize(int size)
    {
        itemSize = size;
    }

    int getTotalItems()
    {
        return totalItems;
    }

    BatchType getBatchType()
    {
        return this.batchType;
    }

    boolean isPreSortedRecords()
    {
        return sortedBatches;
    }

    void setPreSortedRecords(boolean sortedBatches)
    {
        this.sortedBatches = sortedBatches;
    }

    byte[] getEncryptionKey()
    {
        return encryptionKey;
    }

    /**
     * get the tempfile key for the spilled formula fields.
     * @return key for the type of BatchManager
     */
    abstract int getTempFileKey();

    /**
     * get a random access storage for spilled fields
     * @param type
     * @return tempfile stream
     * @throws IOException
     */
    RandomAccessStorage getTempSpilledFile(BatchType type)
        throws IOException
    {
        // Spilled formula fields request a stream keyed by this manager's getTempFileKey, so each
        // BatchManager subclass asks for its own stream; other batch types request the stream by
        // temp file type alone.
        if (type == BatchType.spilledFormulaFields)
            return tempFileMgr.getStream(type.getTempFileType(), getTempFileKey());
        else
            return tempFileMgr.getStream(type.getTempFileType());
    }

    BatchType getSpilledBatchType()
    {
        return this.spilledBatchType;
    }

    void setSpilledBatchType(BatchType spilledBatchType)
    {
        this.spilledBatchType = spilledBatchType;
    }

    /**
     * Returns true if the last batch is full or there is no current batch.
     */
    boolean isLastBatchFull()
    {
    	// An empty list counts as full so that the first addNewRecord creates the first batch.
    	if (batches.size() == 0)
    	{
    		return true;
    	}
    	
    	Batch lastBatch = batches.get(batches.size() - 1);
        // A batch is closed once it holds batchSize records, once its header carries compact
        // infos, as on-demand headers do, or once it has spill info, so such batches never receive
        // appended records.
        return lastBatch.getItemCount() == batchSize 
               || lastBatch.getBatchHeader().getCompactInfos() != null   // for on-demand case ...
               || lastBatch.spilledInfo != null; 
    }

    /**
     * spill the last batch to SavedData.
     */
    void spillLastBatch()
    {
    	// Does nothing when there are no batches.
    	int lastBatchIndex = batches.size() - 1;
    	if (lastBatchIndex >= 0)
    	{
    		Batch lastBatch = batches.get(lastBatchIndex);
    		
    		// The batch is prepared first and the bursting index is then built from the prepared
    		// batch.
    		lastBatch.prepareBatchForSpilling();
    		
			// Add a bursting index to the batch if there's a bursting index currently open.
     		try 
    		{
    			if (burstingIndexManager != null)
				{
					burstingIndexManager.constructBurstingIndex(lastBatch);
				}
			} 
     		catch (SavedDataException sde) 
     		{
     			// spillLastBatch declares no checked exceptions because addNewRecord calls it, so
     			// the checked SavedDataException is wrapped in the unchecked GeneralException.
     			throw new GeneralException(null, sde); //rethrow as an unchecked exception.
			}
    	}
    }
    
    /**
     * Queue of batches waiting to be handed to the spiller.
     */
    private final LinkedList<Batch> spillingWaitingList = new LinkedList<Batch>();

    /**
     * is high level of number of batch in spillingWaitingList, to flush pending batches.
     */
    private final int HighNumBatchsInWaitingList = 4;

    /**
     * is low level of number of batch in spillingWaitingList, to avoid flushing pending batches. 
     */
    private final int LowNumBatchsInWaitingList = 2;

    /**
     * For example, adding the fifth batch makes the size 5, above 4, so the three oldest are
     * handed to the spiller and the two newest stay queued.
     */
    void addBatchToSpill(Batch batch)
    {
    	this.spillingWaitingList.add(batch);
		if (this.spillingWaitingList.size() > this.HighNumBatchsInWaitingList)
		{
			// too many elements in the list, we remove them now
			// with the removing we keep a certain number so that the spiller as always something to do.
			flushSpillingWaitingList(this.LowNumBatchsInWaitingList);
		}
    }

    /**
     * Polls from the head, so the oldest batches go to the spiller first; an argument of 0 empties
     * the queue, as finishedAddingRecords does.
     */
    private void flushSpillingWaitingList(int remainingElementNumber) 
    {
    	while (this.spillingWaitingList.size() > remainingElementNumber )
    	{
    		Batch toBeSpillBatch = this.spillingWaitingList.poll();
    		toBeSpillBatch.addBatchToSpiller();
    	}
	}

	/**
     * Add a new record for compact storage.
     * 
     * If the current batch is full, create a new batch.
     * 
     * @param recordSize
     */
    void addNewRecord(int recordSize)
    {
    	// recordSize only matters when this call opens a new batch; see the private overload.
    	this.addNewRecord(false, recordSize);
    }

    void addNewRecord()
    {
    	// -1 never exceeds a non-negative itemSize, so no per-batch compact size is set.
    	this.addNewRecord(false, -1);
    }

    /**
     * Add a new record to the last batch. If the last batch is full, a new one is created.
     * 
     * @param newBatch True if a new batch is to be created; false if the last
     * batch is to be used.
     */
    void addNewRecord(boolean newBatch)
    {
        this.addNewRecord(newBatch, -1);
    }

    /**
     * Appending works on counts only: the record's data is written elsewhere, and this method only
     * opens a batch when needed and bumps the item counters.
     */
    private void addNewRecord(boolean newBatch, int recordSize)
    {
    	Batch lastBatch = null;
        // Order matters: the current last batch is spilled before the new batch is appended,
        // because spillLastBatch always works on the batch at the end of the list.
        if (newBatch || isLastBatchFull())
        {
            // spill the last batch to temp
        	spillLastBatch();

            // create a new batch
            addNewBatch();

        	// An offset of -1 marks a batch that has not been written yet; storeBatches sets the
        	// real offset.
        	lastBatch = batches.get(batches.size()-1);
            // set the new batch's file offset to -1 until the batch is spilled.
            lastBatch.getBatchHeader().setPmtStreamOffset(-1);
            // For example, with itemSize 32 and recordSize 48, the new batch header gets compact
            // size 48; larger records added to an already open batch do not change its header.
            if (recordSize > this.itemSize)
            {
            	lastBatch.getBatchHeader().setCompactItemSize(recordSize);
            }
        }
        // increment the batch's on-file item count
        if (lastBatch == null)
        {
        	lastBatch = batches.get(batches.size()-1);
        }
        // The count lives in the batch header, and totalItems moves with it so the next
        // addNewBatch starts numbering right after this record.
        lastBatch.getBatchHeader().setItemCount(lastBatch.getItemCount() + 1); 
        totalItems++;
    }

    void addNewRecordToBatch(int batchNo)
    {
        // Always throws; batches only grow at the end of the list through addNewRecord.
        throw new UnsupportedOperationException();
    }

    /**
     * @throws SavedDataException
     */
    void moveLastRecordTo(int srcBatchIndex, int destBatchIndex)
        throws SavedDataException
    {
    	// The move itself is done by the source batch; no counts change at this level.
    	Batch batch = batches.get(srcBatchIndex);
        batch.moveLastRecordTo(destBatchIndex);
    }

    void addNewBatch()
    {
        // The new header starts at the current totalItems, so with 250 records already added the
        // new batch starts at absolute record 250, and its batch number is its index in the list.
        BatchHeader batchHeader = new BatchHeader();
        batchHeader.setCompactItemSize(itemSize);
        batchHeader.setStartingAbsoluteRecordNumber(getTotalItems());
        Batch newBatch = createNewBatch(batches.size(), batchHeader);
        batches.add(newBatch);
    }

    abstract Batch createNewBatch(int batchNo1,
                                    BatchHeader batchInfo);

    abstract Batch createNewBatch(int batchNo,
                                    BatchHeader batchInfo,
                                    SharedObject<OnDemandBatchInfo> onDemandInfo);

    /**
     * Replaces the batch list with one batch per header, in header order, all sharing the same
     * on-demand info; totalItems is added to rather than reset, and hasSpilledFields is only ever
     * switched on here.
     */
    private void buildBatches(List<BatchHeader> inputInfos, SharedObject<OnDemandBatchInfo> onDemandInfo)
    {
        batches.clear();
        int infosLen = inputInfos.size();
        for (int i = 0; i < infosLen; i++)
        {
            // get a batchinfo object
            BatchHeader batchHeader = inputInfos.get(i);

            // create a new batch
            Batch newBatch = createNewBatch(i, batchHeader, onDemandInfo);
                
            // add it into the collection of batches
            batches.add(newBatch);
            
            // accumulate the item count
            totalItems += batchHeader.getItemCount();

            if (batchHeader.hasSpilledFieldValues() == true)
            {
                hasSpilledFields = true;
            }
        }        
    }

    /**
     * Builds batches exactly as the on-demand overload does but with no on-demand info, so the
     * batches are backed by stored stream data.
     */
    private void buildBatches(List<BatchHeader> inputInfos,
    						  PmtStreamInfo main,
    						  PmtStreamInfo spilledField)
    {
        batches.clear();
        int infosLen = inputInfos.size();
        for (int i = 0; i < infosLen; i++)
        {
            // get a batchinfo object
            BatchHeader batchHeader = inputInfos.get(i);

            // create a new batch
            Batch newBatch = createNewBatch(i, batchHeader, null);
                
            // add it into the collection of batches
            batches.add(newBatch);
            
            // accumulate the item count
            totalItems += batchHeader.getItemCount();

            if (batchHeader.hasSpilledFieldValues() == true)
            {
                hasSpilledFields = true;
            }
        }        
    }
    
    /**
     * Loads the contents of the on-demand batches and the bursting index.
     * @param progressListener
     * @throws SavedDataException
     */
    void finishLoadingOnDemandBatches(IWorkerProgress progressListener)
    	throws SavedDataException 
    {
        // Only batches created with on-demand info are loaded; the bursting index is loaded after
        // all batches.
        for(Batch batch:batches)
        {
        	if (batch.onDemandInfo != null)
        	{
        		batch.loadOnDemand();
        	}
        }
        
        if (this.burstingIndexManager != null)
		{
			burstingIndexManager.loadOnDemand();
		}
    }
    
    /**
     * Used by load, where batch data comes from the stored stream rather than from a live data
     * source.
     */
    private void buildBatches(List<BatchHeader> inputInfos)
    {
    	buildBatches(inputInfos, null);
    }

    /**
     * Writes the batch data block into newStorage at the file's current position and records its
     * location in pmtStreamInfo and in every batch header.
     */
    private void storeBatches(BDPPmtFileHolder newStorage)
        throws IOException, SavedDataException
    {
        // The copy path reads from the old holder while writing into the new one, so the two must
        // differ.
        CrystalAssert.ASSERT(newStorage != storage);

        // record the destination file offset of the data block we are writing.
        long offset = newStorage.getFile().getFilePointer();

        // If data was already stored or loaded, the existing block is copied as one piece;
        // otherwise each batch is written out individually.
        if (storage != null)
        {
            // copy the old data to the new storage.
            long oldOffset = pmtStreamInfo.getOffset();
            // Copies pmtStreamInfo.getLength() bytes from the old block's start into the new file
            // at its current position.
            DataPump.pump(DataPump.createSource(storage.createInputStream(oldOffset)),
                          DataPump.createSink(newStorage.getFile()), pmtStreamInfo.getLength());
            // adjust all the offsets in the batch headers to reflect
            // the offset change.

            long offsetDiff = offset - oldOffset;
            for (Batch b : batches)
            {
                BatchHeader bheader = b.getBatchHeader();
                long oldoffset = bheader.getPmtStreamOffset();
                bheader.setPmtStreamOffset(oldoffset + offsetDiff);
            }

            storage = newStorage;
            pmtStreamInfo = new BDPPmtStreamInfo(BATCH_MANAGER_STREAM_VERSION,
                                                 offset, pmtStreamInfo.getLength());
        }
        else
        {
            // use a separate output stream for the batch data
            TempOutputStream outputStream = new TempOutputStream();

            try
            {
                // save each batch
                for (Batch b : batches)
                {
                    // The offset is captured before the batch writes itself, so it points at the
                    // start of that batch's bytes.
                    long batchOffset = newStorage.getFile().getFilePointer();
                    int batchLength = b.storeBatchToStorage(newStorage, outputStream);
                    BatchHeader bheader = b.getBatchHeader();
                    bheader.setPmtStreamOffset(batchOffset);
                    bheader.setPmtStreamLength(batchLength);
                    outputStream.reset();
                }
            }
            finally
            {
                outputStream.close();
            }

            // The block length is the file position after the last batch minus the position
            // captured before the first.
            long length = newStorage.getFile().getFilePointer() - offset;
            storage = newStorage;
            pmtStreamInfo = new BDPPmtStreamInfo(BATCH_MANAGER_STREAM_VERSION,
                                                 offset, length);
        }
    }

    /**
     * The data block is written first so that pmtStreamInfo holds the new location before its
     * fields go into the output; load reads the same fields in the same order.
     */
    public void store(BDPPmtFileManager pmtMgr,
                      V output)
        throws IOException, SavedDataException, SaveLoadException
    {
        // store the data stream, if necessary.
        BDPPmtFileHolder bdpPmtStorage = pmtMgr.getHolder(storageType);
        storeBatches(bdpPmtStorage);

        output.A(3606, BATCH_MANAGER_STREAM_VERSION, 4);

        // store the data stream description
        output.storeInt32(bdpPmtStorage.getFileType().getID());
        // File type ID, version, offset and length together let load find the data block again.
        output.storeInt32(pmtStreamInfo.getVersion());
        output.storeInt64(pmtStreamInfo.getOffset());
        output.storeInt64(pmtStreamInfo.getLength());

        // store the storage scheme

        output.storeBoolean(variableSizedBatches);

        // Store the batch headers
        int nBatches = batches.size();

        // The batch count is written before the headers so load knows how many to read back.
        output.storeInt32(nBatches);
        for (Batch batch : batches)
        {
            BatchHeader header = batch.getBatchHeader();
            header.store(output);
        }

        output.A();
    }

    /**
     * Mirrors store field by field; batchSize is not part of this stream, so fixed-size lookups
     * still need it set through setBatchSize.
     */
    public void load(BDPPmtFileManager pmtMgr,
                     L input,
                     IWorkerProgress progressListener)
        throws SaveLoadException
    {
        // read the header
        if(input.A(3606, BATCH_MANAGER_STREAM_VERSION, 3606).A != BATCH_MANAGER_STREAM_VERSION)
        {
            throw new SaveLoadException("JRC00003492", null,
                                        SavedDataResources.getFactory(),
                                        "InvalidSavedDataVersion");
        }
            
        // read the data stream description
        BDPPmtFileHolder.BDPPmtFileType storageType =
            BDPPmtFileHolder.BDPPmtFileType.valueOf(input.loadInt32());
        // The holder is resolved from the file type ID that store wrote, so the loaded offsets
        // refer to that holder's file.
        storage = pmtMgr.getHolder(storageType);
        int version = input.loadInt32();
        long offset = input.loadInt64();
        long length = input.loadInt64();
        pmtStreamInfo = new BDPPmtStreamInfo(version, offset, length);

        // read the storage scheme
        variableSizedBatches = input.loadBoolean();
        // Fixed-size batches are recorded as an optimization hit and variable-sized ones as a
        // miss.
        if (variableSizedBatches)
        {           
            progressListener.getOptimizationMonitor().recordOptimizationMiss(EngineOptimization.VARIABLE_SIZED_BATCHES);
        }    
        else 
        {           
            progressListener.getOptimizationMonitor().recordOptimizationHit(EngineOptimization.VARIABLE_SIZED_BATCHES);
        }    

        // read the batches
        int nBatches = input.loadInt32();
        // Headers are read in full first, then the batches are built from them with no on-demand
        // info.
        List<BatchHeader> infos = new ArrayList<BatchHeader>(nBatches);
        for (int i = 0; i < nBatches; i++)
        {
            BatchHeader info = new BatchHeader();
            info.load(input);
            infos.add(info);
        }

        buildBatches(infos);

        input.A();
    }


    /**
     * Relies on batches.get for bounds checking.
     */
    int getNRecordsInBatch(int batchIndex)
    {
        Batch batch = batches.get(batchIndex);
        return batch.getItemCount();
    }

    int getBatchIndexByRecordNum(int recordNumber)
    {
        // Fixed-size lookup is plain division, for example record 250 with batchSize 100 gives
        // batch 2; it never touches the cache.
        if(variableSizedBatches == false)
        {
            return recordNumber / batchSize;
        }

        // Cheap check of the batch found last time, which pays off when consecutive lookups fall
        // in the same batch.
        if (lastBatchIndexAccessed != -1
            && lastBatchIndexAccessed < this.batches.size())
        {
            Batch batch = this.batches.get(lastBatchIndexAccessed);
            long startRecIdx = batch.getStartingAbsoluteRecordNumber();
            // Item counts are added as longs, so the end index cannot overflow int arithmetic.
            long endRecIdx = startRecIdx + batch.getItemCount() - 1;
            if (recordNumber >= startRecIdx && recordNumber <= endRecIdx)
            {
                return lastBatchIndexAccessed;
            }
        }

        // variable sized batches
        int low = 0;
        // high is exclusive, so the search range is [low, high).
        int high = this.batches.size();
        int mid = (low + high) / 2;

        // loop until we find the batch that has the correct
        // record or we don't have a minimal range to search.
        while (low < high)
        {
            // Example: batches starting at 0 (10 items), 10 (5) and 15 (20), record 17: mid 1
            // covers 10 to 14, 17 is above so low becomes 2; mid 2 covers 15 to 34 and is
            // returned.
            Batch batch = this.batches.get(mid);
            long startRecIdx = batch.getStartingAbsoluteRecordNumber();
            long endRecIdx = startRecIdx + batch.getItemCount() - 1;

            // does the current batch contain the record we want?
            if (recordNumber >= startRecIdx && recordNumber <= endRecIdx)
            {
                lastBatchIndexAccessed = mid;
                return mid;
            }

            // if recordNumber is before the start of the current batch
            // the mid point becomes the next loop's high index.
            if (recordNumber < startRecIdx)
            {
                high = mid;
            }
            else
            {
                low = mid + 1;
            }
            mid = (low + high) / 2;
        }

        // we probably passed bogus record number
        throw new CrystalIllegalArgumentException("JRC00004933","InvalidRecordNumber "+ recordNumber);
    }
    
    /**
     * Gets the absolute record number for the record located at the given batch
     * and record-in-batch index.
     * 
     * @param batchIdx zero-based batch index (nth from the start).
     * @param recordIdx zero-based (nth from the start).
     * @throws SavedDataException if recordNumber-item index does not point to
     *             a record.
     */
    int getAbsoluteRecordNumber(int batchIdx, int recordIdx) throws SavedDataException
    {
    	// Both indexes are checked only against their upper bounds.
    	if (batchIdx >= batches.size())
    	{
            throw new SavedDataException("JRC00005313", null,
                    SavedDataResources.getFactory(),
                    "InvalidBatchNumber", Integer.valueOf(batchIdx));    		
    	}
    	Batch batch = batches.get(batchIdx);
    	if (recordIdx >= batch.getItemCount())
    	{
            throw new SavedDataException("JRC00005314", null,
                                         SavedDataResources.getFactory(),
                                         "InvalidBatchNumber", Integer.valueOf(recordIdx));    		
    	}
    	
    	// For example, a batch starting at absolute record 250 with recordIdx 7 gives 257.
    	return batch.getStartingAbsoluteRecordNumber() + recordIdx;
    }

    /**
     * Disposes every batch and then the bursting index, if one is set; the list itself is left in
     * place.
     */
    void dispose()
    {
        for (Batch b : batches)
        {
            b.dispose();
        }
        
        if (burstingIndexManager != null)
        {
        	burstingIndexManager.dispose();
        }
    }

    /**
     * A layout counts as compactable when any of its fields is a string; the flag is reset first,
     * so a null layout or one without strings leaves it false.
     */
    void setBatchFieldLayout(List<Batch.BatchFieldInfo> batchFieldLayout)
    {
        this.batchFieldLayout = batchFieldLayout;
        this.isBatchCompactable = false;
        if (this.batchFieldLayout != null)
        {
            for (Iterator<Batch.BatchFieldInfo> iter = this.batchFieldLayout.iterator(); iter.hasNext();)
            {
                Batch.BatchFieldInfo elem = iter.next();
                if (elem.isString())
                {
                    isBatchCompactable = true;
                    break;
                }
            }
        }
    }

    List<Batch.BatchFieldInfo> getBatchFieldLayout()
    {
        return batchFieldLayout;
    }

    boolean isBatchCompactable()
    {
        return isBatchCompactable;
    }

    /**
     * Derives per-batch record counts for on-demand data: batch infos from the provider win, a
     * variable-size provider without them is rejected, and otherwise the records are split into
     * batchSize chunks.
     */
    private List<IRecordProvider.BatchInfo> calculateOnDemandBatches(IRecordProvider.RecordProviderInfo dataSourceInfo, OnDemandBatchInfo onDemandInfo, IWorkerProgress progressListener)
    	throws CrystalException
    {
        // The provider's flag overrides this manager's setting and is reported to the optimization
        // monitor like load does.
        this.variableSizedBatches = dataSourceInfo.variableSizedBatches;
        if (this.variableSizedBatches)
        {           
            progressListener.getOptimizationMonitor().recordOptimizationMiss(EngineOptimization.VARIABLE_SIZED_BATCHES);
        }    
        else
        {
            progressListener.getOptimizationMonitor().recordOptimizationHit(EngineOptimization.VARIABLE_SIZED_BATCHES);
        }    
        
        if (dataSourceInfo.batchInfos != null)
        {
            return dataSourceInfo.batchInfos;
        }
        else if (dataSourceInfo.variableSizedBatches)
        {
        	throw new CrystalIllegalArgumentException("JRC00004934","Record provider info has variable-sized batches but no batch size information.");
        }
        else
        {
            // On demand & equal size.
        	int nRecords = onDemandInfo.getNumRecords();
        	// For example, 250 records with batchSize 100 give two full batches starting at 0 and
        	// 100 plus a leftover batch of 50 starting at 200; zero records give an empty list.
        	int nBatchCount = nRecords / batchSize;
        	int nLeftover = nRecords % batchSize;
        	int nTotalBatchCount = nBatchCount + (nLeftover > 0 ? 1 : 0);
        	List<IRecordProvider.BatchInfo> batchInfos = new ArrayList<IRecordProvider.BatchInfo>(nTotalBatchCount);
        	for (int i = 0; i < nBatchCount; ++ i)
        	{
				IRecordProvider.BatchInfo current = new IRecordProvider.BatchInfo();
				current.nRecords = batchSize;
				current.startingAbsoluteRecordNumber = i*batchSize;
				batchInfos.add(current);
        	}
			if (nLeftover > 0)
			{
				IRecordProvider.BatchInfo current = new IRecordProvider.BatchInfo();
				current.nRecords = nLeftover;
				current.startingAbsoluteRecordNumber = nRecords - nLeftover;
				batchInfos.add(current);
			}
            return batchInfos;
        }    
    }    
    
    /**
     * Turns provider batch information into batch headers and on-demand batches; in one-step mode
     * each header also gets compact layout information taken from the provider.
     */
    void initOnDemandBatch(IRecordProvider.RecordProviderInfo dataSourceInfo,
    					   SharedObject<? extends IRARowSet> onDemandData,
						   Collection<FieldOffsetItem> recordLayout,
						   IWorkerProgress progressListener,
						   boolean oneStepMode)
		throws SavedDataException
    {
    	// Created before the try so the catch block can dispose it when anything below fails.
    	OnDemandBatchInfo onDemandInfo = new OnDemandBatchInfo(onDemandData, recordLayout, progressListener);

    	try
    	{
	        List<IRecordProvider.BatchInfo> batchInfos = calculateOnDemandBatches(dataSourceInfo, onDemandInfo, progressListener);
	        List<BatchHeader> batchHeaders = new ArrayList<BatchHeader>();
	        for (IRecordProvider.BatchInfo bi : batchInfos)
	        {
	            BatchHeader batchHeader = new BatchHeader();
	            batchHeader.setItemCount(bi.nRecords);
	            batchHeader.setStartingAbsoluteRecordNumber(bi.startingAbsoluteRecordNumber);
	            // Default compact size; one-step mode replaces it below for database and formula
	            // batches.
	            batchHeader.setCompactItemSize(getItemSize());
                if (oneStepMode == true) 
                {
                    if (this.getBatchType().equals(BatchType.databaseBatches))
                    {
                        batchHeader.setCompactItemSize(bi.dbCompactItemSize);
                        batchHeader.setHasSpilledFieldValues(bi.dbHasSpilledFields);
                        List<BatchHeader.CompactInfo> compactInfos = new ArrayList<BatchHeader.CompactInfo>();

                        for (FieldOffsetItem foi : recordLayout)
                        {
                            // The physical record number field is placed at the end of the compact
                            // record, for example compact size 40 and field length 4 give compact
                            // offset 36.
                            if (foi.getFieldDefinition() == SpecialDatabaseField.PHYSICAL_RECORD_NUMBER)
                            {
                                compactInfos.add(new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                                                             foi.getOffsetInRecord(),
                                                                             bi.dbCompactItemSize - foi.getLengthInRecord(),
                                                                             foi.getLengthInRecord()));
                            }
                            else
                            {    
                                // Other fields are matched by field number against the provider's
                                // compact offsets; a field with no match gets no compact info.
                                for (IRecordProvider.FieldOffsetItem fieldOffsetItem : bi.dbCompactOffsets)
                                {
                                    if (fieldOffsetItem.getFieldNInRecord() == foi.getFieldNInRecord())
                                    {
                                        compactInfos.add(new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                                                                     foi.getOffsetInRecord(),
                                                                                     fieldOffsetItem.getOffsetInRecord(),
                                                                                     fieldOffsetItem.getLengthInRecord()));
                                        break;
                                    }
                                }
                            }
                        }
                        batchHeader.setCompactInfos(compactInfos);                         
                    }
                    else if (this.getBatchType().equals(BatchType.formBatches))
                    {
                        // Formula batches also change this manager's item size to the provider's
                        // formula record length.
                        setItemSize(dataSourceInfo.formulaRecordLength);
                        batchHeader.setCompactItemSize(bi.formulaCompactItemSize);
                        batchHeader.setHasSpilledFieldValues(bi.formulaHasSpilledFields);

                        List<BatchHeader.CompactInfo> compactInfos = new ArrayList<BatchHeader.CompactInfo>();
                        // Here the provider's offsets drive the loop, so only fields the provider
                        // lists get compact infos.
                        for (IRecordProvider.FieldOffsetItem fieldOffsetItem : bi.formulaCompactOffsets)
                        {
                            for (FieldOffsetItem foi : recordLayout)
                            {
                                if (fieldOffsetItem.getFieldNInRecord() == foi.getFieldNInRecord())
                                {
                                    compactInfos.add(new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                            										 foi.getOffsetInRecord(),
							                                                     fieldOffsetItem.getOffsetInRecord(),
							                                                     fieldOffsetItem.getLengthInRecord()));
                                    break;
                                }
                            }
                        }
                        batchHeader.setCompactInfos(compactInfos);                         
                    }
                }
	            batchHeaders.add(batchHeader);
	        }

	        // With no headers the shared on-demand info is disposed and the existing batch list is
	        // left as it was.
	        if (batchHeaders.size() > 0)
	        {
	            buildBatches(batchHeaders, new SharedObject<OnDemandBatchInfo>(onDemandInfo));
	        }
	        else
	        {
	            onDemandInfo.dispose();
	        }
	        
			for (Batch b : batches)
			{
				// The flag is set on every batch in the list, which is the existing list when no
				// headers were built.
				b.directlyConvertOnDemandV12Records = oneStepMode;
			}
        }
    	catch (CrystalException ex)
    	{
    		// Dispose of what you create. Don't return anything if you didn't fully succeed.
    		onDemandInfo.dispose();
    		// Any CrystalException from the steps above ends with the on-demand info disposed and
    		// rethrown wrapped in SavedDataException.
    		throw new SavedDataException((String) null, ex);
    	}
    }
      
    
    
	/**
	 * Builds batch headers from externally described saved data, with each batch's stream and
	 * spilled-field locations taken from the description, and marks every batch for record
	 * conversion.
	 */
	void initOnDemandBatch(IExternalSavedDataInfo.DataSourceInfo dataSourceInfo,
						   IExternalSavedDataInfo.BatchManagerInfo batchManagerInfo,
						   Collection<FieldOffsetItem> recordLayout,
						   IWorkerProgress progressListener) throws SavedDataException
	{
		// The bursting index is initialized only when both a manager and bursting index info are
		// present.
		if (this.burstingIndexManager != null)
        {
		    if (batchManagerInfo.burstingIndexInfo != null)
		    {
		        this.burstingIndexManager.initOnDemand(dataSourceInfo, batchManagerInfo.burstingIndexInfo);
		    }
        }

		this.variableSizedBatches = batchManagerInfo.variableSizeBatches;
		if (this.variableSizedBatches)
		{						
			progressListener.getOptimizationMonitor().recordOptimizationMiss(EngineOptimization.VARIABLE_SIZED_BATCHES);
		}
		else
		{	
			progressListener.getOptimizationMonitor().recordOptimizationHit(EngineOptimization.VARIABLE_SIZED_BATCHES);
		}

		this.v12Storage = (DirectoryEntry) dataSourceInfo.rootStorage;
		this.v12StreamInfo = batchManagerInfo.pmtStreamInfo;

		// A negative item size in the description leaves the current item size unchanged.
		if (batchManagerInfo.itemSize >= 0)
		{
			this.setItemSize(batchManagerInfo.itemSize);
		}

		List<BatchHeader> batchHeaders = new ArrayList<BatchHeader>();
		if (batchManagerInfo.batchInfos != null)
		{
            for (IExternalSavedDataInfo.BatchInfo bi : batchManagerInfo.batchInfos)
            {
                {
                    BatchHeader batchHeader = new BatchHeader();
                    batchHeader.setItemCount(bi.nRecords);
                    batchHeader.setCompactItemSize(bi.compactItemSize);
                    batchHeader.setHasSpilledFieldValues(bi.hasSpilledFields);
                    batchHeader.setPmtStreamOffset(bi.pmtStreamOffset);
                    batchHeader.setPmtStreamLength(bi.pmtStreamLength);
                    batchHeader.setPmtSpilledFldsOffset(bi.pmtSpilledFldsOffset);
                    batchHeader.setPmtSpilledFldsLength(bi.pmtSpilledFldsLength);
                    List<BatchHeader.CompactInfo> compactInfos = new ArrayList<BatchHeader.CompactInfo>();
                    for (FieldOffsetItem foi : recordLayout)
                    {
                        BatchHeader.CompactInfo ci = null;
                        // As in the provider path, the physical record number sits at the end of
                        // the compact record: compact size minus the field's length.
                        if (foi.getFieldDefinition() == SpecialDatabaseField.PHYSICAL_RECORD_NUMBER)
                        {
                            compactInfos.add(new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                                                         foi.getOffsetInRecord(),
                                                                         bi.compactItemSize - foi.getLengthInRecord(),
                                                                         foi.getLengthInRecord()));
                        }
                        else
                        {    
                            for (IExternalSavedDataInfo.FieldOffsetItem biFoi : bi.compactOffsets)
                            {
                                if (biFoi.getFieldNInRecord() == foi.getFieldNInRecord())
                                {
                                    ci = new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                                                     foi.getOffsetInRecord(), 
                                                                     biFoi.getOffsetInRecord(),
                                                                     biFoi.getLengthInRecord());
                                    break;
                                }
                            }
                            // generate a dummy CompactInfo when the batch has no compact offset for the field
                            if (ci == null)
                            {
                                ci = new BatchHeader.CompactInfo(foi.getFieldNInRecord(),
                                                                 foi.getOffsetInRecord(), 
                                                                 foi.getOffsetInRecord(),
                                                                 foi.getLengthInRecord());
                            }    
                            compactInfos.add(ci);
                        }
                    }
                    batchHeader.setCompactInfos(compactInfos);
                    batchHeaders.add(batchHeader);
                }
            }
		}

		// Starting numbers are accumulated from the item counts, for example counts 100 and 80
		// give starts 0 and 100.
		int runningAbsoluteRecordNumber = 0;
		for (BatchHeader header : batchHeaders)
		{
	        header.setStartingAbsoluteRecordNumber(runningAbsoluteRecordNumber);
	        runningAbsoluteRecordNumber += header.getItemCount();
		}

		// With no headers, the existing batch list stays as it is.
		if (batchHeaders.size() > 0)
		{
            buildBatches(batchHeaders, batchManagerInfo.pmtStreamInfo, batchManagerInfo.spilledFieldStreamInfo);
		}
		
		for (Batch b : batches)
		{
			b.convertV12Records = true;
		}
	}
	
	boolean getPhysicalOrderMatchesWithAbsoluteOrder()
	{
		// Any batches backed by external storage report a mismatch, whatever the flag says.
		return this.bPhysicalOrderMatchesWithAbsoluteOrder && this.v12Storage == null;
	}

	void setPhysicalOrderMatchesWithAbsoluteOrder(boolean c)
	{
		 this.bPhysicalOrderMatchesWithAbsoluteOrder = c;
	}

	/**
	 * Initializes the bursting index from the provider, then builds batches from its meta info,
	 * with the same provider serving as the row set for on-demand data.
	 */
	void initOnDemandBatch(SharedObject<IRecordProvider> provider,
			 			   Collection<FieldOffsetItem> recordLayout,
						   IWorkerProgress progressListener,
						   boolean oneStepMode)
		throws SavedDataException
	{
		if (this.burstingIndexManager != null)
        {
			this.burstingIndexManager.initOnDemand(provider);
        }
	    this.initOnDemandBatch(provider.get().getMetaInfo(), provider, recordLayout, progressListener, oneStepMode);
	}
	
	/**
	 * @param burstingIndexManager The burstingIndexManager to set.
	 * 
	 */
	void setBurstingIndexManager(BurstingIndexManager burstingIndexManager)
	{
		this.burstingIndexManager = burstingIndexManager;
	}

	BurstingIndexManager getBurstingIndexManager()
	{
		return this.burstingIndexManager;
	}

	
	/**
	 * Must be called after the last addNewRecord; no batch follows the last one, so nothing else
	 * has spilled it.
	 */
	void finishedAddingRecords() throws SavedDataException
	{
		// The last batch -- the one not followed by addNewBatch -- has not been spilled yet.
		spillLastBatch();
		// Zero hands every queued batch to the spiller, including any still below the low-water
		// mark.
		this.flushSpillingWaitingList(0);
		
		if (this.burstingIndexManager != null)
		{
			// Consolidation runs only after every batch has been spilled and has had its bursting
			// index built.
			this.burstingIndexManager.consolidateBurstingIndex();
		}
	}

    LEStringEncoder getLEStringEncoder()
    {
        // Created on first use and then reused for the life of this manager.
        if (this.leStringEncoder == null)
        {
            this.leStringEncoder = new LEStringEncoder();
        }

        return this.leStringEncoder;
    }
}
