/*
 * Reads and writes typed field values in a record made of a null bitmap followed by field bytes at
 * fixed positions inside a shared byte array. The static writeValue and writeSize fill an output
 * buffer, while readValue and readSize decode from the data and offset held by the store base. A
 * string whose declared size exceeds the threshold is written as a spill descriptor and read back
 * from the batch's spill area. Decoded values are cached on the model field and reused while the
 * raw bytes still match, so repeated reads of an unchanged record return the same object.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.encoding.StringCodec;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.saveddata.SavedDataException;

/**
 * An instance is tied to one record position (data and offset) and can be moved to another record
 * through reset instead of being created again for each record.
 */
class FieldRecord extends SpilledFieldStore
{
    NumberValue numberValue;
    /**
     * Per-field lengths given at construction and replaced on each reset.
     */
    private int[] fieldLengths;
    // One bit per field in the null bitmap; a cleared bit marks a null value.
    private static final byte[] bitMasks = new byte[]{1, 2, 4, 8, 16, 32, 64, -128};

    public FieldRecord(byte[] data, int offset, SpilledRecordStore store, int[] fieldLengths, String name, DirectoryEntry entry)
    {
        super(data, offset, store, name, entry);
        this.fieldLengths = fieldLengths;
    }

    /**
     * Moves this instance to another record and reader, and replaces the field lengths so none are
     * carried over from the previous binding.
     */
    void reset(byte[] data, int offset, SpilledRecordReader reader, int[] fieldLengths, String name, DirectoryEntry entry)
    {
        super.reset(data, offset, reader, name, entry);
        this.fieldLengths = fieldLengths;
    }

    /**
     * A field's null flag is bit bitIndex counted from the start of data: the byte is bitIndex >>
     * 3 and the mask is bitMasks[bitIndex & 7], so bitIndex 10 means byte 1 and mask 4. Returns
     * true when that bit is clear.
     */
    private boolean isNull(int bitIndex)
    {
        return (this.data[bitIndex >> 3] & bitMasks[bitIndex & 7]) == 0;
    }

    /**
     * Clears the bit for a null value and sets it otherwise, leaving the other seven bits of that
     * byte unchanged; start is the record's position in buffer.
     */
    private static void setNullBit(byte[] buffer, int start, int bitIndex, boolean isNull)
    {
        if (isNull)
        {
            buffer[start + (bitIndex >> 3)] = (byte) (buffer[start + (bitIndex >> 3)] & ~bitMasks[bitIndex & 7]);
        }
        else
        {
            buffer[start + (bitIndex >> 3)] = (byte) (buffer[start + (bitIndex >> 3)] | bitMasks[bitIndex & 7]);
        }

    }

    /**
     * The field's length serves as its bit index in the null bitmap and its extent as its byte
     * offset from start; a null value only clears the bit and writes no field bytes.
     */
    static void writeValue(DataBatch batch, byte[] buffer, int start, com.dranetor.reports.saveddata.model.FieldRecord field, Value value) throws SavedDataException
    {
        if (value == null)
        {
            setNullBit(buffer, start, field.getLength(), true);
        }
        else
        {
            setNullBit(buffer, start, field.getLength(), false);
            int position = start + field.getExtent();
            // Strings larger than 512 bytes are stored outside the record.
            if (field.getCellValue().getValueTypeCopy() == ValueType.STRING && field.getCellValue().getSize() > 512)
            {
                // The spill descriptor for the string is written in place of the characters;
                // readValue later recognizes it by the spill marker.
                spillString(batch, 0, (StringValue) value).writeTo(buffer, position);
            }
            else
            {
                // The type code picks the encoding. Each cast assumes the value class matches the
                // declared cell type, so a mismatch raises ClassCastException.
                switch (field.getCellValue().getValueTypeCopy().getTypeCode())
                {
                    case 0:
                        LERawData.putByte(((NumberValue) value).getIntValue(), buffer, position);
                        break;
                    case 1:
                        LERawData.putUnsignedByte(((NumberValue) value).getIntValue(), buffer, position);
                        break;
                    case 2:
                        LERawData.putShort(((NumberValue) value).getIntValue(), buffer, position);
                        break;
                    case 3:
                        LERawData.putUnsignedShort(((NumberValue) value).getIntValue(), buffer, position);
                        break;
                    case 4:
                        LERawData.putInt(((NumberValue) value).getIntValue(), buffer, position);
                        break;
                    case 5:
                        // Code 5 takes the long value, so an unsigned 32-bit number above
                        // Integer.MAX_VALUE, such as 3000000000, still fits in four bytes.
                        LERawData.putLongAsInt(((NumberValue) value).getLongValue(), buffer, position);
                        break;
                    case 6:
                    case 7:
                        // Number and currency are both stored as the scaled double, the same form
                        // that readValue compares against cached values.
                        LERawData.putDouble(((NumericValue) value).getScaledDouble(), buffer, position);
                        break;
                    case 8:
                        if (((BooleanValue) value).getBoolean())
                        {
                            LERawData.putByte(1, buffer, position);
                        }
                        else
                        {
                            LERawData.putByte(0, buffer, position);
                        }
                        break;
                    case 9:
                        // A date field accepts either a date or a date-time and keeps only the
                        // date part; any other value class writes nothing at the position.
                        if (value instanceof DateValue)
                        {
                            LERawData.putInt(DateValue.getCRDate((DateValue) value), buffer, position);
                        }
                        else if (value instanceof DateTimeValue)
                        {
                            LERawData.putInt(DateValue.getCRDate(((DateTimeValue) value).getDateValue()), buffer, position);
                        }
                        break;
                    case 10:
                        // Same pattern as dates, keeping only the time part of a date-time.
                        if (value instanceof TimeValue)
                        {
                            LERawData.putInt(TimeValue.getCRTime((TimeValue) value), buffer, position);
                        }
                        else if (value instanceof DateTimeValue)
                        {
                            LERawData.putInt(TimeValue.getCRTime(((DateTimeValue) value).getTimeValue()), buffer, position);
                        }
                        break;
                    case 11:
                        StringCodec.writeString(((StringValue) value).getString(), buffer, position);
                        break;
                    case 15:
                        // A date-time takes eight bytes: the date int at position and the time int
                        // four bytes later.
                        LERawData.putInt(DateValue.getCRDate(((DateTimeValue) value).getDateValue()), buffer, position);
                        LERawData.putInt(TimeValue.getCRTime(((DateTimeValue) value).getTimeValue()), buffer, position + 4);
                        break;
                    default:
                        // Codes with no encoding here, such as 12 to 14, are rejected.
                        throw new IndexOutOfBoundsException();
                }
            }

        }
    }

