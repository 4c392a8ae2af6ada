/*
 * Stores memo and blob field values outside the fixed record. The value bytes are appended to the
 * shared storage, and a 12-byte SpilledRecordEntry holding their offset and length is written into
 * the record at the field's slot, available() * 12. writeSpilledValue does the writing and adds
 * the value length to the writer's spill counter. readSpilledValue reads the entry back and loads
 * the bytes through SpilledFieldStore, passing storageOffset, a header size of 4, the owner's
 * encryption key and an IV from buildIv. An entry of length 0 reads back as an empty string for
 * memos and as a null byte array for blobs.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.model.FieldRecord;
import com.dranetor.reports.saveddata.model.StreamedField;

// Referenced classes of package com.dranetor.reports.saveddata.spill:
//            SpilledFieldStore, SpilledValueRef, SpilledRecordStore, OffsetCounter, 
//            SpilledRecordEntry, SpilledRecordReader, SpilledRecordWriter

class SpilledBlobField extends SpilledFieldStore
{

    /**
     * The last argument is the base storage offset for this field's spilled data. Raw reads add it
     * to each entry offset, and encrypted reads pass it as the stream offset.
     */
    public SpilledBlobField(byte bytes[], int i, SpilledRecordStore spilledrecordstore, String s, DirectoryEntry directoryentry, int j)
    {
        super(bytes, i, spilledrecordstore, s, directoryentry);
        storageOffset = j;
    }

    /**
     * Does the same as the constructor for an existing instance, taking a reader in place of a
     * store.
     */
    void initFrom(byte bytes[], int i, SpilledRecordReader spilledrecordreader, String s, DirectoryEntry directoryentry, int j)
    {
        super.initFrom(bytes, i, spilledrecordreader, s, directoryentry);
        storageOffset = j;
    }

    static void writeSpilledValue(SpilledRecordWriter spilledrecordwriter, byte bytes[], int i, FieldRecord fieldrecord, Value valueobject)
        throws SavedDataException
    {
        int j = 0;
        int k = 0;
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(fieldrecord instanceof StreamedField, "The offsetItem is NOT an instance of DataFieldOffsetItem.");
        StreamedField df = (StreamedField)fieldrecord;
        // A null value is written as an entry with offset 0 and length 0, which readSpilledValue
        // treats as empty.
        if(valueobject != null)
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage((valueobject instanceof StringValue) || (valueobject instanceof BinaryValue), "The value is NOT an instance of StringValue or BinaryValue.");
            SpilledValueRef spilledvalueref;
            // Memo fields are spilled as encoded text; any other field must be a blob and is
            // spilled as raw bytes.
            if(df.getFieldDefinition().isMemo())
                spilledvalueref = SpilledFieldStore.spillString(spilledrecordwriter, 4, (StringValue)valueobject);
            else
            {
                com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(df.getFieldDefinition().isBlob(), "The field is NOT a blob.");
                spilledvalueref = SpilledFieldStore.spillBinary(spilledrecordwriter, 4, (BinaryValue)valueobject);
            }
            j = spilledvalueref.offset;
            k = spilledvalueref.length;
        }
        int l = df.available();
        SpilledRecordEntry spilledrecordentry = new SpilledRecordEntry(l, j, k);
        // The entry goes into the buffer at base i plus the slot times the 12-byte entry size. For
        // example, slot 2 at base 8 writes bytes 32 through 43.
        spilledrecordentry.writeTo(bytes, i + l * 12);
        OffsetCounter offsetcounter = spilledrecordwriter.getSpillCounter();
        // The entry's length is the spilled value's length, so the counter grows by that many
        // bytes, or by 0 for a null value.
        offsetcounter.setSpilledBytes(offsetcounter.getSpilledBytes() + spilledrecordentry.length);
    }

    Value readSpilledValue(FieldRecord fieldrecord)
        throws SavedDataException
    {
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(fieldrecord.getFieldDefinition().isMemo() || fieldrecord.getFieldDefinition().isBlob(), "The field is NOT a memo or blob.");
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(fieldrecord instanceof StreamedField, "The offset item is NOT an instance of DataFieldOffsetItem.");
        StreamedField df = (StreamedField)fieldrecord;
        // data is the inherited record buffer; the entry is read from the field's slot at slot *
        // 12.
        byte record[] = data;
        int i = df.available();
        SpilledRecordEntry spilledrecordentry = new SpilledRecordEntry(record, i * 12);
        if(df.getFieldDefinition().isMemo())
        {
            String s;
            // A zero length means nothing was spilled, so no storage read happens.
            if(spilledrecordentry.length == 0)
                s = "";
            else
                s = readSpilledString(storageOffset, spilledrecordentry.offset, 4, spilledrecordentry.length, getOwner().getEncryptionKey(), buildIv());
            return StringValue.fromString(s);
        }
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(df.getFieldDefinition().isBlob(), "The field is NOT a blob.");
        byte value[];
        if(spilledrecordentry.length == 0)
            value = null;
        else
            value = readSpilledBytes(storageOffset, spilledrecordentry.offset, 4, spilledrecordentry.length, getOwner().getEncryptionKey(), buildIv());
        return BinaryValue.fromBytes(value);
    }

    int getValueOffset()
    {
        // Reads the entry held in the last 12 bytes of the record, whose length comes from the
        // owner's layout. For example, a 60-byte record reads the entry at byte 48.
        int i = getOwner().getLayout().getRecordLength();
        i -= 12;
        SpilledRecordEntry spilledrecordentry = new SpilledRecordEntry(data, i);
        return spilledrecordentry.offset;
    }

    // 16-byte IV: record index, record offset and record size as little-endian ints, then zero padding.
    byte[] buildIv()
    {
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(true, "The Rijndael block size is NOT 16.");
        byte iv[] = new byte[16];
        OffsetCounter offsetcounter = getOwner().getOffsetCounter();
        // The record offset comes from the owner's counter, and dividing it by the 12-byte entry
        // size gives the record index. For example, offset 36 gives index 3, so bytes 0 to 3 hold
        // 3, bytes 4 to 7 hold 36, and bytes 8 to 11 hold 12.
        int i = offsetcounter.getRecordOffset();
        int j = 12;
        int k = i / j;
        iv[0] = (byte)(k & 0xff);
        iv[1] = (byte)(k >> 8 & 0xff);
        iv[2] = (byte)(k >> 16 & 0xff);
        iv[3] = (byte)(k >> 24 & 0xff);
        iv[4] = (byte)(i & 0xff);
        iv[5] = (byte)(i >> 8 & 0xff);
        iv[6] = (byte)(i >> 16 & 0xff);
        iv[7] = (byte)(i >> 24 & 0xff);
        iv[8] = (byte)(j & 0xff);
        iv[9] = (byte)(j >> 8 & 0xff);
        iv[10] = (byte)(j >> 16 & 0xff);
        iv[11] = (byte)(j >> 24 & 0xff);
        iv[12] = 0;
        iv[13] = 0;
        iv[14] = 0;
        iv[15] = 0;
        return iv;
    }

    private int storageOffset;
    private static final int HEADER_SIZE = 4;
}
