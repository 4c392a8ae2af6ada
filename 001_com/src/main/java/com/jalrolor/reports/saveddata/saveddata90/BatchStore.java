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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for any class that stores batches of data. This class ensures a
 * consistent interface to Batches and BatchStore-type objects.
 */
abstract class BatchStore
{
    private static final Logger logger = LogManager
            .getLogger("com.jalrolor.reports.saveddata.saveddata90");

	/**
	 * List of Batch objects that store our data.
	 */
	protected List batches = new ArrayList(); // Batch

	/**
	 * Encryption information (needed for spilling and writing data out).
	 */
	private EncryptionInfo encryptionInfo;

	/**
	 * True if the store is spillable to disk.
	 */
	boolean spillable;

	/**
	 * How many records are in each batch (for a record store, this is the
	 * number of records to store in each batch).
	 */
	private int recordsPerBatch;
	
	/**
	 * Indicates whether record store is fixed size batches (ie. recordsPerBatch 
	 * is constant) or variable size batches.
	 */
	private boolean variableSize;

	/**
	 * Variable tracking the location to the next available record location (in
	 * bytes).
	 */
	private int nextOffset = 0;

	/**
	 * Number of records in this batch store.
	 */
	private int recordCount = 0;

	/**
	 * Store type of this store (needed to figure out file names for save
	 * information).
	 */
	private BatchType store = null;

	/**
	 * Store type of the spill store for this store type (needed to figure out
	 * file names for spill information).
	 */
	private BatchType spillStore = null;

	/**
	 * TempFileManager instance.
	 */
	protected TempFileManager tempFiles = null;

	/**
	 * LEStringEncoder instance that can be used to encode/decode strings in
	 * a Little Endian stream (by default, Java is Big Endian).
	 */
	private LEStringEncoder stringEncoder = null;
	
	/**
	 * To avoid scanning through the batches, cache the last batch that we
	 * loaded from an invocation of findBatchIndex().
	 */
	private int cachedBatchIndex = -1;
	
	/**
	 * True if one or more of the batches have been spilled into a different file.
	 */
	private boolean spilled = false;
	
    /**
     * Holds information about the different batch elements in each of the batches
     * for this batch store.  This may be null if it is empty/not used.
     */
	private SortedSet<Batch.BatchElementInfo> batchElements;
	
	/**
	 * Set to true if we found at least one batch element that has a flagToValidate.
	 */
	private boolean flaggedElementFound = false;
	
	/**
	 * Per-batch information that decides when a batch is full and how many
	 * records a new batch holds; null when batches hold recordsPerBatch records.
	 */
	private List<IRecordProvider.BatchInfo> batchInfos = null;


	/**
	 * Constructor for what should be a completely empty BatchStore object.
	 * 
	 * @param store
	 *            BatchType of this store (used for figuring out file names of
	 *            streams).
	 * @param encryptionInfo
	 *            Encryption options for this store.
	 * @param tempFiles
	 *            TempFileManager instance.
	 */
	BatchStore(BatchType store, EncryptionInfo encryptionInfo, TempFileManager tempFiles)
	{
		this.store = store;
		this.encryptionInfo = encryptionInfo;
		this.tempFiles = tempFiles;
	}

	/**
	 * Return the number of records in each batch.
	 */
	int getRecordsPerBatch()
	{
		return recordsPerBatch;
	}
	
    void setBatchInfos(List<IRecordProvider.BatchInfo> batchInfos)
    {
        this.batchInfos = batchInfos;
    }

	void setBatchLayout(int recordsPerBatch, boolean variableSize)
	{
		this.recordsPerBatch = recordsPerBatch;
		this.variableSize = variableSize;
	}
	
	
	/**
	 * Returns the record that was last written.
	 *  
	 */
	Record getLastRecord() throws SavedDataException
	{
		// Needs at least one batch whose last record exists; an empty store fails on the list
		// lookup.
		int batchIndex = batches.size() - 1;
		return getBatchRecord(batchIndex, ((Batch)batches.get(batchIndex)).getRecordCount() - 1, null);
	}
	
	
	/**
	 * Writes a value into the last record of the last batch.
	 */
	void writeValue(FieldOffsetItem fieldOffset, CrystalValue value) throws SavedDataException
	{
		// Writes into the record most recently created by addRecord, so addRecord must be called
		// before the values of each new record are written.
		int batchIndex = batches.size() - 1;
		Batch batch = (Batch)batches.get(batchIndex);
		batch.writeValue(batch.getRecordCount() - 1, fieldOffset, value);
	}



