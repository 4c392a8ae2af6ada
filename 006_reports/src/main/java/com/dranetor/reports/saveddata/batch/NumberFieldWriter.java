/*
 * Handles a numeric field as a Record subclass. The constructor and setFields pass straight to
 * Record. writeIntValue stores a NumberValue's int into a caller-given buffer at an offset through
 * LERawData. toValue reads an int back from the start of the record's own data and returns it as a
 * NumberValue.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;
import com.dranetor.reports.saveddata.saveddata.Record;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class NumberFieldWriter extends Record
{
    public NumberFieldWriter(byte[] dataBuffer, int bufferSize, Batch parentBatch)
    {
        super(dataBuffer, bufferSize, parentBatch);
    }

    void setFields(byte[] dataBuffer, int offset, Batch parentBatch)
    {
        super.setFields(dataBuffer, offset, parentBatch);
    }

    /**
     * sortIndex is ignored. newValue must be a NumberValue, or the cast throws ClassCastException.
     */
    static void writeIntValue(SortIndexBatch sortIndex, byte[] dataBuffer, int offset, Value newValue) throws SavedDataException
    {
        int value = ((NumberValue)newValue).getInt();
        com.jalrolor.reports.common.filemanagement.LERawData.putInt(value, dataBuffer, offset);
    }

    /**
     * sortableRecord is ignored. The inherited data buffer is always read at offset 0, and the int
     * result widens to long.
     */
    Value toValue(FieldOffsetItem sortableRecord) throws SavedDataException
    {
        // read the number stored at the start of the buffer
        return NumberValue.fromLong(com.jalrolor.reports.common.filemanagement.LERawData.getInt(data, 0));
    }
    
    byte[] readBytes(FieldOffsetItem sortableRecord) throws SavedDataException
    {
        return null;
    }
}
