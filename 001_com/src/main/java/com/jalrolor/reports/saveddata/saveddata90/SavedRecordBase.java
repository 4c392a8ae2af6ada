package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

/**
 * This class is designed to be the base class for records stored in the saveddata. It
 * contains functionality for reading and spilling string and binary values.
 */
abstract class SavedRecordBase extends Record {
	private static final Logger logger = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90");

	/**
	 * The name of the stream to read data from
	 */
	private String streamName;

	/**
	 * The directory entry to read the spilled data from, if this is an archived record
	 * set
	 */
	private DirectoryEntry directoryEntry;

	/**
	 * Create a new SavedRecordBase from data obtained by a specified offset, with
	 * streamName and directoryEntry set to read field records.
	 * 
	 * @param data the data to read in record format from
	 * @param recordSize the size of each record
	 * @param batch the batch this record is associated with
	 * @param streamName name of the stream to read (when directoryEntry is set)
	 * @param directoryEntry the directory to read from (if this is an archived record
	 * set)
	 */
	public SavedRecordBase(byte[] data, int recordSize, OffsetTable batch, String streamName,
					DirectoryEntry directoryEntry) {
		super(data, recordSize, batch);

		// A null directoryEntry makes reads go to the temporary spill file instead of the archived
		// stream.
		this.streamName = streamName;
		this.directoryEntry = directoryEntry;
	}

	/**
	 * Setup this sub-class of SavedRecord with associated state information prior to use.
	 * 
	 * @param data the data to read in record format from
	 * @param recordSize the size of each record
	 * @param batch the batch this record is associated with
	 * @param streamName name of the stream to read (when directoryEntry is set)
	 * @param directoryEntry the directory to read from (if this is an archived record
	 * set)
	 */
	void initialize(byte[] data, int recordSize, Batch batch, String streamName,
					DirectoryEntry directoryEntry) {
		super.reset(data, recordSize, batch);

		this.streamName = streamName;
		this.directoryEntry = directoryEntry;
	}

	/**
	 * Convenience method for getting access to the offset table/saved field batch
	 * associated with this record.
	 * 
	 * @return the associated offset table
	 */
	OffsetTable getOffsetTable() {
		// Only valid when the record belongs to an OffsetTable; any other batch fails this cast.
		return (OffsetTable) getBatch();
	}

	/**
	 * Search through the data to find the null terminator (pattern 0x0000) from the
	 * specified offset.
	 * 
	 * @param data the data to search through
	 * @param startIndex the index to start the search from
	 * @return the offset of the terminator from the startIndex.
	 */
	protected static int findTerminator(byte[] data, int startIndex) throws SavedDataException {
		// loop through the value 2 bytes at a time looking for the 0x0000 (null)
		// terminator
		int i = 0;
		int dataLength = data.length;
		boolean terminatorFound = false;
		// Scans 2-byte pairs aligned to startIndex and stops once fewer than 2 bytes remain. The
		// result is relative to startIndex: {0x41,0,0,0} from 0 gives 2. Data with no terminator,
		// including an empty array, throws.
		for (; startIndex + i + 1 < dataLength; i += 2) {
			if (data[startIndex + i] == 0 && data[startIndex + i + 1] == 0) {
				terminatorFound = true;
				break;
			}
		}
		if (!terminatorFound) {
			throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
		}
		return i;
	}

	/**
	 * Convenience function to read a spilled string value.
	 * 
	 * @param streamOffset the offset to open the stream at
	 * @param location the location to read from
	 * @param headerSize the size of the header to be skipped
	 * @param size pre-compact size as specified by the record
	 * @param encryptionKey key for encryption
	 * @param encryptionIV initialization vector for encryption
	 * @return The string value from the spill.
	 * @exception SavedDataException if there is an error reading the spilled value from
	 * the stream
	 */
	String readString(int streamOffset, int location, int headerSize, int size, byte[] encryptionKey, byte[] encryptionIV)
					throws SavedDataException {
		// get the spilled data in per-element-compact format
		byte[] spilledData = readSpilled(streamOffset, location, headerSize, size, encryptionKey, encryptionIV);

		// find where the 0x0000 terminator is and then parse the string
		int terminatorPos = findTerminator(spilledData, 0);
		// Decodes terminatorPos bytes, which excludes the terminator itself.
		String ret = this.getBatch().getStringEncoder().decodeRange(spilledData, 0, terminatorPos);

		// return the string
		return ret;
	}

