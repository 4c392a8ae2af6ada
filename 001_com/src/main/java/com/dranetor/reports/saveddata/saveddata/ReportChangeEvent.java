/*
 * Reads and writes field values of one record held in a batch data buffer. writeValue sets the
 * field's null bit, then either stores the value in its column or, for a spillable type that is
 * too large, spills it and writes a SpilledFieldInfo marker in the column. readValue does the
 * reverse: it returns null for a clear bit, asks the batch for the field's slot, and loads the
 * value from the spill area or from the buffer. writePhysicalRecordNumber puts the record number
 * in the record's last 4 bytes, while getPhysicalRecordNumber reads the int just before
 * recordOffset.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

/**
 * A record stored in a batch data buffer. The record holds a bitmap of
 * null flags, the values of its fields, and its physical record number
 * in its last 4 bytes. Large values may be spilled out of the buffer.
 */
class ReportChangeEvent extends SpilledFieldRecord {
    /**
     * Null bit n lives in byte n >> 3 and uses mask bitMasks[n & 7]; for example, bit 10 maps to
     * byte 1 with mask 0x04.
     */
    private static final byte[] bitMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20,
            0x40, (byte) 0x80 };

    public ReportChangeEvent(IDataBuffer buffer, int offset,
            SpillableBatch batch, BDPPmtFileHolder pmtFileHolder) {
        super(buffer, offset, batch, pmtFileHolder);
    }

    @Override
	void setup(IDataBuffer buffer, int offset, Batch batch, BDPPmtFileHolder pmtFileHolder) {
        super.setup(buffer, offset, batch, pmtFileHolder);
    }

    private boolean isNull(int fieldNull) {
        byte[] bits = buffer.getByteArray();
        // A clear bit means null and a set bit means a value is present.
        boolean retVal = ((bits[(fieldNull) >> 3] & bitMasks[((fieldNull)) & 7]) == 0);
        return retVal;
    }

	/**
	 * offset is the record start, so the null bitmap begins at the head of the record; bit 10 at
	 * offset 100 touches byte 101.
	 */
	private static void setNullFlag(IDataBuffer buffer, int offset, int nullBit, boolean isNull) {
        byte[] bits = buffer.getByteArray();
        if(isNull) {
            bits[offset + ((nullBit) >> 3)] &= ~bitMasks[((nullBit)) & 7];
        } else {
            bits[offset + ((nullBit) >> 3)] |= bitMasks[((nullBit)) & 7];
        }
    }

    //Only values of these types may be spilled.
    private static boolean isSpillableType(ValueType type) {
        switch(type.value()) {
            case 11:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    static void writeValue(DataBatch batch, IDataBuffer buf, int recordOffset, FieldOffsetItem field, CrystalValue value) throws SavedDataException {
        // A null value only clears its null bit and leaves the column bytes as they were.
        if(value == null) {
            setNullFlag(buf, recordOffset, field.getNullBit(), true);
            return;
        } else {
            setNullFlag(buf, recordOffset, field.getNullBit(), false);
        }

        //Position of the field's value within the record.
        int offset = recordOffset + field.getOffset();
        ValueType type = field.getField().getValueType();
        if(isSpillableType(type)) {
            // The encoded size is computed only for spillable types; all other types go straight
            // to the canStoreValue check.
            int encodedSize = value.getEncodedSize(type);

            //If the value does not fit in the column or is larger than 512 bytes,
            //spill it and store a spilled field marker in the column instead.
            if(encodedSize > field.getLength() || encodedSize > 512) {
                // A spilled value needs an 18-byte marker, so an oversized value in a column
                // shorter than 18 bytes fails. For example, a 600-byte value spills in a 40-byte
                // column but throws in a 12-byte one.
                if(field.getLength() < 18) {
                    throw new SavedDataException("JRC00003514", null, SavedDataResources.getFactory(), "SpilledFieldMarkerTooLargeForColumn", new Object[] {18, field.getLength()});
                }

                // The value's bytes go to the batch's spill area, and only the returned location
                // info is written into the column.
                SpilledFieldInfo info = spillValue(batch, value, encodedSize);

                try {
                    info.writeTo(buf, offset);
                } catch(IOException e) {
                    throw new SavedDataException("JRC00003515", null, SavedDataResources.getFactory(), "InvalidRecordFound", e);
                }
                return;
            }
        }

        // Values stored inline must fit the column length, as judged by canStoreValue.
        if(!value.canStoreValue(type, field.getLength())) {
            throw new SavedDataException("JRC00003516", null, SavedDataResources.getFactory(), "FieldValueTooLargeForColumn", new Object[] {value, field.getLength()});
        }

        try {
            // The seek puts the write position at the column start, because store writes at the
            // buffer's current position.
            buf.seek(offset);
            value.store(type, buf);
        } catch(IOException e) {
            throw new SavedDataException("JRC00003517", null, SavedDataResources.getFactory(), "FailedToStoreValue", e);
        }
    }

    private FieldLocation locateField(FieldOffsetItem column) {
        // The cast requires this record's batch to be a SpillableBatch.
        SpillableBatch batch = (SpillableBatch) getBatch();
        return batch.getFieldSlot(column, recordOffset);
    }

    @Override
    CrystalValue readValue(FieldOffsetItem field) throws SavedDataException {
        if(isNull(field.getNullBit())) {
            return null;
        }

        ValueType type = field.getField().getValueType();

        FieldLocation slot = locateField(field);

        SpilledFieldInfo info = null;
        try {
            // A marker is looked for only after the store has started spilling and only for
            // spillable types, so inline bytes of other types are never read as a marker.
            if(getBatch().getStore().isSpillStarted() && isSpillableType(type) && SpilledFieldInfo.isSpilledAt(buffer, slot.offset)) {
                info = new SpilledFieldInfo(buffer, slot.offset);
            }

            CrystalValue result;
            // If no marker is found, or the marker is not valid, the value is loaded inline from
            // the slot offset.
            if(info != null && info.isValid()) {
                result = CrystalValue.Load(type, fetchSpilled(getBatch().getStore().getSpillStartOffset(), info.getSpillOffset(), 0, info.getLength(), getBatch().getFileType(), getBatch().getRawData()));
            } else {
                buffer.seek(slot.offset);
                result = CrystalValue.Load(type, buffer);
            }

            // The loaded value is also stored on the field before it is returned.
            field.setValue(result);
            return result;
        } catch(IOException e) {
            throw new SavedDataException("JRC00003518", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
        }
    }

    @Override
    int getPhysicalRecordNumber() throws SavedDataException {
        try {
            // The record number is read from the 4 bytes that come just before recordOffset.
            buffer.seek(recordOffset - 4);
            return buffer.readInt();
        } catch(IOException e) {
            throw new SavedDataException("JRC00003519", null, SavedDataResources.getFactory(), "FailedToReadPhysicalRecordNumber", e);
        }
    }

    static void writePhysicalRecordNumber(IDataBuffer buffer, int recordOffset, int recordLength, int recordNumber) throws SavedDataException {
        //physical record number is the last 4 bytes of the record
        try {
            // For example, with recordOffset 200 and recordLength 64, the int is written at byte
            // 260.
            buffer.seek(recordOffset + recordLength - 4);
            buffer.writeInt(recordNumber);
        } catch(IOException e) {
            throw new SavedDataException("JRC00003520", null, SavedDataResources.getFactory(), "FailedToWritePhysicalRecordNumber", e);
        }
    }

    /**
     * This structure tracks the beginning and length of a field in the
     * record.
     */
    static class FieldLocation
    {
        /**
         * readValue uses only offset, seeking there or reading a spill marker from it.
         */
        int offset;
        int length;
    }
}
