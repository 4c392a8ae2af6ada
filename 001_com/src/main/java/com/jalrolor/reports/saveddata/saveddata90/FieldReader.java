/*
 * Reads and writes the fields of one record held in a batch's byte array. Each field has a
 * null-flag bit and an offset taken from its FieldOffsetItem. writeField encodes a CrystalValue at
 * that offset or clears the flag for null, and getValue reverses this, decoding by ValueType code.
 * Long strings go out through spillString and come back through readString when SpilledFieldInfo
 * marks them as spilled. Decoded values are cached on the FieldOffsetItem and reused while the
 * stored raw value is unchanged, and initFromBatch re-points a reader at another record instead of
 * building a new one.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.util.List;

class FieldReader extends SpilledFieldRecord2
{
    /**
     * One mask per bit position 0 to 7 within a flag byte, lowest bit first; -128 is the byte
     * 0x80, so index 7 selects the high bit.
     */
    private static final byte[] BIT_MASKS;
    /**
     * Replaced together with slotCount on each initFromBatch, so the reader always describes the
     * batch it was last pointed at.
     */
    private List<BatchHeader.CompactInfo> compactInfos;
    private int slotCount;
    NumberValue cachedNumber;
    
    public FieldReader(final byte[] data, final int offset, final AbstractBatch batch, final List compactInfos, final String s, final DirectoryEntry directoryEntry, final int slotCount) {
        super(data, offset, batch, s, directoryEntry);
        this.compactInfos = compactInfos;
        this.slotCount = slotCount;
    }
    
    /**
     * Reuses this reader for another record: the superclass reinitialize re-points data, offset
     * and batch, then both local fields are overwritten so no state from the previous batch
     * remains.
     */
    void initFromBatch(final byte[] data, final int offset, final Batch batch, final List<BatchHeader.CompactInfo> compactInfos, final String s, final DirectoryEntry directoryEntry, final int slotCount) {
        super.reinitialize(data, offset, batch, s, directoryEntry);
        this.compactInfos = compactInfos;
        this.slotCount = slotCount;
    }
    
    // A clear bit in the record's flag bytes marks a null field.
    private boolean isBitClear(final int n) {
        // Bit n lives in byte n >> 3 under mask BIT_MASKS[n & 7]; for n = 10 that is data[1] with
        // mask 4. The byte index counts from the start of data, while setBitFlag adds a base index
        // n.
        return (this.data[n >> 3] & FieldReader.BIT_MASKS[n & 0x7]) == 0x0;
    }
    
    /**
     * With b true (null) the bit is cleared through the inverted mask cast to byte, and with false
     * it is set. For n = 64 and n2 = 9, array[65] is touched with mask 2.
     */
    private static void setBitFlag(final byte[] array, final int n, final int n2, final boolean b) {
        if (b) {
            final int n3 = n + (n2 >> 3);
            array[n3] &= (byte)~FieldReader.BIT_MASKS[n2 & 0x7];
        }
        else {
            final int n4 = n + (n2 >> 3);
            array[n4] |= FieldReader.BIT_MASKS[n2 & 0x7];
        }
    }
    
    /**
     * n is the start of the record in array. The null flag is written first, and a non-null value
     * then goes to n plus the field's own offset new_(). A null value only clears its flag and
     * leaves the value bytes as they were.
     */
    static void writeField(final DataBatch dataBatch, final byte[] array, final int n, final FieldOffsetItem fieldOffsetItem, final CrystalValue crystalValue) throws SavedDataException {
        if (crystalValue == null) {
            setBitFlag(array, n, fieldOffsetItem.byte_(), true);
            return;
        }
        setBitFlag(array, n, fieldOffsetItem.byte_(), false);
        final int n2 = n + fieldOffsetItem.new_();
        // Strings too long to be stored inline are written elsewhere and referenced from the record.
        if (fieldOffsetItem.a().jb() == ValueType.v && (((StringValue)crystalValue).getLength() * 2 + 2) > 512) {
            // The threshold counts bytes, two per character plus two: a 255-character string needs
            // 512 and stays inline, while 256 characters need 514 and are spilled, with
            // spillString's result writing its reference at n2.
            spillString(dataBatch, (StringValue)crystalValue).if_(array, n2);
            return;
        }
        // These type codes match the ones getValue decodes, so a value written under one code is
        // read back under the same code; any code not listed throws IndexOutOfBoundsException.
        switch (fieldOffsetItem.a().jb().int_()) {
            case 0: {
                LERawData.a(((NumberValue)crystalValue).getInt(), array, n2);
                break;
            }
            case 1: {
                LERawData.int__2(((NumberValue)crystalValue).getInt(), array, n2);
                break;
            }
            case 2: {
                LERawData.for__2(((NumberValue)crystalValue).getInt(), array, n2);
                break;
            }
            case 3: {
                LERawData.do__2(((NumberValue)crystalValue).getInt(), array, n2);
                break;
            }
            case 4: {
                LERawData.if__2(((NumberValue)crystalValue).getInt(), array, n2);
                break;
            }
            case 5: {
                LERawData.a(((NumberValue)crystalValue).getLong(), array, n2);
                break;
            }
            // Number and currency store the scaled double unchanged, so getValue reads them back
            // without the factor of 100 that it applies to the integer codes.
            case 6:
            case 7: {
                LERawData.a(((NumericValue)crystalValue).getScaledDouble(), array, n2);
                break;
            }
            case 8: {
                // Stored as 1 or 0; getValue treats any nonzero stored value as true.
                if (((BooleanValue)crystalValue).getBoolean()) {
                    LERawData.for__2(1, array, n2);
                    break;
                }
                LERawData.for__2(0, array, n2);
                break;
            }
            case 9: {
                // A date can come from a DateValue or from the date part of a DateTimeValue; any
                // other value class writes no bytes here.
                if (crystalValue instanceof DateValue) {
                    LERawData.if__2(DateValue.getCRDate((DateValue)crystalValue), array, n2);
                    break;
                }
                if (crystalValue instanceof DateTimeValue) {
                    LERawData.if__2(DateValue.getCRDate(((DateTimeValue)crystalValue).getDateValue()), array, n2);
                    break;
                }
                break;
            }
            case 10: {
                if (crystalValue instanceof TimeValue) {
                    LERawData.if__2(TimeValue.getCRTime((TimeValue)crystalValue), array, n2);
                    break;
                }
                if (crystalValue instanceof DateTimeValue) {
                    LERawData.if__2(TimeValue.getCRTime(((DateTimeValue)crystalValue).getTimeValue()), array, n2);
                    break;
                }
                break;
            }
            case 11: {
                LEStringEncoder.a(((StringValue)crystalValue).getString(), array, n2);
                break;
            }
            // The date goes at n2 and the time at n2 + 4, matching getValue's reads at recordIndex
            // and recordIndex + 4.
            case 15: {
                LERawData.if__2(DateValue.getCRDate(((DateTimeValue)crystalValue).getDateValue()), array, n2);
                LERawData.if__2(TimeValue.getCRTime(((DateTimeValue)crystalValue).getTimeValue()), array, n2 + 4);
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    /**
     * The batch works out where the field sits from the item and this record's offset; getValue
     * uses the returned recordIndex as an absolute index into data.
     */
    private FieldLocation findFieldLocation(final FieldOffsetItem fieldOffsetItem) {
        return ((AbstractBatch)this.getBatch()).a(fieldOffsetItem, super.offset);
    }
    
    @Override
    CrystalValue getValue(final FieldOffsetItem fieldOffsetItem) throws SavedDataException {
        if (this.isBitClear(fieldOffsetItem.byte_())) {
            return null;
        }
        final FieldDefinition definition = fieldOffsetItem.a();
        final ValueType type = definition.jb();
        final FieldLocation fieldLocation = this.findFieldLocation(fieldOffsetItem);
        final int rawSize = definition.iX();
        SpilledFieldInfo spilledFieldInfo = null;
        // The spill test runs only when the batch header's if__2() is true and the field type is
        // v; SpilledFieldInfo.do_ then decides from the bytes at recordIndex whether they hold a
        // spill reference.
        if (this.getBatch().goto_().if__2() && type == ValueType.v && SpilledFieldInfo.do_(this.data, fieldLocation.recordIndex)) {
            spilledFieldInfo = new SpilledFieldInfo(this.data, fieldLocation.recordIndex);
        }
        if (spilledFieldInfo != null && spilledFieldInfo.if_) {
            final BatchHeader header = this.getBatch().goto_();
            CrystalAssert.a(type == ValueType.v, "The base field type is NOT a string.");
            // Spilled text is fetched by readString using the header's getBytesBeforeCompact value
            // and the for_ and do_ values parsed from the spill reference.
            return StringValue.fromString(this.readString(header.getBytesBeforeCompact(), spilledFieldInfo.for_, 0, spilledFieldInfo.do_, this.getBatch().case_(), this.getBatch().if__5()));
        }
        final int recordIndex = fieldLocation.recordIndex;
        final int length = this.data.length;
        // This guards only the start index. Each fixed-size case below also checks that the whole
        // field fits: with length 16, recordIndex 12 and rawSize 8, the end is 20 > 16, so it
        // throws.
        if (recordIndex >= length) {
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
        }
        double n = 0.0;
        switch (type.int_()) {
            // Integer codes 0 to 5 are multiplied by 100.0 to form a scaled double, so a stored 7
            // becomes 700.0. Codes 0 to 6 then leave the switch and share the NumberValue cache
            // check after it.
            case 0: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 1, "The raw data size of the field data (int8s) is NOT 1.");
                n = LERawData.byte_(this.data, recordIndex) * 100.0;
                break;
            }
            case 1: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 1, "The raw data size of the field data (int8u) is NOT 1.");
                n = LERawData.int_(this.data, recordIndex) * 100.0;
                break;
            }
            case 2: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 2 || rawSize == 5, "The raw data size of the field data (int16s) is NOT 2.");
                n = LERawData.new_(this.data, recordIndex) * 100.0;
                break;
            }
            case 3: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 2, "The raw data size of the field data (int16u) is NOT 2.");
                n = LERawData.a(this.data, recordIndex) * 100.0;
                break;
            }
            case 4: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 4 || rawSize == 20, "The raw data size of the field data (int32s) is NOT 4.");
                n = LERawData.try_(this.data, recordIndex) * 100.0;
                break;
            }
            case 5: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 4, "The raw data size of the field data (int32u) is NOT 4.");
                n = LERawData.if_(this.data, recordIndex) * 100.0;
                break;
            }
            case 6: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                // Read as a double without scaling, because writeField stores getScaledDouble
                // directly for this code.
                CrystalAssert.a(rawSize == 8 || rawSize == 20 || rawSize == 19, "The raw data size of the field data (number) is NOT 8.");
                n = LERawData.for_(this.data, recordIndex);
                break;
            }
            case 7: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 8, "The raw data size of the field data (currency) is NOT 8.");
                n = LERawData.for_(this.data, recordIndex);
                // The cached currency is reused only when its scaled double equals the stored one
                // exactly; otherwise a new value is built and replaces the cache.
                final CurrencyValue currencyValue = (CurrencyValue)fieldOffsetItem.for__2();
                if (currencyValue != null && currencyValue.getScaledDouble() == n) {
                    return currencyValue;
                }
                final CurrencyValue fromScaledDouble = CurrencyValue.fromScaledDouble(n);
                fieldOffsetItem.a(fromScaledDouble);
                return fromScaledDouble;
            }
            case 8: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                // Any nonzero stored value reads as TRUE, so only 0 reads as FALSE.
                return (LERawData.new_(this.data, recordIndex) != 0) ? BooleanValue.TRUE : BooleanValue.FALSE;
            }
            case 9: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 4 || rawSize == 8 || rawSize == 23, "The raw data size of the field data (date) is NOT 4 or 8 or 23");
                final int crDate = LERawData.try_(this.data, recordIndex);
                final DateValue dateValue = (DateValue)fieldOffsetItem.for__2();
                // The cached DateValue is reused when its CR date equals the stored int; otherwise
                // a new one is built and replaces the cache.
                if (dateValue != null && dateValue.getCRDate() == crDate) {
                    return dateValue;
                }
                final DateValue fromCRDate = DateValue.fromCRDate(crDate);
                fieldOffsetItem.a(fromCRDate);
                return fromCRDate;
            }
            case 10: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 4, "The raw data size of the field data (time) is NOT 4.");
                final int crTime = LERawData.try_(this.data, recordIndex);
                final TimeValue timeValue = (TimeValue)fieldOffsetItem.for__2();
                // The same reuse rule as for dates, comparing the CR time.
                if (timeValue != null && timeValue.getCRTime() == crTime) {
                    return timeValue;
                }
                final TimeValue fromCRTime = TimeValue.fromCRTime(crTime);
                fieldOffsetItem.a(fromCRTime);
                return fromCRTime;
            }
            case 11: {
                // There is no rawSize check for strings: the end is found by findRecordEnd from
                // recordIndex, and the bytes between are decoded by the batch's long_() decoder.
                final int recordEnd = this.findRecordEnd(this.data, recordIndex);
                return StringValue.fromString(this.getBatch().long_().a(this.data, recordIndex, recordEnd));
            }
            case 15: {
                if (recordIndex + rawSize > length) {
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
                }
                CrystalAssert.a(rawSize == 8, "The raw data size of the field data (datetime) is NOT 8.");
                final int crDate = LERawData.try_(this.data, recordIndex);
                final int crTime = LERawData.try_(this.data, recordIndex + 4);
                final DateTimeValue dateTimeValue = (DateTimeValue)fieldOffsetItem.for__2();
                if (dateTimeValue != null) {
                    final DateValue dateValue = dateTimeValue.getDateValue();
                    final TimeValue timeValue = dateTimeValue.getTimeValue();
                    // The cache is reused only if both halves match, where a missing date or time
                    // half counts as matching a stored -1. For example, a cached value with a date
                    // but no time is reused when the dates agree and the stored time is -1.
                    if (((dateValue != null && dateValue.getCRDate() == crDate) || (dateValue == null && crDate == -1)) && ((timeValue != null && timeValue.getCRTime() == crTime) || (timeValue == null && crTime == -1))) {
                        return dateTimeValue;
                    }
                }
                final DateTimeValue fromDateAndTimeValues = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
                fieldOffsetItem.a(fromDateAndTimeValues);
                return fromDateAndTimeValues;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
        // Only codes 0 to 6 reach this point, and each of them has set n. A cached NumberValue
        // with the same scaled double is returned; otherwise a new one is cached and returned.
        final NumberValue numberValue = (NumberValue)fieldOffsetItem.for__2();
        if (numberValue != null && numberValue.getScaledDouble() == n) {
            return numberValue;
        }
        final NumberValue fromScaledDouble2 = NumberValue.fromScaledDouble(n);
        fieldOffsetItem.a(fromScaledDouble2);
        return fromScaledDouble2;
    }
    
    // Reads the 32-bit value stored in the last four bytes before the current offset.
    @Override
    int getLength3() {
        return (int)LERawData.if_(this.data, super.offset - 4);
    }
    
    /**
     * Writes n3 starting at n + n2 - 4, at the end of an n2-byte region that begins at n; for n =
     * 100 and n2 = 40 the write starts at 136. getLength3 reads back from offset - 4 in the same
     * way.
     */
    static void writeTrailerInt(final byte[] array, final int n, final int n2, final int n3) {
        LERawData.a((long)n3, array, n + n2 - 4);
    }
    
    int getSlotCount() {
        return this.slotCount;
    }
    
    static {
        BIT_MASKS = new byte[] { 1, 2, 4, 8, 16, 32, 64, -128 };
    }
    
    static class FieldLocation
    {
        /**
         * Absolute index into the record's data array where getValue starts reading the field, or
         * where it checks for a spill reference.
         */
        int recordIndex;
        int dataOffset;
    }
}