	boolean isSpilled()
	{
		return this.spilled;
	}

	void setSpilled(boolean spilled)
	{
		this.spilled = spilled;
	}

	/**
	 * Returns the record at the given record number, reusing the given record
	 * if it already holds that record number.
	 */
	Record getRecord(int recordNumber, Record record) throws SavedDataException
	{
		// check if we have loaded up this record.
		if (record instanceof DataRecord)
		{
			DataRecord dataRecord = (DataRecord) record;
			if (dataRecord.getRecordNumber() == recordNumber)
				return record;
		}

	    // Variable-size batches do not hold a fixed count, so the batch is found by search and the
	    // in-batch index is taken relative to that batch's first record number.
	    if (variableSize)
	    {
	        int batchIndex = findBatchIndex(recordNumber);
	        return getBatchRecord(batchIndex, recordNumber - ((Batch) batches.get(batchIndex)).getFirstRecordNumber(), record);
	    }
	    else
	    {
	        // Track the batch.
	        int batchIndex = recordNumber / recordsPerBatch;
	        // Fixed-size layout: with 1000 records per batch, record 2500 is batch 2, record 500.
	        // recordsPerBatch must be set by setBatchLayout first.
	        return getBatchRecord(batchIndex, recordNumber % recordsPerBatch, record);
	    }
	}

	public RecordPosition getRecordPosition(int recordNumber)
	{
	    if (variableSize)
	    {
	        int batchIndex = findBatchIndex(recordNumber);
	        Batch batch = (Batch) batches.get(batchIndex);
	        return new RecordPosition(batchIndex, recordNumber - batch.getFirstRecordNumber());
	    }
	    
	    // Track the batch.
	    int batchIndex = recordNumber / recordsPerBatch;
	    return new RecordPosition(batchIndex, recordNumber % recordsPerBatch);
	}
	

	/**
	 * Given the batch number and record number within that batch, return the
	 * given record. If record is not null, the record is cleared and
	 * repopulated from a given batch number.
	 */
	Record getBatchRecord(int batchNumber, int recordNumberInBatch, Record record)
		throws SavedDataException
	{
		// Only batch numbers past the end are reported as SavedDataException.
		if (batchNumber >= batches.size())
			throw new SavedDataException(SavedDataResources.getFactory(),
				"InvalidBatchNumber", new Integer(batchNumber));

		return getRecordInBatch((Batch) batches.get(batchNumber),
			recordNumberInBatch, record);
	}

	/**
	 * Return the record at the given record number relative to the given batch.
	 */
	private Record getRecordInBatch(Batch batch, int recordNumber,
		Record record) throws SavedDataException
	{
		return batch.getRecord(recordNumber, record);
	}

	/**
	 * Return the number of batches in this stream.
	 */
	int getBatchCount()
	{
		return batches.size();
	}
	
	/**
	 * Return the next free location in the stream relative to the beginning of this stream
	 */
	int getNextOffset()
	{
		return nextOffset;
	}

	void setNextOffset(int nextOffset)
	{
		this.nextOffset = nextOffset;
	}

	/**
	 * Return the number of records in this data store.
	 */
	int getRecordCount()
	{
		return this.recordCount;
	}

	/**
	 * Return the store type of this stream. Useful for knowing what kind of
	 * file name to generate for a peeker or saver.
	 */
	BatchType getStore()
	{
		return store;
	}

    /**
     * Returns the record count of a batch
     */
    int getBatchRecordCount(int batchNumber)
    {
        return ((Batch)batches.get(batchNumber)).getRecordCount();
    }



