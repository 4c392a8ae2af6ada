/*
 * Holds the bookkeeping a batch needs while its items are not in memory: item count, item size,
 * batch size, flags, an optional per-item index, optional spill offset and count with a sorted
 * flag, plus a name and storage entry set by the owning store. read fills these fields from one
 * versioned record of a ReportInputStream, reading them in a fixed order. Records with a newer
 * version or a different tag are rejected before any field changes. The remaining values are set
 * and read through the plain accessors.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.records.RecordPrefix;
import com.dranetor.reports.common.records.RecordVersion;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.records.ReportInputStream;
import com.dranetor.reports.saveddata.SavedDataResources;

/**
 * Keeps track of data that is needed for when the batch is not in memory.
 */
class BatchHeader
{
    void setItemCount(int count)
    {
        itemCount = count;
    }

    int getItemCountValue()
    {
        return itemCount;
    }

    int getBatchIndexValue()
    {
        return batchIndex;
    }

    void setBatchIndex(int value)
    {
        batchIndex = value;
    }

    void setItemSize(int size)
    {
        itemSize = size;
    }

    int getItemSize()
    {
        return itemSize;
    }

    int getBatchSize()
    {
        return batchSize;
    }

    void setBatchSize(int size)
    {
        batchSize = size;
    }

    int getFlags()
    {
        return flags;
    }

    void setFlags(int value)
    {
        flags = value;
    }

    int[] getIndexes()
    {
        return indexes;
    }

    String getName()
    {
        return name;
    }

    void setName(String value)
    {
        name = value;
    }

    DirectoryEntry getStorageEntry()
    {
        return storageEntry;
    }

    void setStorageEntry(DirectoryEntry value)
    {
        storageEntry = value;
    }

    int getSpillOffset()
    {
        return spillOffset;
    }

    int getSpillCount()
    {
        return spillCount;
    }

    boolean isSorted()
    {
        return sorted;
    }

    void save(ITslvOutputRecordArchive eventListener)
        throws ReportException, ArchiveException
    {
        CrystalAssert.assertTrue(
            false,
            "Cannot save batch header. Unimplemented.");
    }

    void read(ReportInputStream input)
        throws ReportException, ArchiveException
    {
        // Read the version prefix.
        RecordVersion version = new RecordVersion();
        // The version object is passed in empty and its number is checked just after, so
        // readPrefix fills it as well as returning the prefix tag.
        RecordPrefix prefix = input.readPrefix(version);

        // Check the version.
        if (version.number <= VERSION_MAX && prefix.tag == 'm')
        {
            // The stream carries no field names, so these four ints must be read in exactly this
            // order: item count, item size, batch size, flags.
            itemCount = input.readInt();
            itemSize = input.readInt();
            batchSize = input.readInt();
            flags = input.readInt();
            int temp = 0;
        
            // Read in the index. (Optional)
            temp = input.readCount();
            // A count of zero or less leaves indexes null rather than an empty array, so callers
            // of getIndexes must handle null.
            if (temp > 0) {
                indexes = new int[temp];
                for (int i = 0; i < indexes.length; i++)
                {
                    indexes[i] = input.readInt();
                }
            }
            
            // Read in the spill data. (Optional)
            if (input.bytesLeftInRecord() > 0)
            {
                spillOffset = input.readInt();
                spillCount = input.readInt();
                sorted = input.readBoolean();
            }
        } else {
            // Thrown before endRecord is reached, and before any field is assigned, so a rejected
            // record leaves this header unchanged.
            throw new ReportException(SavedDataResources.getFactory(), "InvalidRecordFound");
        }
        
        input.endRecord();
    }

    private static final int VERSION_MIN = 0x800;
    private static final int VERSION_MAX = 0x801;
    private static final int VERSION_CURRENT = VERSION_MAX;

    private int itemCount = 0;
    /**
     * Stays -1 until setBatchIndex is called; read never sets it, nor name or storageEntry.
     */
    private int batchIndex = -1;
    private int itemSize = 0;
    private int batchSize = 0;
    private int flags = 0;
    private int[] indexes; 
    private String name;
    private DirectoryEntry storageEntry;
    private int spillOffset = 0;
    private int spillCount = 0;
    private boolean sorted;
}