	/**
	 * Convenience function to read a spilled binary value into a byte array.
	 * 
	 * @param streamOffset the offset to open the stream at
	 * @param location the location to read from
	 * @param headerSize the size of the header to be skipped
	 * @param size pre-compact size as specified by the record
	 * @param encryptionKey key for encryption
	 * @param encryptionIV initialization vector for encryption
	 * @return The binary value from the spill, as a byte array.
	 * @exception SavedDataException if there is an error reading the spilled value from
	 * the stream
	 * 
	 */
	byte[] readSpilled(int streamOffset, int location, int headerSize, int size, byte[] encryptionKey, byte[] encryptionIV)
					throws SavedDataException {
		// Archived record sets read from the encrypted stream. Otherwise the temporary spill file
		// is used.
		if (directoryEntry != null)
			return readEncryptedSpilled(streamOffset, location, headerSize, size, encryptionKey, encryptionIV);
		else
			return readTempSpilled(streamOffset, location, headerSize, size);
	}

	byte[] readEncryptedSpilled(int streamOffset, int location, int headerSize, int size, byte[] encryptionKey, byte[] encryptionIV)
					throws SavedDataException {
		try {
			// get the table for this record
			OffsetTable table = getOffsetTable();

			// get the storage & the spill storage
			LabeledIndex storage = table.getLabeledIndex();
			// The first read decodes the whole block into spill storage once. Later reads only
			// seek into it.
			BufferedRandomAccessFile spillStorage = storage.openFile(storage.getSpillStorage());

			// if we haven't spilled yet, do it now
			if (!table.isSpilled()) {
				// pull out the fields and write them to disk

				// note the position where the spill starts
				long newSpillStart = spillStorage.getFilePointer();

				// decrypt and decompress the block into the spill storage
				decodeSpilledStream(streamOffset, table.getBlockSize(), headerSize, encryptionKey, encryptionIV, spillStorage);
				// recorded only once the block is decoded, so a failed decode is tried again
				table.setSpillStart(newSpillStart);
			}

			// create a byte array to hold the spilled data
			byte[] data = new byte[size];

			// skip to the position
			long spillStart = table.getSpillStart();
			CrystalAssert.assertTrue(spillStart != Long.MAX_VALUE);
			// headerSize is not added here, because the header was already skipped while decoding.
			// readTempSpilled adds it instead.
			spillStorage.seek(spillStart + location);

			// read the amount specified by size
			spillStorage.readFully(data);

			// we're done
			return data;

		} catch (IOException e) {
			logger.error("Failed to retrieve spilled fields from permanent storage.");
			throw new SavedDataException(SavedDataResources.getFactory(), "SpilledStorageInvalid", streamName, e);
		}
	}