	boolean isSpillable()
	{
	    return spillable;
	}

	void setSpillable(boolean spillable)
	{
	    this.spillable = spillable;
	}

	byte[] getEncryptionKey()
	{
	    return this.encryptionInfo.initVector;
	}

	/**
	 * Open a data file with the given data (getDataType) specified.
	 */
	BufferedRandomAccessFile openDataFile(BatchType dataType) throws IOException
	{
	    return tempFiles.getStream(dataType.getTempFileType());
	}

	
	
	/**
	 * Return the store type for the stream that spills this data store.
	 */
	BatchType getSpillStore()
	{
	    return this.spillStore;
	}

	void setSpillStore(BatchType spillStore)
	{
		this.spillStore = spillStore;
	}
	
	/**
	 * If the last batch is full.
	 * 
	 * @return True if there is no batch or the last batch holds its full
	 *         number of records
	 */
	private boolean isLastBatchFull()
	{
		// An empty store counts as full, so the first addRecord creates the first batch.
		if (batches.size() == 0)
			return true;
		int batchIndex = batches.size() - 1;
		Batch batch = (Batch)batches.get(batchIndex);
		int recordsInBatch = batch.getRecordCount();
	    if(batchInfos != null)
	    {
	        // With batch infos, batch i is full once its record count reaches that info's count
	        // value, so there must be an info for every batch index reached.
	        return recordsInBatch == batchInfos.get(batchIndex).count;
	    }
	    else
	    {
    		return (batch.getRecordCount() == recordsPerBatch);
	    }
	}
	
	/** 
	 * Call this method when the current batch is finished
	 */
	void finishBatch()
	{
		int index = batches.size() - 1;
	    // Does nothing when no batch exists yet.
	    if (index >= 0)
	    {
		Batch batch = (Batch) batches.get(index);
	        // Unlock, finalize element values, then complete, in that order.
	        batch.unlock();    // Unlock it.
	        batch.finalizeElementValues();    // Finalize element values.
	        batch.complete();
	    }
	}

    /**
     * Adds a record.  If the last batch is full, finishBatch()
     * will be called internally, and a new batch will be added.
     */
    void addRecord()
    {
	    // finishBatch must run before addBatch, because it acts on whatever batch is last in the
	    // list.
	    if (isLastBatchFull())
	    {
		finishBatch();
		addBatch();
	    }

	    int batchIndex = batches.size() - 1;
	    Batch batch = (Batch)batches.get(batchIndex);
	    // Only the counts grow here; the record's values are written afterwards through
	    // writeValue.
	    batch.getHeader().setRecordCount(batch.getRecordCount() + 1);
	    recordCount++;
    }

	/**
	 * Sets the length of the old batch
	 */
	void setBatchLength(int batchNumber, int batchLength) throws SavedDataException
	{
		Batch oldBatch = (Batch)batches.get(batchNumber);
		oldBatch.setLength(batchLength);
	}

	/**
	 * Add an empty batch to the stream.
	 */
	void addBatch()
	{
		BatchHeader newHeader = new BatchHeader();
		// nextOffset is not advanced here, so every new batch gets the same offset unless
		// setNextOffset changes it.
		newHeader.setOffset(nextOffset);
		
        if (batchInfos != null)
        {
            // The new batch's index is the current list size, read before it is added.
            int batchIndex = batches.size();
            newHeader.setExpectedRecordCount(batchInfos.get(batchIndex).count);
        }
		
		// New batches have no package name or directory; setStorage can assign them afterwards.
		Batch newBatch = createBatch(batches.size(), null, null, newHeader);
		batches.add(newBatch);
	}

	/**
	 * Creates a new batch.
	 */
	abstract Batch createBatch(int batchNumber, String newPackageName, DirectoryEntry newDirectory, BatchHeader newHeader);

