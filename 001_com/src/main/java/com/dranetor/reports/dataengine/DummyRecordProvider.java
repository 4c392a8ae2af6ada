/*
 * Serves a fixed number of records whose field values are made up at random, for the field
 * definitions passed to the constructor. The constructor maps each field's formula form to its
 * definition and a string-field index. A cursor moves from -1 up to recordCount through moveNext
 * or moveToRow. Rows from createRow or getCurrentRow hold no data; every getValue call draws a
 * fresh value, so reading the same field twice can give two different values. Sorting, filtering,
 * row sets and skipTo throw UnsupportedOperationException.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalResources;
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

/**
 * Provides a configurable number of records of random data for
 * the given set of field definitions.
 *
 */
class DummyRecordProvider
implements
    IRecordProvider {

    /**
     * Pairs a field definition with its position among the string and memo fields; every other
     * field gets 0.
     */
    static class FieldInfo {
        final FieldDefinition definition;
        final int index;

        FieldInfo(FieldDefinition def, int i) {
            definition = def;
            index = i;
        }
    }

    /**
     * Keyed by formula form; a later field with the same formula form replaces the earlier entry.
     */
    final Map<String, FieldInfo> fieldsByName = new HashMap<String, FieldInfo>();

    final int recordCount;
    /**
     * -1 means before the first record, and recordCount means after the last.
     */
    private int currentRecord = -1;

    private static CrystalValue randomFieldValue(FieldDefinition fieldDef, int index) {
        final ValueType type = fieldDef.getValueType();
        CrystalValue value = null;
        // The two string codes pass the field's string index so that neighbouring string fields
        // alternate between resource groups; the next code yields null, and every other type is
        // drawn directly from its type.
        switch (type.value()) {
        case 11:
        case 13:
           // string types use the field's index among the string fields
           value = randomValueOfType(ValueType.string, index);
           break;
        case 14:
           // no random value for this type
           break;
        default:
            value = randomValueOfType(type, 0);
            break;
        }
        return value;
    }

    private static CrystalValue randomValueOfType(ValueType type, int fCount) {

        switch (type.value()) {
        // The cast truncates a value in [0, 255) to 0..254, so subtracting 128 gives -128..126;
        // the 65535 and 4294967295 cases shift the same way, for example -32768..32766.
        case 0:
            return NumberValue.fromLong((long)(Math.random() * 255) - 128);

        case 1:
            return NumberValue.fromLong((long)(Math.random() * 255));

        case 2:
            return NumberValue.fromLong((long)(Math.random() * 65535) - 32768);

        case 3:
            return NumberValue.fromLong((long)(Math.random() * 65535));

        case 4:
            return NumberValue.fromLong((long)(Math.random() * 4294967295L) - 2147483648L);

        case 5:
            return NumberValue.fromLong((long)(Math.random() * 4294967295L));

        case 6:
            return NumberValue.fromLong((long)(Math.random() * 4294967295L) - 2147483648L);

        case 7:
            return CurrencyValue.fromLong((long)(Math.random() * 4294967295L) - 2147483648L);

        case 8:
            return BooleanValue.fromBoolean(Math.random() >= 0.5);

        // Dates fall between today and 254 days before it.
        case 9:
            final int dayDiff = (int)(Math.random() * 255);
            return DateValue.fromCRDate(DateValue.now().getCRDate() - dayDiff);

        case 10:
            // Adds 0..65534 to the current time value; the result is not wrapped here.
            final int timeDiff = (int)(Math.random() * 65535);
            return TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeDiff);

        case 15:
            final int dayDiff2 = (int)(Math.random() * 255);
            final int timeDiff2 = (int)(Math.random() * 65535);
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(DateValue.now().getCRDate() - dayDiff2),
                    TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeDiff2));

        case 11:
        case 13:
            String prefix = "";
            int max = 1;

            // Even string indexes use the "Colour" keys 0..13, and odd ones use the "Weekday" keys
            // 0..6. For example, index 3 with a draw of 4 loads the key "Weekday4" from the
            // default-locale resources.
            switch (fCount % 2) {
            case 0:
                prefix = "Colour";
                max = 14;
                break;
            default:
                prefix = "Weekday";
                max = 7;
                break;
            }

            final int nRand = (int)(Math.random() * max);
            final CrystalResources res = DataEngineResources.getInstance(Locale.getDefault());
            final String val = res.loadString(prefix + nRand);
            CrystalAssert.ASSERT(val != null && val.length() > 0, "Random string value should not be empty");
            return StringValue.fromString(val);

        default:
            CrystalAssert.ASSERT(false, "Unsupported value type for random value.");
        }

        return null;

    }

    /**
     * Only string and memo fields advance fCount. For the fields string A, number B and string C,
     * the indexes are 0, 0 and 1, so A draws colours and C draws weekdays.
     */
    DummyRecordProvider(List<FieldDefinition> fields, int nrRecs) {
        recordCount = nrRecs;

        int fCount = 0;

        for (final FieldDefinition def : fields) {
            int thisFCount = 0;

            final ValueType type = def.getValueType();
            if (type == ValueType.string  || type == ValueType.memo) {
                thisFCount = fCount++;
            }

            final FieldInfo fb = new FieldInfo(def, thisFCount);
            fieldsByName.put(def.getFormulaForm(), fb);
        }
    }

    public RecordProviderInfo getRecordProviderInfo() {
        final RecordProviderInfo info = new RecordProviderInfo();
        // Reports the records as already filtered and needing no sort, because no real data is
        // read.
        info.filtered = true;
        info.needsSort = false;
        info.timestamp = DateTimeValue.now();
        info.reportName = TimeZoneUtil.getMachineTimeZoneString();
        return info;
    }

    /**
     * Since this does nothing, neither does dispose, and the cursor keeps its position.
     */
    public void reset() {
        // currently ignored
    }

    public void dispose() {
        reset();
    }

    /**
     * Starting from -1 with recordCount 2, the calls return true (0), true (1), then false (2).
     * After that the cursor stays at 2 and every further call returns false without moving. With
     * recordCount 0, the first call already returns false.
     */
    public boolean moveNext() {
        if (isAfterLast()) {
            return false;
        }
        ++currentRecord;

        return !isAfterLast();
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The row keeps no values. Each lookup finds the field by its formula form and draws a new
     * random value.
     */
    public IRow createRow() {
        return new IRow() {
            public CrystalValue getValue(IField field) throws FieldFetchException {
                final FieldInfo binding = fieldsByName.get(field.getFormulaForm());
                return randomFieldValue(binding.definition, binding.index);
            }
        };
    }

    public IRow createRowFrom(IRow base) {
        return createRow();
    }

    public int getCurrentRecord() {
        return currentRecord;
    }

    public ISortIndexProvider getSortIndexProvider() {
        throw new UnsupportedOperationException();
    }

    public ITotallerNodeProvider getTotallerNodeProvider() {
        throw new UnsupportedOperationException();
    }

    public boolean isAfterLast() {
        return currentRecord >= recordCount;
    }

    public boolean isBeforeFirst() {
        return currentRecord < 0;
    }

    public boolean isFirst() {
        return currentRecord == 0;
    }

    public boolean isLast() {
        return currentRecord == recordCount - 1;
    }

    public void skipTo(int record) {
        // not implemented
        throw new UnsupportedOperationException();
    }

    public IDataFilterProvider getDataFilterProvider() {
        throw new UnsupportedOperationException();
    }

    public IRowSet getRowSet() {
        throw new UnsupportedOperationException();
    }

    public RecordProviderInfo getProviderInfo() {
        return getRecordProviderInfo();
    }

    /**
     * Random values need no reading, so any record can be reached directly; an index past the
     * last record leaves the provider after the end.
     */
    public void moveToRow(int index) {
        // The cap keeps the cursor at recordCount at most; a negative index is not raised and
        // leaves the provider before the first record.
        currentRecord = Math.min(index, recordCount);
    }

    public boolean isAtEnd() {
        return isAfterLast();
    }

    public boolean isBeforeStart() {
        return isBeforeFirst();
    }

    public boolean hasPrevious() {
        return moveNext();
    }

    /**
     * Null before the first and after the last record, as the row set contract asks.
     */
    public IRow getCurrentRow() {
        if (isBeforeFirst() || isAfterLast()) {
            return null;
        }
        // Builds a new row on each call rather than caching one per record.
        return createRow();
    }

    /**
     * Every row of this provider is alike (random values), so any row is matched by the current
     * one.
     */
    public IRow moveTo(IRow row) {
        return getCurrentRow();
    }

    public int getRowCount() {
        return recordCount;
    }

    public int getRowIndex() {
        return currentRecord;
    }

    public boolean isClosed() {
        return false;
    }

    public boolean hasRows() {
        // Says nothing about the cursor position, only whether any records are configured.
        return recordCount > 0;
    }

}
