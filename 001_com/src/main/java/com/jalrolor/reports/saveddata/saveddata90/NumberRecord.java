/*
 * Stores a number value as a little-endian int at a buffer offset, and reads it back as a
 * NumberValue from the start of a record's data buffer.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class NumberRecord extends Record {
    public NumberRecord(byte[] iniBuf, int size, Batch batch) {
        super(iniBuf, size, batch);
    }

    @Override
    void reset(byte[] sizeOrRecord, int handle, Batch batch) {
        super.reset(sizeOrRecord, handle, batch);
    }

    static void writeNumber(SortIndexBatch batch, byte[] buffer, int offset, CrystalValue value)
            throws SavedDataException {
        // The cast assumes the value is a NumberValue, and any other type throws
        // ClassCastException. Only its int form is written, taking four bytes from offset.
        LERawData.putInt(((NumberValue) value).getInt(), buffer, offset);
    }

    @Override
    CrystalValue getValue(FieldOffsetItem field) throws SavedDataException {
        // Always reads the four bytes at position 0 of data, whichever field is passed.
        return NumberValue.fromLong(LERawData.getInt(data, 0));
    }

    byte[] getBytes(FieldOffsetItem field) throws SavedDataException {
        return null;
    }
}
