/*
 * Holds a list of offsets into a stream, each marking a stored value followed by an int length,
 * and walks them with a cursor. moveTo positions the cursor and drops the cached value, length and
 * decoded pages; readCurrent and getLength then read lazily at baseOffset plus the current offset.
 * search compares a given value against the values at the offsets to locate it. getItem and
 * getItems decode the entries of the current position into Page objects through loadItems, and
 * writeEntries copies those entries out. write and read persist only the offset list, as an
 * archive record.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.DataStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Section
{
	private SectionBuffer storage;
	private DataStream readStream;
	private DataStream scratchStream;
	private long baseOffset;
	private long dataOffset;
	/**
	 * Offsets are held as Long but narrowed with intValue wherever they are read or archived.
	 */
	private List offsets = new ArrayList();
	private int currentIndex;
	private Value currentValue;
	private int currentLength;
	/**
	 * Set when readValue returns null at the current offset. readCurrent then returns null without
	 * reading again until moveTo clears it.
	 */
	private boolean exhausted;
	private List cachedItems = new ArrayList();	
	private boolean materialized;
	
	/**
	 * Bytes copied per entry by writeEntries: the full size when an entry's array flag is false,
	 * the packed size when it is true.
	 */
	private static final int FULL_ENTRY_SIZE = 129;
	private static final int PACKED_ENTRY_SIZE = 8;
	
	Section(SectionBuffer bytes, DataStream input, DataStream output, long baseOffset, long dataOffset)
	{
		storage = bytes;
		readStream = input;
		scratchStream = output;
		this.baseOffset = baseOffset;
		this.dataOffset = dataOffset;
		currentIndex = 0;
		currentValue = null;
		currentLength = 0;
		exhausted = false;
		materialized = false;
	}

	private Section()
	{
		storage = null;
		readStream = null;
		scratchStream = null;
		baseOffset = 0l;
		dataOffset = 0l;
		currentIndex = 0;
		currentValue = null;
		currentLength = 0;
		exhausted = false;
		materialized = false;
	}

	void addOffset(long sectionOffset)
	{
		Long referenceItem = new Long(sectionOffset);
		offsets.add(referenceItem);
	}

	/**
	 * Reads at most once per cursor position. The value and the int length after it are read
	 * together and kept until moveTo resets them.
	 */
	Value readCurrent()
		throws IOException
	{
		if (exhausted)
		{
			CrystalAssert.check(currentValue == null);
		}
		else if (currentValue == null)
		{
			CrystalAssert.check(currentIndex < offsets.size());
			long offset = baseOffset + ((Long)offsets.get(currentIndex)).intValue();
			readStream.seek(offset);
			currentValue = readStream.readValue(storage.getValueSource());
			
			if (currentValue == null)
				exhausted = true;
			
			currentLength = readStream.readInt();
		}
		
		return currentValue;
	}
	
	/**
	 * A negative index means advance by one, refused when the cursor is already at the last
	 * offset. A non-negative index is taken as given; if it is past the end, the cursor is clamped
	 * to the last offset and false is returned, with the cached state already reset. Example: with
	 * 3 offsets, moveTo(5) leaves the cursor at 2 and returns false.
	 */
	boolean moveTo(int index)
	{
		if ((index < 0) && (currentIndex == offsets.size() - 1))
		{
			return false;
		}
		else if (index < 0)
		{
			currentIndex++;
		}
		else
		{
			currentIndex = index;
		}
		
		exhausted = false;
		currentValue = null;
		currentLength = 0;
		cachedItems.clear();
		
		if (currentIndex >= offsets.size())
		{
			currentIndex = offsets.size() - 1;
			return false;
		}
		
		return true;
	}
	
	int count()
	{
		int spilledCount = offsets.size();
		return spilledCount;
	}
	
	/**
	 * A length of 0 counts as not yet read, so it triggers readCurrent.
	 */
	int getLength()
		throws IOException
	{
		if (currentLength == 0)
		{
			readCurrent();
		}
		
		return currentLength;
	}
	
	/**
	 * With arrayOnly set, it only checks whether the first offset holds no value. Otherwise it
	 * probes from the cursor's current index, narrowing lowBound and highBound with the storage
	 * comparator. It stops on a match, when the bounds cross, or when the probe reaches the count,
	 * leaving the cursor at the last probe. Example: with 4 offsets, cursor 0 and an item greater
	 * than the first value, lowBound becomes 1 and the next probe is (4-1)/2+1 = 2.
	 */
	boolean search(Value item, boolean arrayOnly, Long returnIndex)
		throws IOException
	{
		boolean found = false;
		Long index = null;
		int comparison = -1;
		int spilledCount = count();
		int highBound = spilledCount;
		int lowBound = 0;
		int currentIndex = this.currentIndex;
		if (highBound == 0)
		{
			
			index = new Long(0);
			CrystalAssert.check(false, "There should be at least one value in the spilled values. Should this be an exception?");
			return found;
		}
		
		if (arrayOnly)
		{
			if (moveTo(0) && (readCurrent() == null))
				found = true;
			index = null;
			index = new Long(0);
			return found;
		}
		
		// binary search over the spilled values, bounded by the original value count
		while ((comparison != 0) && (lowBound <= highBound) && (currentIndex < spilledCount))
		{
			moveTo(currentIndex);
			comparison = item.compareTo(readCurrent(), storage.getComparator());
			if (comparison != 0)
			{
				if (comparison < 0)
				{
					highBound = currentIndex - 1;
				}
				else
				{
					lowBound = currentIndex + 1;
				}
				currentIndex = ((highBound - lowBound) / 2) + lowBound;
			}
			index = null;
		}
		
		found = (comparison == 0);
		index = new Long(currentIndex);
		
		return found;
	}
	
	/**
	 * Moves to sectionIndex and returns the entryIndex-th decoded page. A section that cannot be
	 * reached, or an entry index not below the stored length, fails the assertion check and yields
	 * null.
	 */
	Page getItem(int sectionIndex, int entryIndex)
		throws IOException
	{
		
		Page item = null;
		if (!moveTo(sectionIndex) || (entryIndex >= getLength()))
		{

			CrystalAssert.check(false, "invalid index. Should this be an exception?");
			return null;
		}
		else
		{
			loadItems();
			item = (Page)cachedItems.get(entryIndex);
		}
		return item;
	}
	
	/**
	 * The returned list is the section's own cache, which the next moveTo empties.
	 */
	List getItems(int sectionIndex)
		throws IOException
	{
		if (!moveTo(sectionIndex))
		{
			CrystalAssert.check(false, "Invalid index. Should this be an exception?");
			return null;
		}
		else
		{
			loadItems();
		}
		return cachedItems;
	}
	
	static final int SPILLED_VALUES_FORMAT_VERSION = 1793;

	/**
	 * Writes the count, then each offset as a 32-bit int, inside a record tagged with the same
	 * type and version constant that read expects.
	 */
	void write(ITslvOutputRecordArchive output)
		throws ReportException, ArchiveException
	{
		output.startRecord(114, SPILLED_VALUES_FORMAT_VERSION, 4);

		int count = count();
		output.storeInt32(count);
		for (int i=0; i<count; i++)
		{
			output.storeInt32(((Long)offsets.get(i)).intValue());
		}

		output.endRecord();
	}
	
	void read(ITslvInputRecordArchive input)
		throws ReportException, ArchiveException
	{
		// Expects an empty offset list and appends the loaded offsets to it. Any remaining bytes
		// of the record are skipped.
		input.loadRecord(114, SPILLED_VALUES_FORMAT_VERSION, 46);

		int count = input.loadInt32();
		CrystalAssert.check(offsets.size() == 0);
		for (int i=0; i<count; i++)
		{
			int offset = input.loadInt32();
			Long item = new Long(offset);
			offsets.add(item);
		}

		input.skipRestOfRecord();
	}
	
	/**
	 * For each entry of the current section, reads a position as a long from readStream where it
	 * stands and writes an int to offsetsOut. With entriesOut null, the position is written
	 * unchanged. Otherwise the entry bytes are copied to entriesOut, and the int written is the
	 * new position, which starts at the output length minus storage.getEnd() and grows with each
	 * copy. Example: from a start of 0, entries packed, full, packed get offsets 0, 8, 137.
	 */
	void writeEntries(DataStream offsetsOut, DataStream entriesOut)
		throws IOException
   	{
		int sectionLength = getLength();
		long position = 0;
		byte[] buffer = new byte[FULL_ENTRY_SIZE];
	
		if (entriesOut != null)
		{
			long offset = storage.getEnd();
			position = entriesOut.getLength() - offset;
		}
	
		for (int j = 0; j < sectionLength; j++)
		{
			long readPosition = readStream.readLong();
	
			if (entriesOut != null)
			{
				// The array flag sits two bytes past the entry start, after the short size that
				// loadItems also reads.
				scratchStream.seek(readPosition +
									 dataOffset + 2);
				boolean isArray = scratchStream.readBoolean();
				scratchStream.seek(readPosition +
									 dataOffset);
				int writeSize = isArray ? PACKED_ENTRY_SIZE : FULL_ENTRY_SIZE;
	
				scratchStream.readBytes(buffer, 0, writeSize);
				entriesOut.writeBytes(buffer, 0, writeSize);
				readPosition = position;
				position += writeSize;
			}
	
			offsetsOut.writeInt((int)readPosition);
		}
   	}
	
	/**
	 * Runs only once. It replaces readStream with a new DataStream over the same underlying
	 * storage, so later reads no longer go through the earlier stream object.
	 */
	void detach()
	{
		if (materialized)
			return;
		materialized = true;
		RandomAccessStorage mainStream = readStream.getStorage();
		readStream = null;
		readStream = new DataStream(mainStream);
	}
	
	/**
	 * Decodes only when the cache is empty or its size differs from the stored length, so repeated
	 * calls at one position reuse the pages. Each entry position comes as a long from readStream.
	 * At that position plus dataOffset lie a short size and a boolean flag, then either two ints
	 * for a range or bitmap bytes.
	 */
	private void loadItems()
		throws IOException
	{
		int count = getLength();
		if (cachedItems.size() <= 0 || cachedItems.size() != count)
		{
			long pos = 0;
			Integer size = null;
			Page item = null;
			boolean isArray = false;
			for (int i = 0; i < count; ++i)
			{
				pos = readStream.readLong();
				scratchStream.seek(pos + dataOffset);
				size = new Integer(scratchStream.readShort());
				isArray = isEntryAt(pos, size);
				item = new Page(size.intValue(), isArray);
				if (isArray)
					item.setRange(readInt(),
								  readInt());
				else
					readBitmap(item.getBitmap());
				cachedItems.add(item);
			}
		}
	}
	
	/**
	 * Seeks back to the entry start when the stream is elsewhere, rereads the size and returns the
	 * flag after it. This leaves the stream just past the flag, ready for the range or bitmap
	 * reads.
	 */
	private boolean isEntryAt(long readPosition, Integer entrySize)
		throws IOException
   	{
		if (scratchStream.getPosition() != (readPosition + dataOffset))
		{
			scratchStream.seek(readPosition + dataOffset);
		}
		short size = scratchStream.readShort();
		entrySize = new Integer(size);
	
		return (scratchStream.readBoolean());
   	}
	
	private int readInt()
		throws IOException
	{
		return scratchStream.readInt();
	}
	
	private void readBitmap(Page.RunBitmap bitmap)
		throws IOException
	{
		scratchStream.readBytes(bitmap.bits, 0, 125);
	}
	

}
