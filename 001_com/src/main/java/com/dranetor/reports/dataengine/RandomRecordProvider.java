/*
 * Serves a fixed number of sample records whose field values are drawn at random on every read,
 * behind a simple forward cursor. The constructor indexes the fields by formula form and gives
 * each string or memo field a running number, which later picks one of two families of resource
 * strings. Rows from createRow hold no data: each getValue call looks up the field's slot and
 * generates a fresh value, so reading the same field twice can give different values. The cursor
 * starts before the first record and moves through moveNext or moveToRow. Sorting, filtering,
 * seeking and row-set access throw UnsupportedOperationException.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.TimeZoneUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Record provider that supplies random sample values for the given fields.
class RandomRecordProvider implements IRecordProvider {
    /**
     * Pairs a field with its position among the string and memo fields; every other field carries
     * 0.
     */
    static class FieldSlot {
        final FieldDefinition fieldDefinition;
        final int index;

        FieldSlot(FieldDefinition fieldDefinition, int index) {
            this.fieldDefinition = fieldDefinition;
            this.index = index;
        }
    }

    /**
     * Keyed by formula form, so two fields with the same formula form share one entry and the
     * later one wins.
     */
    final Map<String, FieldSlot> fieldSlots = new HashMap<String, FieldSlot>();
    final int recordCount;

    RandomRecordProvider(List<FieldDefinition> fields, int recordCount) {
        this.recordCount = recordCount;
        int stringIndex = 0;
        for (FieldDefinition field : fields) {
            int index = 0;
            ValueType type = field.getValueType();
            // Only string and memo fields advance the counter: for fields [string, number, memo]
            // the indexes are 0, 0 and 1, so the first field uses Colour keys and the memo uses
            // Weekday keys.
            if (type == ValueType.string || type == ValueType.memo) {
                index = stringIndex++;
            }
            FieldSlot slot = new FieldSlot(field, index);
            this.fieldSlots.put(field.getFormulaForm(), slot);
        }
    }

    public RecordProviderInfo getProviderInfo() {
        RecordProviderInfo info = new RecordProviderInfo();
        // Reports the records as already filtered and not needing a sort, stamped with the current
        // time.
        info.filtered = true;
        info.needsSort = false;
        info.timestamp = DateTimeValue.now();
        info.reportName = TimeZoneUtil.getMachineTimeZoneString();
        return info;
    }

    public void reset() {
    }

    public void dispose() {
        this.reset();
    }

    /**
     * -1 means before the first record, and recordCount means after the last.
     */
    private int currentIndex = -1;

    public boolean moveNext() {
        // Once the cursor is past the end, the index stops growing. With recordCount 2, successive
        // calls return true (index 0), true (index 1) and false (index 2), and after that false
        // with the index left at 2.
        if (this.isAfterEnd()) {
            return false;
        }
        this.currentIndex++;
        return !this.isAfterEnd();
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public IRow createRow() {
        return new IRow() {
            @Override
            public CrystalValue getValue(IField field) throws FieldFetchException {
                // The field must be one passed to the constructor; for any other formula form the
                // slot is null and reading its definition throws a NullPointerException.
                FieldSlot slot = RandomRecordProvider.this.fieldSlots.get(field.getFormulaForm());
                // A new random value is drawn on each call, and nothing is cached per row.
                return RandomRecordProvider.randomFieldValue(slot.fieldDefinition, slot.index);
            }

        };
    }

    public IRow createRowFor(IRow row) {
        return this.createRow();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public boolean isAfterEnd() {
        return this.currentIndex >= this.recordCount;
    }

    public boolean isBeforeStart() {
        return this.currentIndex < 0;
    }

    public boolean isFirst() {
        return this.currentIndex == 0;
    }

    public boolean isLast() {
        return this.currentIndex == this.recordCount - 1;
    }

    public ISortIndexProvider getSortIndexProvider() {
        throw new UnsupportedOperationException();
    }

    public ITotallerNodeProvider getTotallerNodeProvider() {
        throw new UnsupportedOperationException();
    }

    public void seekTo(int index) {
        throw new UnsupportedOperationException();
    }

    public IDataFilterProvider getDataFilterProvider() {
        throw new UnsupportedOperationException();
    }

    public IRowSet getRowSet() {
        throw new UnsupportedOperationException();
    }

    /**
     * Random values need no reading, so any row can be reached directly; an index past the last
     * record leaves the provider after the end.
     */
    public void moveToRow(int index) {
        // With recordCount 5, moveToRow(9) sets the index to 5, which isAfterEnd reports as past
        // the end; negative indexes are not clamped and leave the provider before the start.
        this.currentIndex = Math.min(index, this.recordCount);
    }

    public boolean isAtEnd() {
        return this.isAfterEnd();
    }

    public boolean hasPrevious() {
        return this.moveNext();
    }

    /**
     * Null before the first and after the last record, as the row set contract asks.
     */
    public IRow getCurrentRow() {
        if (this.isBeforeStart() || this.isAfterEnd()) {
            return null;
        }
        return this.createRow();
    }

    /**
     * Every row of this provider is alike (random values), so any row is matched by the current
     * one.
     */
    public IRow moveTo(IRow row) {
        return this.getCurrentRow();
    }

    public int getRowCount() {
        return this.recordCount;
    }

    public int getRowIndex() {
        return this.currentIndex;
    }

    public boolean isClosed() {
        return false;
    }

    public boolean hasRows() {
        return this.recordCount > 0;
    }

    private static CrystalValue randomFieldValue(FieldDefinition field, int index) {
        ValueType type = field.getValueType();
        CrystalValue value = null;
        // Codes 11 and 13 both become a string value chosen by the field's string index, and code
        // 14 gives null. Every other code is generated from its own type with index 0, where the
        // index is not used.
        switch (type.value()) {
            case 11:
            case 13:
                value = randomValueOf(ValueType.string, index);
                break;

            case 14:
                break;

            default:
                value = randomValueOf(type, 0);
        }
        return value;
    }

    private static CrystalValue randomValueOf(ValueType type, int index) {
        // Each numeric range comes from truncating Math.random() times a span. For code 0, a draw
        // of 0.5 gives -128 + 127 = -1, and results lie in -128..126.
        switch (type.value()) {
            case 0:
                return NumberValue.fromLong(-128 + (long) (Math.random() * 0xff));
            case 1:
                return NumberValue.fromLong((long) (Math.random() * 0xff));
            case 2:
                return NumberValue.fromLong(-32768 + (long) (Math.random() * 65535));
            case 3:
                return NumberValue.fromLong((long) (Math.random() * 65535));
            case 4:
                // The span is computed in long arithmetic, so Integer.MAX_VALUE -
                // Integer.MIN_VALUE does not overflow int; results run from Integer.MIN_VALUE up
                // to Integer.MAX_VALUE - 1.
                return NumberValue.fromLong(Integer.MIN_VALUE + (long) (Math.random() * ((long) Integer.MAX_VALUE - Integer.MIN_VALUE)));
            case 5:
                return NumberValue.fromLong((long) (Math.random() * 0xffffffffL));
            case 6:
                return NumberValue.fromLong(Integer.MIN_VALUE + (long) (Math.random() * ((long) Integer.MAX_VALUE - Integer.MIN_VALUE)));
            case 7:
                return CurrencyValue.fromLong(Integer.MIN_VALUE + (long) (Math.random() * ((long) Integer.MAX_VALUE - Integer.MIN_VALUE)));
            case 8:
                return BooleanValue.fromBoolean(Math.random() >= 0.5);
            case 9:
                final int daysBack = (int) (Math.random() * 0xff);
                // Goes back 0 to 254 days from today.
                return DateValue.fromCRDate(DateValue.now().getCRDate() - daysBack);
            case 10:
                final int timeOffset = (int) (Math.random() * 65535);
                // Adds 0 to 65534 to the current time value and passes the sum to fromCRTime as it
                // is.
                return TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeOffset);
            case 15:
                final int dateOffset = (int) (Math.random() * 0xff);
                final int timeOfDayOffset = (int) (Math.random() * 65535);
                // Combines a date up to 254 days back with a time offset drawn as for code 10; the
                // two parts are drawn independently.
                return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(DateValue.now().getCRDate() - dateOffset), TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeOfDayOffset));
            case 12:
            default:
                // Code 12 and any code not listed fail the assertion and give null.
                CrystalAssert.ASSERT(false, "Unsupported value type for random value.");
                return null;
            case 11:
            case 13:
                final String keyPrefix;
                final int keyCount;
                // Alternate string fields between the two resource string families.
                switch(index % 2) {
                    case 0:
                        keyPrefix = "Colour";
                        keyCount = 14;
                        break;
                    default:
                        keyPrefix = "Weekday";
                        keyCount = 7;
                }
                // keyIndex runs from 0 to keyCount - 1, so a resource key is the prefix followed
                // by a number, such as Weekday0 through Weekday6.
                int keyIndex = (int)(Math.random() * (double)keyCount);
                // The JVM default locale selects which resource strings are loaded.
                String text = DataEngineResources.getInstance(Locale.getDefault()).loadString(keyPrefix + keyIndex);
                CrystalAssert.ASSERT(text != null && text.length() > 0, "Random string value should not be empty");
                return StringValue.fromString(text);
        }
    }
}
