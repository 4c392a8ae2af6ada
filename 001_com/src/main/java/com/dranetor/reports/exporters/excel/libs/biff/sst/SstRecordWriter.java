package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.common.io.RandomAccessByteArray;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.EXTSST;

import java.io.IOException;

/**
 * Writes out the shared string table (SST), split into CONTINUE records
 * where a block is full, followed by its EXTSST record.
 *
 * @see #write()
 **/
class SstRecordWriter
{
	//
	// Fields.
	//

	/** The string table to serialize to disk, according to the Excel BIFF specification.
	 *
	 * @see #write()
	 **/
	private final BIFFStringTable stringTable;

	/** This is where the block data is written.  As blocks are exhausted, they are
	 * flushed to disk and followed by a CONTINUE header record.
	 **/
	private final IEndianWriter writer;

	/** A temporary buffer that is used to write out just one block's worth of data.
	 * Once a block has been filled, it will be flushed to disk.
	 **/
	private final RandomAccessByteArray buffer;

	/** The EXTSST record that is to go immediately following the SST record.
	 **/
	private final EXTSST extSst;

	/** The type of the record currently being filled: SST for the first block,
	 * CONTINUE for the following ones.
	 *
	 * @see #startNewBlock()
	 * @see #finishBlock()
	 **/
	private BIFFRecordType recordType = BIFFRecordType.SST;

	/** The stream position at which the current block starts, used to calculate
	 * the offsets stored in the EXTSST record.
	 *
	 * @see #startNewBlock()
	 * @see #finishBlock()
	 **/
	private long sstStreamPos;

	/** How many more bytes remain in the current record, starting from the current buffer position.
	 *
	 * @see #startNewBlock()
	 * @see #finishBlock()
	 **/
	private long blockRemaining;

	//
	// Methods on java.lang.Object.
	//

	/** Constructor.
	 *
	 * @param _stringTable
	 *   the string table to write.
	 * @param _writer
	 *   The endian I/O object to write the records to.
	 **/
	public SstRecordWriter(BIFFStringTable _stringTable, IEndianWriter _writer)
	{
		// Keep these for the duration of the "write()" operation.

		this.stringTable = _stringTable;
		this.writer = _writer;

		// Pre-allocate the partial record storage: one full record plus its header.

		this.buffer = new RandomAccessByteArray(8228);

		this.extSst = new EXTSST();
	}

	//
	// Auxiliary methods.
	//

	private void patchBlockSize() throws IOException
	{
		// Example: with 8224 bytes available and 100 left, the record body holds 8124 bytes.
		long blockSizeUsed = 8224 - blockRemaining;

		// The buffer holds the whole block including its 4-byte record header; bytes 2 and 3 are
		// the little-endian body length.
		byte[] recordHeader = buffer.toByteArray();

		recordHeader[2] = (byte) (blockSizeUsed & 0xFF);
		recordHeader[3] = (byte) ((blockSizeUsed >> 8) & 0xFF);

		// Flush them immediately to prevent overwriting them below.

		writer.write(recordHeader);
	}

	private void startNewBlock() throws IOException
	{
		// Save the stream position of the beginning of the next block.

		sstStreamPos = writer.getPosition();
		// reset() must follow the getPosition() call above, since the previous block was already
		// flushed by patchBlockSize().
		buffer.reset();

		blockRemaining = 8224;

		// Start the CONTINUE record header; its size is patched in later.

		recordType = BIFFRecordType.CONTINUE;

		buffer.write(recordType.getValue());
		// Placeholder for the record length, filled in by patchBlockSize() once the block is
		// complete.
		buffer.write(0);
	}

	private void finishBlock() throws IOException
	{
		patchBlockSize();
		startNewBlock();
	}

	private long currentPosition() throws IOException
	{
		// Buffered bytes are not yet in the writer, so both positions are added to get the true
		// stream offset.
		return writer.getPosition() + buffer.getPosition();
	}

