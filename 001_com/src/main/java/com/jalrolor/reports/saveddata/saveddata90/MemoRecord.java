/*
 * Reads and writes memo and blob values for one record of a MemoBatch: the record bytes hold a
 * 12-byte locator per field position, and the values sit in spill storage. writeMemo spills the
 * value through the batch, writes the returned offset and length into the field's locator and adds
 * the locator count to the batch header's flags. getValue reads the locator back and fetches the
 * string or bytes with the batch's stream key and header block. initialize points an existing
 * instance at another item, as MemoBatch.readRecordInto does.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.DataFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class MemoRecord extends SavedRecordBase
{

    private static final int PREFIX_SIZE = 4;
    /**
     * Base position passed to readString and readSpilled; MemoBatch sets it from its memo header's
     * total byte count.
     */
    private int dataOffset;

    public MemoRecord(byte buffer[], int offset, OffsetTable memoBatch, String s, DirectoryEntry directoryentry, int dataOffsetArg)
    {
        super(buffer, offset, memoBatch, s, directoryentry);
        dataOffset = dataOffsetArg;
    }

    void initialize(byte temp[], int x, Batch memoBatch, String y, DirectoryEntry directoryentry, int dataOffsetArg)
    {
        // dataOffset is reset along with the base state, so a reused record does not read with an
        // earlier batch's offset.
        super.initialize(temp, x, memoBatch, y, directoryentry);
        dataOffset = dataOffsetArg;
    }

    static void writeMemo(MemoBatch memoBatch, byte buffer[], int offset, FieldOffsetItem fieldoffsetitem, CrystalValue crystalvalue)
        throws SavedDataException
    {
        int i = 0;
        int j = 0;
        CrystalAssert.assertWithMessage(fieldoffsetitem instanceof DataFieldOffsetItem, "The offsetItem is NOT an instance of DataFieldOffsetItem.");
        DataFieldOffsetItem datafieldoffsetitem = (DataFieldOffsetItem)fieldoffsetitem;
        SpilledFieldInfo spilledfieldinfo;
        // A null value is still spilled, as an empty length prefix, so the field still gets a
        // locator.
        if(crystalvalue != null)
        {
            CrystalAssert.assertWithMessage(crystalvalue instanceof StringValue || crystalvalue instanceof BinaryValue, "The value is NOT an instance of StringValue or BinaryValue.");
            if(datafieldoffsetitem.getDefinition().isMemoField())
                spilledfieldinfo = spillString(memoBatch, (StringValue)crystalvalue);
            else
            {
                CrystalAssert.assertWithMessage(datafieldoffsetitem.getDefinition().isBlobField(), "The field is NOT a blob.");
                spilledfieldinfo = spillBinary(memoBatch, (BinaryValue)crystalvalue);
            }
        } else
        {
            spilledfieldinfo = memoBatch.spillEmpty();
        }
        i = spilledfieldinfo.offset;
        j = spilledfieldinfo.length;
        int k = datafieldoffsetitem.getPosition();
        // Example: field position 2 in a record starting at byte 96 gets its locator at bytes 120
        // to 131.
        RecordLocator recordlocator = new RecordLocator(k, i, j);
        // each field has a 12-byte locator in the record
        recordlocator.writeTo(buffer, offset + k * 12);
        BatchHeader batchheader = memoBatch.getHeader();
        batchheader.setHeaderFlags(batchheader.getHeaderFlags() + recordlocator.count);
    }

    @Override
    CrystalValue getValue(FieldOffsetItem fieldoffsetitem)
        throws SavedDataException
    {
        CrystalAssert.assertWithMessage(fieldoffsetitem.getDefinition().isMemoField() || fieldoffsetitem.getDefinition().isBlobField(), "The field is NOT a memo or blob.");
        CrystalAssert.assertWithMessage(fieldoffsetitem instanceof DataFieldOffsetItem, "The offset item is NOT an instance of DataFieldOffsetItem.");
        DataFieldOffsetItem datafieldoffsetitem = (DataFieldOffsetItem)fieldoffsetitem;
        int i = datafieldoffsetitem.getPosition();
        RecordLocator recordlocator = new RecordLocator(data, i * 12);
        MemoBatch memobatch = (MemoBatch)getBatch();
        if(datafieldoffsetitem.getDefinition().isMemoField())
        {
            String s;
            // A zero count means a null value; otherwise the 4 passed on is the size of the length
            // prefix that spillValue writes before each value.
            if(recordlocator.count == 0)
                s = null;
            else
                s = readString(dataOffset, recordlocator.length, 4, recordlocator.count, memobatch.getStreamKey(), memobatch.buildHeaderBlock());
            return StringValue.fromString(s);
        } else
        {
            CrystalAssert.assertWithMessage(datafieldoffsetitem.getDefinition().isBlobField(), "The field is NOT a blob.");
            byte bytes[];
            if(recordlocator.count == 0)
                bytes = null;
            else
                bytes = readSpilled(dataOffset, recordlocator.length, 4, recordlocator.count, memobatch.getStreamKey(), memobatch.buildHeaderBlock());
            return BinaryValue.fromBytes(bytes);
        }
    }

    int getFieldOffset()
    {
        // the last 12 bytes of the record hold a locator
        int i = getBatch().getHeader().getGroupStart() - 12;
        // With a group start of 48, i is 36, and the locator at bytes 36 to 47 supplies the
        // returned length.
        RecordLocator recordlocator = new RecordLocator(data, i);
        return recordlocator.length;
    }
}
