/*
 * Tracks which records of each batch pass a filter, with one bitset per batch index, a running
 * count of selected records, and a flag marking the filter complete. Callers fill it with add,
 * clear or updateFilterUsingBurstingIndex, call setComplete, and only then query it through
 * isRecordInFilter or getNFilteredRecordsInBatch. store writes the count, batch count and flag to
 * the stream and the bitsets as a compressed, encrypted block to the file, and Load reads them
 * back in the same order. The last block location is remembered and reused by copy until any
 * change clears it.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.D;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.collection.CrystalBitSet;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

class DataFilter {
	private static final Logger logger = Logger.getLogger(DataFilter.class);
	private static final int DATAFILTER_STREAM_VERSION = 3072;
	/**
	 * add and clear adjust this count instead of recounting, so it equals the set bits only while
	 * each record is added once and cleared once.
	 */
	private int nFilteredRecords = 0;
	private List<CrystalBitSet> vectors = new ArrayList<CrystalBitSet>();
	/**
	 * Gates the query methods. Only setComplete sets it, clear and dispose reset it, and it is
	 * stored and loaded with the filter.
	 */
	private boolean bFilterComplete = false;
	private BDPPmtFileHolder currentFile = null;
	private BDPPmtStreamInfo currentStreamInfo = null;

	/**
	 * Marks one record, first creating empty batches up to nBatch. For example, with two vectors,
	 * add(4, 7) appends vectors 2, 3 and 4 and sets bit 7 of vector 4. The assertions require a
	 * record in 0 to 999 that is not already marked; with assertions off, a repeated add still
	 * increments the count.
	 */
	void add(int nBatch, int nRecord) {
		assert (0 <= nBatch);
		assert (0 <= nRecord && nRecord < 1000);
		if (this.vectors.size() <= nBatch) {
			for (int i = this.vectors.size(); i <= nBatch; ++i)
				this.vectors.add(
						new CrystalBitSet(1024));
		}
		CrystalBitSet vector = this.vectors.get(nBatch);
		assert (vector != null);
		assert (!vector.get(nRecord));
		vector.set(nRecord);
		++this.nFilteredRecords;
		clearCurrentFileInfo();
	}

	/**
	 * Reverse of add. The batch must exist and the record must be marked, and the vector list is
	 * never shrunk.
	 */
	void clear(int nBatch, int nRecord) {
		assert (0 <= nBatch && nBatch < this.vectors.size());
		assert (0 <= nRecord && nRecord < 1000);
		CrystalBitSet vector = this.vectors.get(nBatch);
		assert (vector != null);
		assert (vector.get(nRecord));
		vector.clear(nRecord);
		--this.nFilteredRecords;
		clearCurrentFileInfo();
	}

	/**
	 * Calls before setComplete throw SavedDataException with FilterIsNotComplete.
	 */
	boolean isRecordInFilter(int nBatch, int nRecord) throws SavedDataException {
		if (!isComplete()) {
			throw new SavedDataException("JRC00003508",
					(Throwable) null, SavedDataResources.getFactory(), "FilterIsNotComplete");
		}
		return isRecordInFilterInternal(nBatch, nRecord);
	}

	/**
	 * Skips the completion check. A batch past the vector list, or an index the bitset rejects
	 * with IndexOutOfBoundsException, counts as not filtered.
	 */
	boolean isRecordInFilterInternal(int nBatch, int nRecord) throws SavedDataException {
		if (nBatch >= this.vectors.size())
			return false;
		try {
			return this.vectors.get(nBatch).get(nRecord);
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Counts the set bits in the batch; a batch that add never created counts 0.
	 */
	int getNFilteredRecordsInBatch(int nBatch) throws SavedDataException {
		if (!isComplete()) {
			throw new SavedDataException("JRC00003509",
					(Throwable) null, SavedDataResources.getFactory(), "FilterIsNotComplete");
		}
		if (nBatch >= this.vectors.size())
			return 0;
		return this.vectors.get(nBatch).cardinality();
	}

	int getNTotalFilteredRecords() {
		return this.nFilteredRecords;
	}

	/**
	 * Repeats the record count and vector count to fill 16 bytes; for 5 records in 2 batches it
	 * holds the ints 5, 2, 5, 2. load restores both values before reading the block, so it
	 * rebuilds the same IV.
	 */
	private byte[] getEncryptionIV() {
		ByteBuffer buff = ByteBuffer.allocate(16);
		buff.putInt(this.nFilteredRecords);
		buff.putInt(this.vectors.size());
		buff.putInt(this.nFilteredRecords);
		buff.putInt(this.vectors.size());
		return buff.array();
	}

	private StreamBuilder.StreamOptions getStreamOptions() {
		StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		options.isCompressed = true;
		options.encryptionInfo.E = true;
		options.encryptionInfo.F = D.L;
		options.encryptionInfo.B = getEncryptionIV();
		return options;
	}

	/**
	 * The header keeps this order: count, vector count, complete flag, version, block offset,
	 * block length, and load reads exactly this sequence. The bitset block is copied from the
	 * remembered file when unchanged, and written fresh otherwise.
	 */
	void store(BDPPmtFileHolder newFile, V stream) throws SaveLoadException {
		stream.A(3602, 3072, 4);
		int nVectorSize = this.vectors.size();
		stream.storeInt32(this.nFilteredRecords);
		stream.storeInt32(nVectorSize);
		stream.storeBoolean(this.bFilterComplete);
		long vectorsStartPosition = -1L;
		long vectorsLength = -1L;
		try {
			vectorsStartPosition = newFile.getFile().getFilePointer();
			if (this.currentFile != null) {
				vectorsLength = this.currentStreamInfo.getLength();
				this.currentFile.getFile().seek(this.currentStreamInfo.getOffset());
				long copied = DataPump.pump(
						DataPump.createSource(this.currentFile.getFile()),
						DataPump.createSink(newFile.getFile()), vectorsLength);
				if (copied < vectorsLength) {
					throw new SaveLoadException("JRC00003510",
							(Throwable) null, SavedDataResources.getFactory(), "FailedToCopyStream");
				}
			} else {
				TempOutputStream cryptFileStream = new TempOutputStream();
				try {
					writeVectorsToStream(newFile, cryptFileStream);
				} finally {
					cryptFileStream.close();
				}

				// This length is measured to the file's end, so it matches the block only when the
				// block was appended at the end of newFile.
				vectorsLength = newFile.getFile().length() - vectorsStartPosition;
			}
		} catch (IOException e) {
			logger.error("Failed to save the DataFilter");
			throw new SaveLoadException("JRC00003511", null, e);
		}

		stream.storeInt32(3072);
		stream.storeInt64(vectorsStartPosition);
		stream.storeInt64(vectorsLength);
		stream.A();
		this.currentFile = newFile;
		this.currentStreamInfo = new BDPPmtStreamInfo(3072,
				vectorsStartPosition, vectorsLength);
	}

	/**
	 * Private, so callers go through Load, which starts from the empty filter the assertion
	 * requires. Empty bitsets are created first so readVectorsFromStream can fill them by index.
	 */
	private void load(BDPPmtFileHolder file, L stream) throws SaveLoadException {
		stream.A(3602,
				3072, 3601);
		this.nFilteredRecords = stream.loadInt32();
		int nVectorSize = stream.loadInt32();
		this.bFilterComplete = stream.loadBoolean();
		int dataFilterVersion = stream.loadInt32();
		long vectorsStart = stream.loadInt64();
		long vectorsLength = stream.loadInt64();
		stream.A();

		assert (this.vectors.isEmpty());
		if (this.vectors instanceof ArrayList) {
			((ArrayList) this.vectors).ensureCapacity(nVectorSize);
		}
		for (int i = 0; i < nVectorSize; ++i) {
			this.vectors.add(
					new CrystalBitSet(1024));
		}
		try {
			// A version other than 3072 is rejected after the header is consumed and before the
			// block is read.
			if (dataFilterVersion != 3072) {
				throw new SaveLoadException("JRC00003512",
						(Throwable) null, SavedDataResources.getFactory(), "UnknownDFStream");
			}
			readVectorsFromStream(file, vectorsStart);
		} catch (IOException e) {
			logger.error("Failed to read record filter vectors.");
			throw new SaveLoadException("JRC00003513",
					(Throwable) null, SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", e);
		}
		this.currentFile = file;
		this.currentStreamInfo = new BDPPmtStreamInfo(dataFilterVersion, vectorsStart,
				vectorsLength);
	}

	static DataFilter Load(BDPPmtFileHolder file, L stream) throws SaveLoadException {
		DataFilter loadedFilter = new DataFilter();
		loadedFilter.load(file, stream);
		return loadedFilter;
	}

	boolean isComplete() {
		return this.bFilterComplete;
	}

	void setComplete() {
		this.bFilterComplete = true;
		clearCurrentFileInfo();
	}

	/**
	 * Writes each bitset as its byte length followed by its bytes, in batch order.
	 * DataOutputStream passes writes straight to cryptFileStream, which StreamBuilder then saves
	 * into file.
	 */
	private void writeVectorsToStream(BDPPmtFileHolder file, TempOutputStream cryptFileStream)
			throws IOException {
		DataOutputStream vectorStream = new DataOutputStream(cryptFileStream);
		Iterator itVectors = this.vectors.iterator();
		while (itVectors.hasNext()) {
			CrystalBitSet vector = (CrystalBitSet) itVectors.next();
			byte[] bytesVector = vector.toByteArray();
			vectorStream.writeInt(bytesVector.length);
			vectorStream.write(bytesVector);
		}

		StreamBuilder.saveToStream(cryptFileStream, getStreamOptions(), file.getFile());
	}

	/**
	 * Reads exactly as many length-prefixed bitsets as vectors holds, so the vector list must
	 * already have the stored size.
	 */
	void readVectorsFromStream(BDPPmtFileHolder file, long offset)
			throws IOException {
		DataInputStream dataStream = StreamBuilder.getDataInputStream(file, offset,
				getStreamOptions());

		int i = 0;
		for (int nCount = this.vectors.size(); i < nCount; ++i) {
			int length = dataStream.readInt();
			byte[] bVector = new byte[length];
			dataStream.readFully(bVector);
			CrystalBitSet vector = this.vectors.get(i);
			vector.set(bVector);
		}
	}

	public DataFilter() {
	}

	/**
	 * Maps the nRecord-th filtered record of a batch to a bit position through nthSetBit, passing
	 * nRecord + 1. There is no completion or range check, so an unknown batch throws from
	 * List.get.
	 */
	int getAbsoluteRecordN(int nBatch, int nRecord) {
		CrystalBitSet vector = this.vectors.get(nBatch);

		int nAbsoluteRecord = vector.nthSetBit(nRecord + 1);
		return nAbsoluteRecord;
	}

	void clear() {
		this.nFilteredRecords = 0;
		this.bFilterComplete = false;
		this.vectors.clear();
		clearCurrentFileInfo();
	}

	private void clearCurrentFileInfo() {
		this.currentFile = null;
		this.currentStreamInfo = null;
	}

	/**
	 * Unlike clear, sets vectors to null, so any later call that reaches vectors throws
	 * NullPointerException.
	 */
	public void dispose() {
		this.vectors = null;
		this.nFilteredRecords = 0;
		this.bFilterComplete = false;
		clearCurrentFileInfo();
	}

	/**
	 * Fills an empty filter from existing bitsets, OR-ing each into a new one so that later add or
	 * clear calls leave the caller's bitsets unchanged. The count is the sum of each copy's
	 * cardinality, and the filter is not marked complete here.
	 */
	void updateFilterUsingBurstingIndex(List<CrystalBitSet> vectorsToCopy) {
		assert (this.nFilteredRecords == 0);
		assert (this.vectors.isEmpty());
		this.vectors.clear();
		for (int i = 0; i < vectorsToCopy.size(); ++i) {
			CrystalBitSet vectorToCopy = (CrystalBitSet) vectorsToCopy.get(i);
			CrystalBitSet vector = new CrystalBitSet(
					1024);
			vector.or(vectorToCopy);
			this.nFilteredRecords += vector.cardinality();
			this.vectors.add(vector);
		}
		clearCurrentFileInfo();
	}
}