    /**
     * Asks the owning store where this field's bytes sit within the record that starts at offset.
     */
    private FieldRecord.DataLocation locateData(com.dranetor.reports.saveddata.model.FieldRecord field)
    {
        return ((SpilledRecordStore) this.getStorage()).getPlacement(field, this.offset);
    }

    /**
     * Returns null when the null bit is clear. Otherwise it decodes from the location the store
     * gives, checking the declared size for most types through assertions.
     */
    Value readValue(com.dranetor.reports.saveddata.model.FieldRecord field) throws SavedDataException
    {
        if (this.isNull(field.getLength()))
        {
            return null;
        }
        else
        {
            CellValue cellValue = field.getCellValue();
            ValueType valueType = cellValue.getValueTypeCopy();
            FieldRecord.DataLocation location = this.locateData(field);
            int size = cellValue.getSize();
            SpilledFieldInfo spilledInfo = null;
            // A string counts as spilled only when its slot is at least 512 bytes long and begins
            // with the spill marker; any other string is decoded inline.
            if (valueType == ValueType.STRING && location.length >= 512 && SpilledFieldInfo.isSpilledMarker(this.data, location.offset))
            {
                spilledInfo = new SpilledFieldInfo(this.data, location.offset);
            }

            if (spilledInfo != null && spilledInfo.spilled)
            {
                BatchHeader header = this.getStorage().getHeader();
                CrystalAssert.assertTrue(valueType == ValueType.STRING, "The base field type is NOT a string.");
                // The string is fetched from the batch's spill area using the block offset and
                // length from the descriptor, together with the store's key and cipher header.
                return StringValue.fromString(this.readSpilledString(header.getSpillOffset(), spilledInfo.blockOffset, 0, spilledInfo.blockLength, this.getStorage().getKey(), this.getStorage().getCipherHeader()));
            }
            else
            {
                // Integer codes 0 to 5 leave the switch with scaledValue set to the raw integer
                // times 100, so a stored int16 of -3 becomes -300.0; code 6 reads a double that is
                // already scaled.
                double scaledValue = 0.0D;
                int position = location.offset;
                double rawValue;
                switch (valueType.getTypeCode())
                {
                    case 0:
                        CrystalAssert.assertTrue(size == 1, "The raw data size of the field data (int8s) is NOT 1.");
                        rawValue = LERawData.getByte(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 1:
                        CrystalAssert.assertTrue(size == 1, "The raw data size of the field data (int8u) is NOT 1.");
                        rawValue = LERawData.getUnsignedByte(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 2:
                        CrystalAssert.assertTrue(size == 2 || size == 5, "The raw data size of the field data (int16s) is NOT 2.");
                        rawValue = LERawData.getShort(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 3:
                        CrystalAssert.assertTrue(size == 2, "The raw data size of the field data (int16u) is NOT 2.");
                        rawValue = LERawData.getUnsignedShort(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 4:
                        CrystalAssert.assertTrue(size == 4 || size == 20, "The raw data size of the field data (int32s) is NOT 4.");
                        rawValue = LERawData.getInt(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 5:
                        CrystalAssert.assertTrue(size == 4, "The raw data size of the field data (int32u) is NOT 4.");
                        rawValue = LERawData.getUnsignedInt(this.data, position);
                        scaledValue = rawValue * 100.0D;
                        break;
                    case 6:
                        CrystalAssert.assertTrue(size == 8 || size == 20, "The raw data size of the field data (number) is NOT 8.");
                        scaledValue = LERawData.getDouble(this.data, position);
                        break;
                    case 7:
                        CrystalAssert.assertTrue(size == 8, "The raw data size of the field data (currency) is NOT 8.");
                        scaledValue = LERawData.getDouble(this.data, position);
                        CurrencyValue cachedCurrency = (CurrencyValue) field.getValue();
                        // Reuses the currency cached on the field when its scaled value equals the
                        // bytes just read, so no new object is made for each row.
                        if (cachedCurrency != null && cachedCurrency.getScaledValue() == scaledValue)
                        {
                            return cachedCurrency;
                        }
                        CurrencyValue currencyValue = CurrencyValue.fromScaledDouble(scaledValue);
                        field.setValue(currencyValue);
                        return currencyValue;
                    case 8:
                        // Any nonzero byte reads as true, which matches the 1 written for true.
                        if (LERawData.getByte(this.data, position) != 0)
                        {
                            return BooleanValue.TRUE;
                        }
                        else
                        {
                            return BooleanValue.FALSE;
                        }
                    case 9:
                        CrystalAssert.assertTrue(size == 4 || size == 8, "The raw data size of the field data (date) is NOT 4 or 8.");
                        int crDate = LERawData.getInt(this.data, position);
                        DateValue cachedDate = (DateValue) field.getValue();
                        // The date and time caches compare the raw stored integer before any new
                        // value is built.
                        if (cachedDate != null && cachedDate.getCRDate() == crDate)
                        {
                            return cachedDate;
                        }
                        DateValue dateValue = DateValue.fromCRDate(crDate);
                        field.setValue(dateValue);
                        return dateValue;
                    case 10:
                        CrystalAssert.assertTrue(size == 4, "The raw data size of the field data (time) is NOT 4.");
                        int crTime = LERawData.getInt(this.data, position);
                        TimeValue cachedTime = (TimeValue) field.getValue();
                        if (cachedTime != null && cachedTime.getCRTime() == crTime)
                        {
                            return cachedTime;
                        }
                        TimeValue timeValue = TimeValue.fromCRTime(crTime);
                        field.setValue(timeValue);
                        return timeValue;
                    case 11:
                        // The string ends at the first pair of zero bytes.
                        int length;
                        // Scans two bytes at a time until it meets a zero pair. The length counts
                        // the bytes before that terminator, so the bytes 41 00 42 00 00 00 give
                        // length 4.
                        for (length = 0; this.data[position + length] != 0 || this.data[position + length + 1] != 0; length += 2)
                        {
                        }

                        // Only those bytes are decoded, using the storage format's string
                        // decoding.
                        return StringValue.fromString(this.getStorage().getFormat().decodeString(this.data, position, length));
                    case 15:
                        CrystalAssert.assertTrue(size == 8, "The raw data size of the field data (datetime) is NOT 8.");
                        int datePart = LERawData.getInt(this.data, position);
                        int timePart = LERawData.getInt(this.data, position + 4);
                        DateTimeValue cachedDateTime = (DateTimeValue) field.getValue();
                        if (cachedDateTime != null)
                        {
                            DateValue cachedDatePart = cachedDateTime.getDateValue();
                            TimeValue cachedTimePart = cachedDateTime.getTimeValue();
                            // A cached part that is null matches a stored -1, and a non-null part
                            // must equal the stored integer; the date and the time must both match
                            // for the cache to be reused.
                            if ((cachedDatePart != null && cachedDatePart.getCRDate() == datePart || cachedDatePart == null && datePart == -1) && (cachedTimePart != null && cachedTimePart.getCRTime() == timePart || cachedTimePart == null && timePart == -1))
                            {
                                return cachedDateTime;
                            }
                        }

                        // Otherwise both parts are rebuilt from their stored integers and the
                        // result replaces the cache.
                        DateTimeValue dateTimeValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(datePart), TimeValue.fromCRTime(timePart));
                        field.setValue(dateTimeValue);
                        return dateTimeValue;
                    default:
                        throw new IndexOutOfBoundsException();
                }

                // Shared tail for codes 0 to 6: the cached number is returned when its scaled
                // value equals the decoded one; otherwise a new NumberValue is cached and
                // returned.
                NumberValue cachedNumber = (NumberValue) field.getValue();
                if (cachedNumber != null && cachedNumber.getScaledValue() == scaledValue)
                {
                    return cachedNumber;
                }
                NumberValue number = NumberValue.fromScaledDouble(scaledValue);
                field.setValue(number);
                return number;
            }
        }
    }

    // The record size is stored in the four bytes before the record.
    int readSize()
    {
        return (int) LERawData.getUnsignedInt(this.data, this.offset - 4);
    }

    static void writeSize(byte[] buffer, int start, int recordOffset, int size)
    {
        // Writes the size into the four bytes just before the record, the same slot readSize
        // reads, so recordOffset must be at least 4.
        LERawData.putLongAsInt((long) size, buffer, start + recordOffset - 4);
    }

    /**
     * Offset and length of one field's bytes in data, as returned by the store's placement lookup.
     */
    static class DataLocation
    {
        int offset;
        int length;
    }
}
