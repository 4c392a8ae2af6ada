package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * For one value of an index field, collects the batches and record positions that hold it, then
 * writes the value with the offsets of its saved entries.
 */
class PendingSpills
{

    private List pending = new ArrayList();
    private List offsets = new ArrayList();
    private CrystalValue value;
    private FieldIndex owner;
    private int lastBatchNumber;

    PendingSpills(CrystalValue crystalvalue, FieldIndex fieldindex)
    {
        value = crystalvalue;
        owner = fieldindex;
    }

    CrystalValue getValue()
    {
        return value;
    }

    /**
     * Positions from the same batch share one entry. Only the last entry is reused, when its
     * batch number equals the batch index, so batches must arrive in ascending index order.
     */
    void addEntry(Batch batch, int i)
    {
        int j = batch.getBatchNumber();
        IndexEntry indexentry = null;
        if(pending.size() > 0)
        {
            IndexEntry last = (IndexEntry)pending.get(pending.size() - 1);
            if(lastBatchNumber == j)
                indexentry = last;
        }
        if(indexentry == null)
        {
            CrystalAssert.assertTrue(pending.size() == 0 || lastBatchNumber < j);
            indexentry = new IndexEntry(batch, this);
            pending.add(indexentry);
            lastBatchNumber = j;
        }
        CrystalAssert.assertTrue(indexentry != null);
        indexentry.add(i);
    }

    FieldIndex getOwner()
    {
        return owner;
    }

    void writeTo(LEBufferedRandomAccessFile lebufferedrandomaccessfile)
        throws IOException
    {
        // Flushing first ensures every pending entry has an offset before the count is written.
        flushPending();
        lebufferedrandomaccessfile.writeValue(owner.getValueType(), value, owner.getField().getSize());
        // The offset count goes out as an unsigned short, followed by each offset as a 32-bit int.
        lebufferedrandomaccessfile.writeUnsignedShort(offsets.size());
        int i = offsets.size();
        for(int j = 0; j < i; j++)
            lebufferedrandomaccessfile.writeInt(((Long)offsets.get(j)).intValue());

    }

    private void flushPending()
        throws IOException
    {
        if(pending.size() == 0)
            return;
        LEBufferedRandomAccessFile lebufferedrandomaccessfile = owner.getDataFile();
        long l = owner.getDataBaseOffset();
        long l1 = 0L;
        lebufferedrandomaccessfile.syncPosition();
        int i = pending.size();
        for(int j = 0; j < i; j++)
        {
            IndexEntry indexentry = (IndexEntry)pending.get(j);
            // Each entry is appended at the end of the data file, and its offset is stored minus
            // the owner's data base offset. For example, file length 1000 with base offset 200
            // gives 800.
            long l2 = lebufferedrandomaccessfile.getFileLength();
            indexentry.save(lebufferedrandomaccessfile);
            Long entryOffset = new Long(l2 - l);
            offsets.add(entryOffset);
        }

        pending.clear();
        long l3 = lebufferedrandomaccessfile.syncPosition();
        // The section size covers everything from the data base offset to the new end.
        owner.setSectionSize(l3 - l);
    }
}