	/**
	 * Loads the list of batches into the batch list.
	 */
	void loadBatches(String newPackageName, DirectoryEntry newDirectory, List headerList)
	{
		// Clear up information about old batches.
		batches.clear();
		// Load up information about headers.
		int headerCount = headerList.size();
		// recordCount is added to, not reset, so loading adds to any count already held. spilled
		// is only ever set, never cleared, here.
		for (int i = 0; i < headerCount; i++)
		{
			BatchHeader header = (BatchHeader) headerList.get(i);
			Batch batch = createBatch(i, newPackageName, newDirectory, header);
			batches.add(batch);
			// Add the number of records in this batch into the total number of records.
			this.recordCount += header.getRecordCount();
			// care for spilled batches
			if (header.isSpilled())
				this.spilled = true;
		}

	}

	/**
	 * Write out the contents of a list of Batch objects. This object also
	 * takes time to fill out the correct location and length information.
	 * @return The number of bytes written out.
	 */
	int writeBatches(PmtFileHolder pmt, List headerList) throws IOException, SavedDataException
	{
		// For each batch, write out a record.
		int totalBytesWritten = 0;
		TemporaryFile dataStreamFile = new TemporaryFile("JRC", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
		// One 4 KB buffer and one scratch file are shared by every batch and deleted after the
		// loop.
		byte[] buffer = new byte[1024 * 4];
		try
		{
		int batchCount = batches.size();
		for (int i = 0; i < batchCount; i++)
		{
			Batch batch = (Batch) batches.get(i);
			// Figure out where we are in the stream.
			long currentStreamPos = pmt.getFile().length();
			// Write out the data to the data stream file and to the stream (and
			// optionally compress and encrypt it).
			int bytesWritten = batch.write(pmt, dataStreamFile, buffer);
			// Fix up the header.
			BatchHeader header = batch.getHeader();
			// The offset is the file length before this batch is written, so it points at the
			// batch's first byte.
			header.setStreamOffset((int) currentStreamPos);
			header.setStreamLength(bytesWritten);
			// Track the number of bytes written.
			totalBytesWritten += bytesWritten;
			// Headers are appended in batch order, so a header's position in headerList matches
			// its batch number.
			headerList.add(header);
		}
		}
		finally
		{
			dataStreamFile.closeAndDelete();
		}

		return totalBytesWritten;
	}

	/**
	 * Write out the section of this BatchStore object that spilled over to the
	 * spill file.
	 * @return The number of bytes written out.
	 */
	int writeSpilled(PmtFileHolder pmt) throws IOException, SavedDataException
	{
		int totalBytesWritten = 0;
		// Nothing is written unless at least one batch has spilled.
		if (!isSpilled())
			return totalBytesWritten;

		// For each batch, write out a record.
		BufferedRandomAccessFile dataStreamFile = openDataFile(getSpillStore());
		int batchCount = batches.size();
		for (int i = 0; i < batchCount; i++)
		{
			// Every batch must be a SpillableBatch here; batches that never spilled write 0 bytes
			// but still get a spill offset and length.
			SpillableBatch batch = (SpillableBatch) batches.get(i);
			// Figure out where we are in the stream.
			long currentStreamPos = pmt.getFile().length();
			// Write out the data to the data stream file and to the stream (and
			// optionally compress and encrypt it).
			int bytesWritten = batch.writeStream(pmt, dataStreamFile, batch.getInitVector(), batch.getSpillKey());
			// Fix up the header.
			BatchHeader header = batch.getHeader();
			header.setSpillOffset((int) currentStreamPos);
			header.setSpillLength(bytesWritten);
			// Track the number of bytes written.
			totalBytesWritten += bytesWritten;
		}
		return totalBytesWritten;
	}

	/**
	 * Sets the package name and flatfiledirectory for each batch
	 */
	void setStorage(String packageName, DirectoryEntry directory)
	{
		int batchCount = batches.size();
		for (int i = 0; i < batchCount; i++)
		{
			Batch batch = (Batch) batches.get(i);
			batch.setPackageName(packageName);
			batch.setDirectory(directory);
		}
	}
	

	/**
	 * Returns the number of records in a specified batch.
	 *  
	 */
	int getRecordCountAt(int batchIndex)
	{
	    return ((Batch) batches.get(batchIndex)).getRecordCount();
	}


    	
	/**
	 * Return the little endian string encoder.
	 */
	LEStringEncoder getStringEncoder()
	{
	    // Created on first use and reused afterwards.
	    if (stringEncoder == null)
	    {
	        stringEncoder = new LEStringEncoder();
	    }
	    return stringEncoder;
	}

	
	/**
	 * Returns the batch number of a given record number
	 */
	private int findBatchIndex(int recordNumber)
	{
	    if (!variableSize)
	    {
	        return recordNumber / recordsPerBatch;
	    }
	    
	    // Check the cached index.
	    if (cachedBatchIndex != -1 && cachedBatchIndex < batches.size())
	    {
	        Batch batch = (Batch) batches.get(cachedBatchIndex);
	        int recordNumberInOuterStore = batch.getFirstRecordNumber();
	        int lastRecordNumberInOuterStore = recordNumberInOuterStore + batch.getRecordCount() - 1;
	        if (recordNumber >= recordNumberInOuterStore && recordNumber <= lastRecordNumberInOuterStore)
	        {
	            return cachedBatchIndex;
	        }
	    }
	    
	    // Binary search over the half-open range [minIndex, maxIndex). This relies on batches
	    // being ordered by first record number. Example: first numbers 0, 40, 90 with counts 40,
	    // 50, 10. For record 95, index 1 covers 40..89, so minIndex becomes 2, and index 2 covers
	    // 90..99.
	    int minIndex = 0;
	    int maxIndex = batches.size();
	    int index = (minIndex + maxIndex) / 2;
	    while (minIndex < maxIndex)
	    {
	        Batch batch = (Batch)batches.get(index);
	        int recordNumberInOuterStore = batch.getFirstRecordNumber();
	        int lastRecordNumberInOuterStore = recordNumberInOuterStore + batch.getRecordCount() - 1; 
	        if (recordNumber >= recordNumberInOuterStore && recordNumber <= lastRecordNumberInOuterStore)
	        {
	            cachedBatchIndex = index;
	            return index;
	        }
	        if (recordNumber < recordNumberInOuterStore)
	        {
	            maxIndex = index;
	        }
	        else
	        {
	            minIndex = index + 1;
	        }
	        index = (minIndex + maxIndex) / 2;
	    }
	    // Also reached for an empty store or a number past the last record.
	    throw new IllegalArgumentException("InvalidRecordNumber");
	}
	
	/**
	 * Convert the batch number and record number in batch to the 'global' 
	 * record number in a combined view of all the records.
	 */
	int toGlobalIndex(int batchIndex, int recordNumberInBatch)
	{
        // Inverse of getRecordPosition. Example: 1000 per batch, batch 2, record 5 gives 2005.
        if (!variableSize)
        {
            return batchIndex * getRecordsPerBatch() + recordNumberInBatch;
        }
	    return ((Batch) batches.get(batchIndex)).getFirstRecordNumber() + recordNumberInBatch;
	}
	
	void finalizeBatches()
	{
		BufferedRandomAccessFile streamFile = null;
        int batchCount = batches.size();
        for (int i = 0; i < batchCount; i++)
        {
            Batch batch = (Batch) batches.get(i);
            batch.finalizeBatch();
        }
	}
	
	void setBatchElements(SortedSet<Batch.BatchElementInfo> batchElements)
	{
		this.batchElements = batchElements;
		// Reset before scanning, so replacing the set, or passing null, clears the earlier result.
		this.flaggedElementFound = false;
		if (this.batchElements != null)
		{
			// Just loop through the batchElements found and if we find one, break out....
			for (Batch.BatchElementInfo info : batchElements)
			{
				// The first flagged element is enough.
				if (info.isFlaggedToValidate())
				{
					flaggedElementFound = true;
					break;
				}
			}
		}
	}

	SortedSet<Batch.BatchElementInfo> getBatchElements()
	{
		return this.batchElements;
	}
	
	boolean hasFlaggedElements()
	{
		return this.flaggedElementFound;
	}
	

}
