package com.dranetor.reports.saveddata.spill;

import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.model.FieldRecord;

/**
 * Wrapper class for a SpilledStoreBase buffer that contains an integer value that can
 * be converted into a NumberValue.
 */
class NumberEntry extends SpilledStoreBase
{
    /**
     * Default constructor.
     * @param data the initial data buffer.
     * @param offset the data's offset in <code>data</code>.
     * @param segment the segment to which this record class belongs. 
     */
    public NumberEntry(byte[] data, int offset, SpilledRecordReader segment)
    {
        super(data, offset, segment);
    }

    /**
     * Sets the instance data for this class.
     * @param data the initial data buffer.
     * @param offset the data's offset in <code>data</code>.
     * @param segment the segment to which this record class belongs. 
     */
    void setData(byte[] data, int offset, SpilledRecordReader segment)
    {
        super.setData(data, offset, segment);
    }

    /**
     * Writes the indicated value to the indicated position in the passed <code>data</code>
     * buffer. 
     * @param segment the segment in which the record will be written.
     * @param buffer the buffer into which the value will be written.
     * @param offset the position in buffer at which to write the value.
     * @param value the value to write.
     * @throws SavedDataException thrown if an error occurs while writing the value.
     */
    static void writeNumber(SortIndexBatch segment, byte[] buffer, int offset, Value value)
	throws SavedDataException
    {
        // The value must be a NumberValue, otherwise the cast throws ClassCastException. segment
        // is not used. Four bytes at offset are written in the unsigned-int form that toValue
        // reads back.
        LERawData.putLongAsInt(((NumberValue)value).getLong(), buffer, offset);
    }

    /**
     * @param field the field whose value is to be extracted (not used).
     * @return a converted object value.
     */
    Value toValue(FieldRecord field) throws SavedDataException
    {
        // Reads the first four bytes of data whatever offset was stored, and field is ignored.
        return NumberValue.fromLong(LERawData.getUnsignedInt(this.data, 0));
    }

    /**
     * @param field the field whose value is to be extracted.
     * @return null.
     */
    byte[] getRawBytes(FieldRecord field) throws SavedDataException
    {
        // Always null, because this entry has no raw byte form, so callers must handle null.
        return null;
    }
}