	/**
	 * Convenience function to read the spilled values from a stream in permanent storage.
	 * 
	 * @param streamOffset the offset to open the stream at
	 * @param blockSize the size of the block to read
	 * @param headerSize the size of the header to be skipped
	 * @param encryptionKey key for encryption
	 * @param encryptionIV initialization vector for encryption
	 * @param spillStorage the spill storage
	 * @throws IOException if reading the stream or writing the spill storage fails
	 */
	private void decodeSpilledStream(int streamOffset, int blockSize, int headerSize, byte[] encryptionKey, byte[] encryptionIV, BufferedRandomAccessFile spillStorage)
					throws IOException {
		// open up our input stream
		StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		// The raw bytes are read as stored, because the block is decrypted and inflated by hand
		// below.
		options.compressed = false;
		options.encryption.useIntegrity = false;
		InputStream in = StreamBuilder.openStreamAt(directoryEntry, streamName, streamOffset, options);
		try {
			// read one block, which is then decrypted and uncompressed
			byte[] blockData = new byte[blockSize];

			// as long as there is data, keep reading it
			int read = 0;
			// The loop ends early if available() reports 0. The assert below catches a block
			// shorter than blockSize.
			while (read < blockSize && in.available() > 0) {
				int newRead = in.read(blockData, read, blockSize - read);
				read += newRead;
			}

			CrystalAssert.assertTrue(read == blockSize, "End of stream ended before expected.");

			// wrap with the decryption and decompression streams (key and IV in the order writeEncodedRange encrypts with)
			in.close();
			in = new ByteArrayInputStream(blockData);
			in = new RijndaelDecryptionInputStream(in, encryptionIV, encryptionKey);
			in = new InflaterInputStream(in);
			// skip past the header
			long bytesSkipped = in.skip(headerSize);

			// The header is skipped in the decompressed data, so headerSize counts clear bytes.
			CrystalAssert.assertTrue(bytesSkipped == headerSize, "The number of bytes skipped != headerBlockSize.");

			// seek to the current file pointer
			spillStorage.seek(spillStorage.getFilePointer());

			// copy the uncompressed block
			byte[] writeBuffer = new byte[blockSize];
			// Copies whatever inflates after the header, appending at the current spill position.
			// A read result of -1 is never written.
			while (in.available() > 0) {
				int clearBlockLength = in.read(writeBuffer);
				if (clearBlockLength != -1)
					// write the data
					spillStorage.write(writeBuffer, 0, clearBlockLength);
			}

		} finally {
			// The raw stream is closed here if reading its block fails, else before the wrappers
			// replace it; this then closes the last wrapper.
			in.close();
		}
	}

	/**
	 * Convenience function to spill some data in the supplied string
	 * 
	 * @param table the table we are spilling data into
	 * @param value the string to spill
	 * 
	 * @return a field creator object which has been populated with the result of the
	 * spill
	 */
	static SpilledFieldInfo spillString(OffsetTable table, StringValue value) throws SavedDataException {
		// get the encoding for this data
		byte[] encoding = LEStringEncoder.encode(value.getString());
		return spillBytes(table, encoding);
	}

	/**
	 * Convenience function to spill binary data
	 * 
	 * @param table the table we are spilling the data into
	 * @param value the binary value to spill
	 * 
	 * @return a field creator object which has been populated with the result of the
	 * spill
	 */
	static SpilledFieldInfo spillBinary(OffsetTable table, BinaryValue value) throws SavedDataException {
		byte[] encoding = value.getBytes();
		return spillBytes(table, encoding);
	}

	/**
	 * Convenience function to spill raw bytes
	 * 
	 * @param table the table we are spilling the data into
	 * @param value the byte array to spill
	 * 
	 * @return a field creator object which has been populated with the result of the
	 * spill
	 */
	static SpilledFieldInfo spillBytes(OffsetTable table, byte[] value) throws SavedDataException {
		// spill the encoded data
		return table.spillValue(value);
	}

	/**
	 * Read a spilled value from disk.
	 * 
	 * @param streamOffset the offset to open the stream at (not used here)
	 * @param location the location in the spill of the spilled data
	 * @param headerSize the size of the header to skip over
	 * @param spillSize the size of the spilled data
	 * 
	 * @return a byte array containing the spilled data
	 * @exception SavedDataException if an error occurs reading the spilled value
	 */
	byte[] readTempSpilled(int streamOffset, int location, int headerSize, int spillSize) throws SavedDataException {
		// create a byte array to hold the spilled data
		byte[] data = new byte[spillSize];

		try {
			// grab our input file
			LabeledIndex owner = getOffsetTable().getLabeledIndex();
			BufferedRandomAccessFile spillFile = owner.openFile(owner.getSpillStorage());

			// get the location of the spill
			spillFile.seek(getOffsetTable().getSpillStart() + location + headerSize);

			// read the spilled data
			spillFile.readFully(data);
		} catch (IOException e) {
			logger.error("Failed to retrieve spilled fields from temporary storage.");
			throw new SavedDataException(SavedDataResources.getFactory(), "FailedToReadSpilledValue", e);
		}

		// return the data
		return data;
	}
}