	/** Do the writing work.  Assumes a pristine stream position.
	 *
	 * @return true when all strings were written
	 * @throws IOException
	 *   if the underlying endian-writer throws it.
	 **/
	public boolean write() throws IOException
	{
		// Write an empty SST record if there are no strings.

		int stringCount = stringTable.size();

		// With no strings the record body is just the two 4-byte counts, 8 bytes, which matches 2
		// + 2 + 2 + 2.
		if (0 == stringCount)
		{
			final int extraCount = 0;
			final int uniqueCount = 0;

			writer.write(BIFFRecordType.SST.getValue());
			writer.write(2 + 2 + 2 + 2);
			writer.writeInt(extraCount);
			writer.writeInt(uniqueCount);

			return extSst.write(writer);
		}

		// Remember the starting position of the SST record as well.

		sstStreamPos = currentPosition();

		// A full record, less the two string counts written below.

		blockRemaining = 8216;

		// Start writing the first real record.

		recordType = BIFFRecordType.SST;

		buffer.write(recordType.getValue());
		buffer.write(0);
		// Both the total and the unique count are the table size, since every entry in the table
		// is written once.
		buffer.writeInt(stringCount);
		buffer.writeInt(stringCount);

		// Absolute position of the first string: past the 4-byte record header and the two 4-byte
		// counts.
		long sstRecordStart = sstStreamPos + 2 + 2 + 4 + 4;
		IBIFFString containedString = null;

		// recordHeaderSize is the 6-byte reserve used below to decide whether a split string's
		// header still fits.
		for (int index = 0, recordHeaderSize = 6; index < stringCount; ++index)
		{
			containedString = stringTable.get(index);

			int overallStringSize = containedString.getByteCount();

			// Every eighth string gets an EXTSST entry with its stream position
			// and its offset within the current block.

			if (0 == index % 8)
			{
				long extsstGroupAbsoluteStart = currentPosition();
				long extsstGroupRelativeOffset = extsstGroupAbsoluteStart - sstStreamPos;

				// The block-relative offset is cast to short; blocks are at most 8228 bytes, so it
				// fits.
				extSst.addEntry(new EXTSST.ISSTINF((int) extsstGroupAbsoluteStart, (short) extsstGroupRelativeOffset));

				if (index < stringCount - 1)
				{
					IBIFFString nextString = stringTable.get(index + 1);

					if (blockRemaining < nextString.getHeaderSize())
						index += 0;
				}
			}

			if (overallStringSize <= blockRemaining)
			{
				containedString.write(buffer);

				blockRemaining -= overallStringSize;
			}

			else
			{
				int headerSize = containedString.getHeaderSize();

				// If the string header plus that reserve does not fit, the string starts in a
				// fresh CONTINUE record instead.
				if (blockRemaining < headerSize + recordHeaderSize)
				{
					// No, as header won't fit, actually -- start a new record.

					finishBlock();
				}

				containedString.writeHeader(buffer);
				blockRemaining -= headerSize;

				// Special (complicated) case: The string may require multiple
				// blocks to fit, so keep writing until it is all written out, even if
				// some of it is in a second, independent CONTINUE record.

				int charDataSize = containedString.getCharDataSize();

				if (charDataSize <= blockRemaining)
				{
					containedString.writeChars(buffer);

					blockRemaining -= charDataSize;
				}

				else
				{
					// The character data doesn't fit into the current block; start
					// a new one if there is hardly any room left.

					if (blockRemaining < 6)
						finishBlock();

					int remainingCharCount = containedString.getText().length();
					// Characters take two bytes each, so an odd leftover byte stays unused in this
					// block.
					int largestWriteCount = (int) (blockRemaining / 2);

					if (largestWriteCount < remainingCharCount)
					{
						int writeCount, offset = 0;

						for (writeCount = largestWriteCount;;)
						{
							containedString.writeCharRange(buffer, offset, writeCount);

							// Shrink all accounting variables.

							blockRemaining -= writeCount * 2;
							offset += writeCount;
							remainingCharCount -= writeCount;

							// If we've reached the end, then break out of the loop.

							if (0 == remainingCharCount)
								break;

							// Another iteration; flush the block.

							finishBlock();

							// Write a byte for the split string's new option
							// flags, and update the block-size counter.

							buffer.write((byte) 1);

							blockRemaining -= 1;

							writeCount = (int) (blockRemaining / 2);

							if (writeCount > remainingCharCount)
								writeCount = remainingCharCount;
						}
					}

					else
					{
						// We can fit the whole string into the current block,
						// so just get this done with.

						containedString.writeChars(buffer);

						blockRemaining -= remainingCharCount * 2;
					}
				}

				// Most strings have no extra data, so this whole "fitting" section is
				// skipped.  Only those strings with extra data (formatting runs) need
				// to be fit into the current record.

				int extraDataSize = containedString.getExtraDataSize();

				if (0 != extraDataSize)
				{
					if (extraDataSize > blockRemaining)
					{
						int remainingCount = containedString.getFormattingRunCount();
						int writeCount, runSize = 4;
						int offset = 0;

						// Each formatting run takes 4 bytes; runs are never split across records.
						writeCount = (int) (blockRemaining / runSize);

						if (0 == writeCount)
						{
							finishBlock();

							writeCount = (int) (blockRemaining / runSize);
						}

						for (writeCount = Math.min(remainingCount, writeCount);;)
						{
							containedString.writeFormattingRange(buffer, offset, writeCount);

							// Shrink all accounting variables.

							blockRemaining -= writeCount * runSize;
							offset += writeCount;
							remainingCount -= writeCount;

							// If we've reached the end, then break out of this loop.

							if (0 == remainingCount)
								break;

							// Another iteration; flush the block.

							finishBlock();

							writeCount = (int) (blockRemaining / runSize);

							if (writeCount > remainingCount)
								writeCount = remainingCount;
						}
					}

					// Otherwise just write the formatting-run data to
					// the current block.

					else
					{
						containedString.writeFormattingRuns(buffer);

						blockRemaining -= extraDataSize;
					}
				}
			}
		}

		// And flush the last block as well.

		patchBlockSize();

		// And write the EXTSST record.

		extSst.write(writer);

		return true;
	}
}
