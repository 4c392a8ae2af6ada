package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.saveddata.SavedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A store that segments information into batches of memo values.
 */
class FixedSizeBatchStore extends LabeledIndex
{
	/**
	 * The default number of bytes to allocate per entry in the store if another
	 * one is not specified.
	 */
	static final int DEFAULT_ENTRY_BYTES = 12;

	/**
	 * The maximum number of batches we would like to have.
	 */
	static final int MAX_BATCHES = 1000;

	/**
	 * The maximum number of bytes allowed in a batch.
	 */
	static final int MAX_BATCH_BYTES = 10240;

	/**
	 * Number of bytes in each entry.
	 */
	int entryBytes = DEFAULT_ENTRY_BYTES;

	/**
	 * Number of bytes in each row.
	 */
	int rowBytes;

	/**
	 * All of the batch's headers.
	 */
	List batchHeaders = new ArrayList(); // BatchHeader
	

	FixedSizeBatchStore(int maxNumRecords, String packageName, EncryptionInfo encryptionInfo, TempFileManager tempFileManager)
	{
		super(BatchType.DATABASE_MEMO_INFO, packageName, encryptionInfo, tempFileManager);
		configureBatches(maxNumRecords, encryptionInfo);
		setSpillStorage(BatchType.DATABASE_MEMO_VALUES);
	}

	private void configureBatches(int maxNumReecords, EncryptionInfo encryptionInfo)
	{
		// figure out how many records fit in each batch.
		this.rowBytes = maxNumReecords * this.entryBytes;
		int numRecordsPerBatch;

		// would MAX_BATCHES rows exceed the maximum batch size?
		if (FixedSizeBatchStore.MAX_BATCHES * this.rowBytes > FixedSizeBatchStore.MAX_BATCH_BYTES)
		{
			// if so, then we should cap the amount of records per batch to MAX_BATCH_BYTES
			numRecordsPerBatch = FixedSizeBatchStore.MAX_BATCH_BYTES / this.rowBytes;
		}
		else
		{
			// else, MAX_BATCHES records per batch should suffice.
			numRecordsPerBatch = FixedSizeBatchStore.MAX_BATCHES;
		}
		
		setBatchLayout(numRecordsPerBatch, false);
		// addBatch stamps this offset onto each new batch.
		setStartNumber(this.rowBytes);
	}


	void setBatchHeaders(List batchHeaders)
	{
		this.batchHeaders = batchHeaders;		
	}
	
	@Override
	void startBatch()
	{
		BatchHeader header = new BatchHeader();
		// Stream offsets chain. A header follows the previous one, so a header at 100 with length
		// 50 puts the next at 150.
		if (this.batchHeaders.size() == 0)
		{
			header.setTotalBytes(0);
		}
		else 
		{
			BatchHeader lastBatchHeader = (BatchHeader) this.batchHeaders.get(this.batchHeaders.size() - 1);
			header.setTotalBytes(lastBatchHeader.getTotalBytes() + lastBatchHeader.getHeaderFlags());
		}
		// Must be added before super.addBatch, because createBatch looks up batchHeaders at the
		// new batch number.
		this.batchHeaders.add(header);
		super.startBatch();
	}
	
	/**
	 * Creates a new batch.
	 */
	@Override
	Batch createBatch(int batchNumber, String newPackageName, DirectoryEntry newDirectory, BatchHeader newHeader)
	{
		// batchHeaders needs an entry at batchNumber; before loadBatches, setBatchHeaders must
		// provide one per loaded header.
		return new MemoBatch(this, batchNumber, this.longOffsets, newPackageName, newDirectory, newHeader, (BatchHeader) this.batchHeaders.get(batchNumber));
	}



	/**
	 * Write out the contents of a list of Batch objects. This object also
	 * takes time to fill out the correct location and length information.
	 * @return The number of bytes written out.
	 */
	 int writeFixedBatches(PmtFileHolder pmt, List headerList) throws IOException, SavedDataException
	{
		// For each batch, write out a record.
	    BufferedRandomAccessFile spillFile = openFile(getSpillStorage());
		int totalBytesWritten = 0;
		
		int batchCount = batches.size();
		for (int i = 0; i < batchCount; i++)
		{
			MemoBatch batch = (MemoBatch) batches.get(i);
			// Figure out where we are in the stream.
			long currentStreamPos = pmt.getFile().length();
			// Write out the data to the data stream file and to the stream (and
			// optionally compress and encrypt it).
			int bytesWritten = batch.writeSpilled(pmt, spillFile, batch.getStreamKey(), batch.buildHeaderBlock());
			// Fix up the header.
			BatchHeader header = (BatchHeader)this.batchHeaders.get(i);
			header.setTotalBytes((int) currentStreamPos);
			header.setHeaderFlags(bytesWritten);
			// Track the number of bytes written.
			totalBytesWritten += bytesWritten;
		}

		// headerList ends up holding this store's batchHeaders, with their stream offsets and
		// lengths updated above.
		headerList.clear();
		headerList.addAll(this.batchHeaders);
		return totalBytesWritten;		
	}
}
