/*
 * Reads and writes field values in a fixed-layout saved-data record. A bitmap starting at the
 * record start holds one bit per field, and a set bit marks a non-null field. Each field's column
 * sits at a fixed offset from that start. storeValue encodes a value into its column; for the
 * three spillable base types, an oversized encoding is moved out of the record and only a
 * SpilledFieldInfo marker is left in the column. getValue reverses this: it checks the null bit,
 * asks the batch for the column's location, then decodes either the inline bytes or the spilled
 * bytes. A 4-byte physical record number is kept at the end of each record.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

class SavedDataRecord extends SpilledFieldRecord {
    public SavedDataRecord(IDataBuffer rawRecord, int rowIndex, SpillableBatch batch, BDPPmtFileHolder scratchFile) {
        super(rawRecord, rowIndex, batch, scratchFile);
    }

    @Override
    void setup(IDataBuffer rawRecord, int rowIndex, Batch batch, BDPPmtFileHolder pmtFile) {
        super.setup(rawRecord, rowIndex, batch, pmtFile);
    }

    /**
     * Each mask selects bit i & 7 of a byte. Byte.MIN_VALUE supplies the top bit (0x80), because
     * 128 does not fit in a signed byte.
     */
    private static final byte[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, Byte.MIN_VALUE};

    static class FieldLocation {
        int offset;
        int length;
    }

    // A cleared bit marks a null field.
    private boolean isNullAt(int i) {
        byte[] ab = this.dataBuffer.getByteArray();
        // Field i lives in byte i >> 3 under mask i & 7, so field 10 is tested with mask 4 in byte
        // 1. Here the byte is counted from the first byte of the backing array.
        return (ab[i >> 3] & BIT_MASKS[i & 7]) == 0;
    }

    /**
     * When value is true, the field's bit is cleared (null) by ANDing with the inverted mask; when
     * false, it is set with OR. The bitmap begins at start, so field 10 touches byte start + 1.
     */
    private static void setNullBit(IDataBuffer rawRecord, int start, int i, boolean value) {
        byte[] ab = rawRecord.getByteArray();
        if (value) {
            int i2 = start + (i >> 3);
            ab[i2] = (byte) (ab[i2] & ((byte) (BIT_MASKS[i & 7] ^ (-1))));
        } else {
            int i3 = start + (i >> 3);
            ab[i3] = (byte) (ab[i3] | BIT_MASKS[i & 7]);
        }
    }

    /**
     * Only base types whose value() is 11, 13 or 14 may be moved out of the record. Every other
     * type must fit in its column.
     */
    private static boolean isSpillable(ValueType baseValueType) {
        boolean z = false;
        switch (baseValueType.value()) {
            case 11:
            case 13:
            case 14:
                z = true;
                break;
        }
        return z;
    }

    /**
     * A null value only clears the null bit and leaves the column bytes as they were. Otherwise
     * the bit is set and the value goes to start plus the column offset.
     */
    static void storeValue(DataBatch dbatch, IDataBuffer rawRecord, int start, FieldOffsetItem offset, CrystalValue value) throws SavedDataException {
        if (value == null) {
            setNullBit(rawRecord, start, offset.getIndex(), true);
            return;
        }
        setNullBit(rawRecord, start, offset.getIndex(), false);
        int columnStart = start + offset.getOffset();
        ValueType baseValueType = offset.getField().getBaseValueType();
        if (isSpillable(baseValueType)) {
            int size = value.getEncodedSize(baseValueType);
            // A value spills when its encoding is larger than the column or larger than 512 bytes,
            // for example 600 bytes for a 40-byte column. The column must still be at least 18
            // bytes to hold the marker, so a 16-byte column throws instead.
            if (size > offset.getSize() || size > 512) {
                if (offset.getSize() < 18) {
                    throw new SavedDataException("JRC00003514", null, SavedDataResources.getFactory(), "SpilledFieldMarkerTooLargeForColumn", new Object[]{18, Integer.valueOf(offset.getSize())});
                }
                SpilledFieldInfo fieldInfo = spillValue(dbatch, value, size);
                try {
                    // Only the SpilledFieldInfo is written into the column; the value bytes stay
                    // wherever spillValue put them.
                    fieldInfo.save(rawRecord, columnStart);
                    return;
                } catch (IOException ex) {
                    throw new SavedDataException("JRC00003515", null, SavedDataResources.getFactory(), "InvalidRecordFound", ex);
                }
            }
        }
        // Reached by non-spillable types and by spillable values small enough to stay inline.
        // canStoreValue decides whether the value fits the column size.
        if (!value.canStoreValue(baseValueType, offset.getSize())) {
            throw new SavedDataException("JRC00003516", null, SavedDataResources.getFactory(), "FieldValueTooLargeForColumn", new Object[]{value, Integer.valueOf(offset.getSize())});
        }
        try {
            // Seeking first makes the stream write start at the column.
            rawRecord.seek(columnStart);
            value.store(baseValueType, new ExtendedDataOutputStream(RandomAccessStorages.asOutputStream(rawRecord)));
        } catch (IOException ioe) {
            throw new SavedDataException("JRC00003517", null, SavedDataResources.getFactory(), "FailedToStoreValue", ioe);
        }
    }

    /**
     * The physical record number is held in the last 4 bytes of the record, just before the
     * record length.
     */
    int getPhysicalRecordNumber() throws SavedDataException {
        try {
            // Reads the int held in the 4 bytes that end at this.offset.
            this.dataBuffer.seek(this.offset - 4);
            return this.dataBuffer.readInt();
        } catch (IOException e) {
            throw new SavedDataException("JRC00003519", null, SavedDataResources.getFactory(), "FailedToReadPhysicalRecordNumber", e);
        }
    }

    /**
     * Writes into the record's last 4 bytes. For example, a record at offset 100 with length 64
     * gets its number at bytes 160 to 163.
     */
    static void writePhysicalRecordNumber(IDataBuffer buffer, int recordOffset, int recordLength, int recordNumber) throws SavedDataException {
        try {
            buffer.seek(recordOffset + recordLength - 4);
            buffer.writeInt(recordNumber);
        } catch (IOException e) {
            throw new SavedDataException("JRC00003520", null, SavedDataResources.getFactory(), "FailedToWritePhysicalRecordNumber", e);
        }
    }

    private BufferedFieldRecord.FieldLocation locateField(FieldOffsetItem offsetItem) {
        // The batch maps the field to its slot for the record at this.offset. getBatch() must
        // return a SpillableBatch, or the cast fails.
        return ((SpillableBatch) getBatch()).getFieldSlot(offsetItem, this.offset);
    }

    @Override
    CrystalValue getValue(FieldOffsetItem offsetItem) throws SavedDataException {
        Field valueField = offsetItem.getField();
        // A SpecialDatabaseField skips the null bitmap and is always decoded.
        if (!(valueField instanceof SpecialDatabaseField) && isNullAt(offsetItem.getIndex())) {
            return null;
        }
        ValueType baseValueType = valueField.getBaseValueType();
        CrystalValue value = null;
        BufferedFieldRecord.FieldLocation location = locateField(offsetItem);
        SpilledFieldInfo fieldInfo = null;
        try {
            // A marker is trusted only once the batch has spilled values (its descriptor is closed)
            // and for spillable types; otherwise the column bytes are decoded as the value itself.
            if (getBatch().getHeader().isClosed() && isSpillable(baseValueType) && SpilledFieldInfo.isSpilledAt(this.dataBuffer, location.offset)) {
                fieldInfo = new SpilledFieldInfo(this.dataBuffer, location.offset);
            }
            if (fieldInfo != null && fieldInfo.isSpilled()) {
                // Spilled bytes are read from the batch's stream in the file holder, with its key and IV.
                IDataBuffer spilled = fetchSpilled(getBatch().getHeader().getStreamOffset(), fieldInfo.getOffset(), 0, fieldInfo.getSize(), getBatch().getKey(), getBatch().getIv());
                value = CrystalValue.Load(baseValueType, new ExtendedDataInputStream(RandomAccessStorages.asInputStream(spilled, 0)));
            } else {
                int i = location.offset;
                this.dataBuffer.seek(i);
                value = CrystalValue.Load(baseValueType, new ExtendedDataInputStream(RandomAccessStorages.asInputStream(this.dataBuffer, i)));
            }
            // The decoded value is also cached on the offset item before it is returned.
            offsetItem.setValue(value);
            return value;
        } catch (IOException ioe) {
            // A stream failure on either read path surfaces as SavedDataException.
            throw new SavedDataException("JRC00003518", null, SavedDataResources.getFactory(), "FailedToReadValue", ioe);
        }
    }
}
