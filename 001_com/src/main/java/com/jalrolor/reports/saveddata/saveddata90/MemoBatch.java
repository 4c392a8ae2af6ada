/*
 * Stores memo and blob values for a batch of records: each record holds a 12-byte locator per
 * field, and the value bytes are appended to the layout's spill storage. setItemValue hands the
 * work to MemoRecord.writeMemo, which calls back into spillValue or spillEmpty and writes the
 * returned offset and length into the locator. readRecord and readRecordInto build MemoRecord
 * views that later read values back with the stream key and buildHeaderBlock.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

class MemoBatch extends OffsetTable
{

    /**
     * Kept apart from the inherited header: its total byte count becomes each record's data
     * offset, and its header flags are returned as the block size.
     */
    private BatchHeader memoHeader;

    MemoBatch(LabeledIndex labeledindex, int i, boolean flag, String s, DirectoryEntry directoryentry, BatchHeader batchheader, BatchHeader memoBatchHeader)
    {
        super(labeledindex, i, flag, s, directoryentry, batchheader);
        memoHeader = memoBatchHeader;
    }

    @Override
    Record readRecord(int i)
        throws SavedDataException
    {
        // The inherited header's group start is the record stride, passed as the record's offset
        // argument; setItemValue places item i at byte i * groupStart, so with 48, item 3 starts
        // at byte 144.
        int j = getHeader().getGroupStart();
        return new MemoRecord(getItem(i, (byte[])null), j, this, getLabeledIndex().getName(), getStorage(), memoHeader.getTotalBytes());
    }

    @Override
    Record readRecordInto(int i, Record record)
        throws SavedDataException
    {
        if(!(record instanceof MemoRecord))
        {
            // A record of another type cannot be reused, so after the assertion a new MemoRecord
            // is built instead.
            CrystalAssert.assertWithMessage(false, "Why did we pass a non-memo record into the memo batch?");
            return readRecord(i);
        } else
        {
            // Passes the record's own data array to getItem and reinitializes that same record,
            // data offset included, instead of creating a new one.
            int j = getHeader().getGroupStart();
            ((MemoRecord)record).initialize(getItem(i, record.data), j, this, getLabeledIndex().getName(), getStorage(), memoHeader.getTotalBytes());
            return record;
        }
    }

    @Override
    void setItemValue(int i, FieldOffsetItem fieldoffsetitem, CrystalValue crystalvalue)
        throws SavedDataException
    {
        int j = getHeader().getGroupStart();
        MemoRecord.writeMemo(this, getBuffer(), i * j, fieldoffsetitem, crystalvalue);
    }

    @Override
    int getBlockSize()
    {
        return memoHeader.getHeaderFlags();
    }

    // 16-byte block: locator count, byte size and locator size (12), little-endian
    byte[] buildHeaderBlock()
    {
        CrystalAssert.assertWithMessage(true, "The Rijndael block size is NOT 16.");
        byte block[] = new byte[16];
        // Example: a start number of 120 gives a count of 10 and the bytes 0A 00 00 00 78 00 00 00
        // 0C 00 00 00 followed by four zeros; the division truncates, so 130 also gives 10.
        int i = getLayout().getStartNumber();
        int j = 12;
        int k = i / j;
        block[0] = (byte)(k & 0xff);
        block[1] = (byte)(k >> 8 & 0xff);
        block[2] = (byte)(k >> 16 & 0xff);
        block[3] = (byte)(k >> 24 & 0xff);
        block[4] = (byte)(i & 0xff);
        block[5] = (byte)(i >> 8 & 0xff);
        block[6] = (byte)(i >> 16 & 0xff);
        block[7] = (byte)(i >> 24 & 0xff);
        block[8] = (byte)(j & 0xff);
        block[9] = (byte)(j >> 8 & 0xff);
        block[10] = (byte)(j >> 16 & 0xff);
        block[11] = (byte)(j >> 24 & 0xff);
        block[12] = 0;
        block[13] = 0;
        block[14] = 0;
        block[15] = 0;
        return block;
    }

    // appends the value, prefixed by its 4-byte length, to the spill file
    @Override
    SpilledFieldInfo spillValue(byte bytes[])
        throws SavedDataException
    {
        long l;
        try
        {
            RecordBatchManager batchstore = getLayout();
            BatchHeader batchheader = getHeader();
            BufferedRandomAccessFile bufferedrandomaccessfile = batchstore.openFile(batchstore.getSpillStorage());
            l = bufferedrandomaccessfile.length();
            // The compressed flag marks that this batch has already spilled; the first spill
            // records the current file end as the batch's spill start and flags the layout as
            // holding long batches, so later spills keep that base.
            if(!batchheader.isCompressed())
            {
                setSpillStart(l);
                batchstore.setContainsLongBatches(true);
                batchheader.setCompressed(true);
            }
            bufferedrandomaccessfile.seek(l);
            byte lengthPrefix[] = new byte[4];
            LERawData.putLongAsInt((long)bytes.length, lengthPrefix, 0);
            bufferedrandomaccessfile.write(lengthPrefix);
            bufferedrandomaccessfile.write(bytes);
            // Offsets are relative to the spill start: if the first spill begins at file length
            // 5000 and writes 20 bytes plus the prefix, it gets offset 0, and the next begins at
            // 5024 with offset 24. The returned length leaves out the prefix, while the spilled
            // total counts it.
            l -= getSpillStart();
            addSpilledLength(bytes.length + lengthPrefix.length);
        }
        catch(IOException ioexception)
        {
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", ioexception);
        }
        return new SpilledFieldInfo(true, (int)l, bytes.length);
    }

    /**
     * Spills a null value as a zero-valued 4-byte prefix with no data after it, using the same
     * first-spill setup as spillValue, and reports length 0 at the new offset.
     */
    SpilledFieldInfo spillEmpty()
        throws SavedDataException
    {
        long l;
        try
        {
            RecordBatchManager batchstore = getLayout();
            BatchHeader batchheader = getHeader();
            BufferedRandomAccessFile bufferedrandomaccessfile = batchstore.openFile(batchstore.getSpillStorage());
            l = bufferedrandomaccessfile.length();
            if(!batchheader.isCompressed())
            {
                setSpillStart(l);
                batchstore.setContainsLongBatches(true);
                batchheader.setCompressed(true);
            }
            bufferedrandomaccessfile.seek(l);
            byte lengthPrefix[] = new byte[4];
            bufferedrandomaccessfile.write(lengthPrefix);
            l -= getSpillStart();
            addSpilledLength(lengthPrefix.length);
        }
        catch(IOException ioexception)
        {
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", ioexception);
        }
        return new SpilledFieldInfo(true, (int)l, 0);
    }
}
