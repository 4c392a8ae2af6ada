package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A batch whose values can be spilled to a separate spill file.
 */
abstract class SpillableBatch extends Batch
{
	/**
	 * Field slot caches table.
	 */
	private Map fieldSlots = new HashMap();
	
	/**
	 * See spillValue() and setSpillStart().
	 */
	private long spillStart = Long.MAX_VALUE;
	
	/**
	 * The number of bytes that were spilled to disk for this batch (used by 
	 * writeStream).
	 */
	private long spilledBytes = 0;

	public SpillableBatch(BatchStore container, int batchNumber, boolean unloaded, String packageName, DirectoryEntry flatFileDirectory, BatchHeader header)
	{
		super(container, batchNumber, unloaded, packageName, flatFileDirectory, header);
	}
	
	LabeledIndex getContainer()
	{
		return (LabeledIndex)getBatchStore();
	}
	
	/**
	 * Slots are cached per offset item and never recomputed, so recordLength and the header's
	 * compact infos only matter on the first call.
	 */
	DataRecord.FieldSlot getFieldSlot(FieldOffsetItem offsetItem, int recordLength)
	{
		// Check to see if we have exact info.
		DataRecord.FieldSlot cachedFieldSlot = (DataRecord.FieldSlot)fieldSlots.get(offsetItem);
		if (cachedFieldSlot != null)
			return cachedFieldSlot;
		
		List compactOffsets = getHeader().getCompactInfos();
		
		// No exact information, need to calculate it.
		FieldDefinition fieldDefinition = offsetItem.getDefinition();
		int fieldLength = fieldDefinition.getFieldLength();
		int fieldOffset = offsetItem.getOffset();

		DataRecord.FieldSlot fs = new DataRecord.FieldSlot();

		if (compactOffsets != null)
		{
			// Each compacted range before the field shifts it left by that range's length.
			// Example: a range from 10 to 20 and a field at 30 gives a slot offset of 20.
			int cumulativeAdjust = 0;
			int compactionAdjust = 0;
			// With no range after the field, the record's end bounds it.
			int adjustedEnd = recordLength;
			Iterator it = compactOffsets.iterator();
			while (it.hasNext())
			{			
				BatchHeader.CompactInfo ci = (BatchHeader.CompactInfo)it.next();
				int adjustedOffsetBegin = ci.getBegin()+cumulativeAdjust;
				int adjustedOffsetEnd = ci.getEnd()+cumulativeAdjust;
				if (adjustedOffsetEnd - 2 >= fieldOffset)
				{				
					adjustedEnd = adjustedOffsetBegin;
					compactionAdjust = adjustedOffsetEnd - adjustedOffsetBegin;
					break;
				}
				else
				{
					cumulativeAdjust += (adjustedOffsetEnd - adjustedOffsetBegin);
				}
			}

			fs.offset = fieldOffset - cumulativeAdjust;
			fs.length = fieldLength;
			
			// Check to see if string value crossing the end of this record.  If so,
			// adjust the field length by the length of the subsequent compacted range.
			if (fieldDefinition.getValueType() == ValueType.stringType
				&& fieldLength + fs.offset + cumulativeAdjust > adjustedEnd)
			{
				// A string running into the next compacted range loses that range's length.
				fs.length -= compactionAdjust;
			}
		}
		else
		{
			fs.offset = fieldOffset;
			fs.length = fieldLength;
		}

		fieldSlots.put(offsetItem, fs);

		return fs;
	}
	
	int getDataSize()
	{
		return getHeader().getDataSize();
	}
	
	/**
	 * Returns true if spillStart has been set yet.
	 */
	boolean hasSpillStart()
	{
	    // Long.MAX_VALUE marks an unset spill start.
	    return spillStart != Long.MAX_VALUE;
	}
	
    /**
     * Set spillStart directly.
     */
    void setSpillStart(long spillStart)
    {
        this.spillStart = spillStart;
    }
	
	/**
	 * Get the file offset to where these records are spilled to.
	 */
	long getSpillStart()
	{
		return this.spillStart;
	}

    /**
     * Update the spilledBytes variable.
     */
    void addSpilledBytes(long delta)
    {
        this.spilledBytes += delta;
    }
	
	/**
	 * Write out a value to the spill stream (will create the spill file if 
	 * it does not exist).
	 * @return The spilled value used to identify the spilt record. 
	 */
	SpilledFieldInfo spillValue(byte[] buffer) throws SavedDataException
	{
		try
		{
		    BatchStore store = getBatchStore();
		    BatchHeader header = getHeader();
		    
		    BufferedRandomAccessFile spillFile = store.openDataFile(store.getSpillStore());
            long filePos = spillFile.length();
            // The first spill of this batch fixes its start at the current end of the shared spill
            // file and marks the store and header as spilled.
            if (!header.isSpilled())
            {
                this.setSpillStart(filePos);
                store.setSpilled(true);
                header.setSpilled(true);
            }
            spillFile.seek(filePos);
            spillFile.write(buffer);
            // The position returned is relative to this batch's spill start. Example: start 4096,
            // write at 4200, gives 104.
            filePos -= this.getSpillStart();
            // writeStream copies from spillStart for spilledBytes bytes, so this batch's spills
            // are expected to be adjacent in the file.
            this.addSpilledBytes(buffer.length);
            return new SpilledFieldInfo(true, (int)filePos, buffer.length);
		}
		catch (IOException ioe)
		{
		    throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", ioe);
		}	
	}

	int writeStream(
		PmtFileHolder pmt,
		BufferedRandomAccessFile spillFile, 
		byte[] initVector, 
		byte[] spillfileData) throws IOException, SavedDataException
	{
	    // A batch that never spilled writes nothing and returns 0.
	    if (!getHeader().isSpilled())
	    {
	    	return 0;
	    }
	    
	    CrystalAssert.assertTrue(hasSpillStart());	    
	    StreamBuilder.StreamOptions so = new StreamBuilder.StreamOptions();
	    // Spilled data is always compressed and encrypted with an integrity check.
	    so.compressed = true;
	    so.encryption.useIntegrity = true;
	    so.encryption.initVector = initVector;
	    so.encryption.key = spillfileData;
	    return StreamBuilder.writeEncodedRange(spillFile, this.spillStart, this.spilledBytes, so, pmt.getFile()); 
	}
}
