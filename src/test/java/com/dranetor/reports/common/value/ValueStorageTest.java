/*
 * Writes values of each kind with CrystalValue.StoreToStream into memory and reads them back with
 * LoadFromStream under the same value type. It checks that each value comes back equal and that
 * each stream holds one presence byte plus the size getEncodedSize reports. Further tests cover
 * date-only and binary values, an empty typed array, parsing and printing of formatted text, and
 * string values that carry ancestors.
 */
package com.dranetor.reports.common.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ValueStorageTest {

    /**
     * Stores value under type and loads it back from the written bytes; a null value is stored too
     * and must come back as null.
     */
    private static CrystalValue roundTrip(CrystalValue value, ValueType type) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CrystalValue.StoreToStream(value, type, bytes);
        // A null value has no encoded size to ask for, so the size check is skipped for it.
        if (value != null) {
            // one presence byte, then exactly the size the value announces
            assertEquals(1 + value.getEncodedSize(type), bytes.size(), value.toString());
        }
        return CrystalValue.LoadFromStream(type, new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void valuesOfEveryKindComeBackFromTheStream() throws Exception {
        // The cases include a range with a null end, an array holding an empty string, and a
        // member value, so these optional parts also go through the stream.
        CrystalValue[] values = {
            StringValue.fromString("Grüße"),
            BooleanValue.TRUE,
            CurrencyValue.fromDouble(12.34),
            NumberValue.fromDouble(-7.5),
            DateValue.fromYMD(2024, 2, 29),
            TimeValue.fromHMS(13, 5, 9),
            DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(1999, 12, 31), TimeValue.fromHMS(23, 59, 59.5)),
            RangeValue.fromStartAndEndValues(NumberValue.fromDouble(1), null, true, false),
            ArrayValue.fromArray(new FormulaValue[] {StringValue.fromString("x"), StringValue.empty}),
            MemberValue.fromMemberValues("[Geo].[CA]", "Canada", false, 2),
        };
        for (CrystalValue value : values) {
            assertEquals(value, roundTrip(value, value.getValueType()));
        }
        assertNull(roundTrip(null, ValueType.string));
    }

    @Test
    void dateOnlyAndBinaryValuesEqualWhatIsReadBack() throws Exception {
        // A date-time built from a date alone must survive being stored under the dateTime type.
        DateTimeValue dateOnly = DateTimeValue.fromDateValue(DateValue.fromYMD(2024, 2, 29));
        assertEquals(dateOnly, roundTrip(dateOnly, ValueType.dateTime));
        BinaryValue bytes = BinaryValue.fromByteArray(new byte[] {1, 2, 3});
        assertEquals(bytes, roundTrip(bytes, ValueType.blob));
    }

    @Test
    void anEmptyArrayKeepsItsTypeThroughTheStream() throws Exception {
        // An empty array has no elements to take a type from, so numberArray must come back
        // through the stream.
        assertEquals(ValueType.numberArray, roundTrip(ArrayValue.emptyNumberArray, ValueType.numberArray).getValueType());
    }

    @Test
    void formattedTextIsReadAndWritten() throws Exception {
        // Parentheses mark a negative amount, and the parser skips the currency sign and the
        // thousands separator.
        assertEquals(NumberValue.fromDouble(-1234.5), NumberValue.fromFormattedString("$(1,234.50)"));
        // The value string keeps all three decimals instead of rounding to two.
        assertEquals("1234.125", NumberValue.fromDouble(1234.125).toValueString());
        assertEquals(DateValue.fromYMD(2024, 3, 15), DateValue.fromFormattedString(Locale.US, "3/15/2024"));
        assertNull(DateValue.fromFormattedString(Locale.US, ""));
        // Minutes and seconds print as two digits with a leading zero inside the Time(...) form.
        assertEquals("Time(13,05,09)", TimeValue.fromHMS(13, 5, 9).toValueString());
        assertEquals(BooleanValue.FALSE, BooleanValue.fromFormattedString(Locale.US, "FALSE"));
        // The leading space is not trimmed, so this text does not parse and gives null instead of
        // throwing.
        assertNull(BooleanValue.fromFormattedString(Locale.US, " True"));
    }

    @Test
    void hierarchicalValuesKeepTheirAncestors() {
        // Paris is created with France as its only ancestor; getFlatValue returns the same value
        // without the ancestors.
        StringValue child = StringValue.fromString("Paris", Arrays.asList((FormulaValue) StringValue.fromString("France")));
        assertTrue(child instanceof FormulaValue.IHierarchical);
        FormulaValue.IHierarchical h = (FormulaValue.IHierarchical) child;
        assertEquals(Arrays.asList(StringValue.fromString("France")), h.getAncestors());
        assertEquals(StringValue.fromString("Paris"), h.getFlatValue());
        // an ancestor may not itself be hierarchical
        assertThrows(IllegalArgumentException.class,
            () -> StringValue.fromString("x", Arrays.asList((FormulaValue) child)));
    }
}
