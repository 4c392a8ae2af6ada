/*
 * Base for batch items whose values are kept as bytes in the document's random-access storage
 * rather than inline. readBytes takes the permanent path when a directory entry was given and the
 * temporary path otherwise. Both paths open the storage from the batch base's storage key and read
 * linePosition bytes at an offset counted from the batch's start offset. On the permanent path, a
 * batch not yet loaded first has the named stream decoded from the directory and appended to the
 * end of that storage, with its start recorded. The static helpers turn a string or binary value
 * into field info through the batch header.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.DecryptingInputStream;
import com.dranetor.reports.common.io.ByteStrings;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

abstract class ValueBase extends BatchItem
{

	public ValueBase(byte[] data, int textOffset, SpillingBatch theader, String recordName, DirectoryEntry directory)
	{
		super(data, textOffset, theader);
		this.recordName_ = recordName;
		this.directory_ = directory;
	}
	
	/**
	 * Resets the name and directory along with the item fields, so a reused item may switch
	 * between the permanent and temporary read paths.
	 */
	void setSourceFields(byte[] data, int offset, Batch batch, String recordName, DirectoryEntry directory)
	{
		super.setFields(data, offset, batch);
		this.recordName_ = recordName;
		this.directory_ = directory;
	}
	
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

	private DirectoryEntry directory_;
	private String recordName_;

	SpillingBatch getBatch2()
	{
		return (SpillingBatch)getBatch();
	}

	String readString(int layoutVersion, int lineNumber, int rowIndex, int linePosition, byte[] key, byte[] salt)
		throws SavedDataException
	{
		byte[] stringBytes = readBytes(layoutVersion, lineNumber, rowIndex, linePosition, key, salt);

		// The last two bytes read are left out of decoding, so linePosition must be at least 2.
		return this.getBatch().getItemFormat().decode(stringBytes, 0, stringBytes.length - 2);
	}

	byte[] readBytes(int layoutVersion, int lineNumber, int rowIndex, int linePosition, byte[] key, byte[] salt)
		throws SavedDataException
	{
		byte[] stringBytes;

		if (directory_ != null)
		{
			stringBytes = readPermanent(layoutVersion, lineNumber, rowIndex, linePosition, key, salt);
		}
		else
		{
			stringBytes = readTemporary(layoutVersion, lineNumber, rowIndex, linePosition);
		}
		return stringBytes;
	}

	byte[] readPermanent(int layoutVersion, int lineNumber, int rowIndex, int linePosition, byte[] key, byte[] salt)
		throws SavedDataException
	{
		try
		{
			SpillingBatch theHeader = getBatch2();
			BatchBase doc = theHeader.getBatchBase();
			RandomAccessStorage src = doc.openStorage(doc.getStorageKey());
			// For a batch not yet loaded, the storage's current length becomes the batch start
			// offset before the decoded bytes are appended there. Later offsets are then counted
			// from that point.
			if (!theHeader.isLoaded())
			{
				theHeader.setStartOffset(src.length());

				decodeInto(layoutVersion, theHeader.getStoredSize(), rowIndex, key, salt, src);
			}
			byte[] stringBytes = new byte[linePosition];
			long batchStart = theHeader.getStartOffset();
			CrystalAssert.check(batchStart != Long.MAX_VALUE);
			// Reads linePosition bytes at lineNumber past the batch start; rowIndex only feeds the
			// decode step above.
			src.seek(batchStart + lineNumber);
			src.read(stringBytes);
			return stringBytes;
		}
		catch (IOException ex)
		{
			logger.error("Failed to retrieve spilled fields from permanent storage.");
			throw new SavedDataException(SavedDataResources.getFactory(), "SpilledStorageInvalid", recordName_, ex);
		}
	}

	/**
	 * Opens the named stream with decompression and decryption turned off and reads size raw
	 * bytes. It then decrypts them with key and salt and inflates the result. The first lineNumber
	 * inflated bytes are skipped and the rest is appended at the current end of dest. Reading
	 * stops early once available reports 0, and a short read fails the bytes-read assertion check.
	 */
	private void decodeInto(int layoutVersion, int size, int lineNumber, byte[] key, byte[] salt, RandomAccessStorage dest)
		throws IOException
	{
		StorageStreams.Options options = new StorageStreams.Options();
		options.decompress = false;
		options.decryption.enabled = false;
		InputStream sourceStream = StorageStreams.open(directory_, recordName_, layoutVersion, options);
		byte[] buffer = new byte[size];
		int bytesRead = 0;
		try
		{
			while (bytesRead < size && sourceStream.available() > 0)
			{
				bytesRead += sourceStream.read(buffer, bytesRead, size - bytesRead);
			}
		}
		finally
		{
			sourceStream.close();
		}
		CrystalAssert.check(bytesRead == size, "End of stream ended before expected.");
		ByteArrayInputStream sourceBytes = new ByteArrayInputStream(buffer);
		DecryptingInputStream decryptStream = new DecryptingInputStream(sourceBytes, key, salt);
		InputStream inflaterStream = new InflaterInputStream(decryptStream);
		CrystalAssert.check(inflaterStream.skip(lineNumber) == lineNumber, "The number of bytes skipped != headerBlockSize.");
		dest.seek(dest.length());
		// The copy buffer reuses size as its length. Each chunk is written as read, and a -1 read
		// just loops back to test available again.
		byte[] onebyte = new byte[size];
		while (inflaterStream.available() > 0)
		{
			int readSize = inflaterStream.read(onebyte);
			if (readSize == -1) continue;
			dest.write(onebyte, 0, readSize);
		}
		inflaterStream.close();
	}


	/**
	 * ByteStrings turns the string into bytes, which are then parsed the same way as binary
	 * values.
	 */
	static SpilledFieldInfo loadFromString(SpillingBatch theHeader, StringValue value)
		throws SavedDataException
	{
		return loadFromBytes(theHeader, ByteStrings.toBytes(value.getString()));
	}

	static SpilledFieldInfo loadFromValue(SpillingBatch theHeader, BinaryValue value)
		throws SavedDataException
	{
		return loadFromBytes(theHeader, value.getBytes());
	}

	static SpilledFieldInfo loadFromBytes(SpillingBatch theHeader, byte[] theBytes)
		throws SavedDataException
	{
		SpilledFieldInfo info = theHeader.loadFieldInfo(theBytes);
		return info;
	}


	/**
	 * Nothing is decoded here; the bytes must already be in storage, read at the batch start plus
	 * lineNumber plus rowIndex. Example: with a start of 1000, lineNumber 40 and rowIndex 8,
	 * linePosition bytes are read from 1048.
	 */
	byte[] readTemporary(int layoutVersion, int lineNumber, int rowIndex, int linePosition)
		throws SavedDataException
	{
		byte[] stringBytes = new byte[linePosition];
		try
		{
			BatchBase doc = this.getBatch2().getBatchBase();
			RandomAccessStorage src = doc.openStorage(doc.getStorageKey());
			src.seek(getBatch2().getStartOffset() + lineNumber + rowIndex);
			src.read(stringBytes);
			return stringBytes;
		}
		catch (IOException ex)
		{
			logger.error("Failed to retrieve spilled fields from temporary storage.");
			throw new SavedDataException(SavedDataResources.getFactory(), "FailedToReadSpilledValue", ex);
		}
	}

}
