/*
 * Turns single values into SQL literals through QueryBuilder.buildValue and compares the text per
 * dialect. The dialect is the second name given to QueryBuilder. The attribute bits choose binary
 * or Unicode handling of strings, and the quote flag decides whether a string is wrapped at all.
 * The cases cover doubled apostrophes, ODBC date escapes, whole and fractional numbers, NULL, the
 * N prefix, hex binary, Access dates and booleans, and the two kinds of refusal.
 */
package com.jalrolor.reports.queryengine.querybuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.QueryEngineException;
import org.junit.jupiter.api.Test;

class ValueLiteralTest {

    /**
     * Plain fields: attributes 0, so neither binary nor Unicode handling applies.
     */
    private static String literal(String dialect, ValueType type, CrystalValue value) throws QueryEngineException {
        return literal(dialect, 0, type, value);
    }

    // attributes are the field's flags: bit 1 binary, bit 2 Unicode
    private static String literal(String dialect, int attributes, ValueType type, CrystalValue value) throws QueryEngineException {
        // The same options object is given to both the constructor and buildValue.
        ExtendableOptions options = new ExtendableOptions();
        // buildValue appends to the text already in the builder, so each literal lands after the
        // existing "x = ".
        StringBuilder text = new StringBuilder("x = ");
        new QueryBuilder("someDriver", dialect, options).buildValue(type, attributes, value, true, options, text);
        return text.toString();
    }

    @Test
    void odbcDialectsQuoteStringsAndEscapeDates() throws QueryEngineException {
        assertEquals("x = 'O''Brien'", literal("ODBC3SQLServer", ValueType.stringType, StringValue.fromString("O'Brien")));
        assertEquals("x = {d '2024-01-31'}", literal("ODBC3SQLServer", ValueType.dateType, DateValue.fromYMD(2024, 1, 31)));
        // A double holding a whole number, 5.0, is written as 5 with no decimal point, while 2.5
        // keeps its fraction.
        assertEquals("x = 5", literal("ODBC3Default", ValueType.numberType, NumberValue.fromDouble(5.0)));
        assertEquals("x = 2.5", literal("ODBC3Default", ValueType.numberType, NumberValue.fromDouble(2.5)));
        // A null value is written as NULL with a space on each side, which is why the expected
        // text has two spaces after the equals sign.
        assertEquals("x =  NULL ", literal("ODBC3Oracle", ValueType.stringType, null));
        // Attribute 2 marks Unicode: SQL Server gets N before the quote, while the ODBC Oracle
        // dialect on the next line does not.
        assertEquals("x = N'abc'", literal("ODBC3SQLServer", 2, ValueType.stringType, StringValue.fromString("abc")));
        assertEquals("x = 'abc'", literal("ODBC3Oracle", 2, ValueType.stringType, StringValue.fromString("abc")));
        // Attribute 1 marks binary: the string is taken as hex digits, 4142, and written as 0x4142
        // without quotes.
        assertEquals("x = 0x4142", literal("ODBC3SQLServer", 1, ValueType.stringType, StringValue.fromString("4142")));
    }

    @Test
    void unquotedUnicodeStringGetsNoUnicodePrefix() throws QueryEngineException {
        ExtendableOptions options = new ExtendableOptions();
        StringBuilder text = new StringBuilder("x = ");
        // The quote flag is false, and the N prefix goes with the quotes, so a Unicode field
        // without quoting gives the bare abc.
        new QueryBuilder("someDriver", "ODBC3SQLServer", options).buildValue(ValueType.stringType, 2, StringValue.fromString("abc"), false, options, text);
        assertEquals("x = abc", text.toString());
    }

    @Test
    void accessWritesHashDatesAndBooleanKeywords() throws QueryEngineException {
        // Access writes dates between hash signs and true as TRUE, while the ODBC SQL Server
        // dialect writes true as 1.
        assertEquals("x = #2024-01-31#", literal("NativeAccess", ValueType.dateType, DateValue.fromYMD(2024, 1, 31)));
        assertEquals("x = TRUE", literal("NativeAccess", ValueType.booleanType, BooleanValue.TRUE));
        assertEquals("x = 1", literal("ODBC3SQLServer", ValueType.booleanType, BooleanValue.TRUE));
    }

    @Test
    void aValueOfAnotherTypeIsRefused() {
        // A string given for a date field throws IllegalArgumentException, while an unknown
        // dialect name throws QueryEngineException, so the two kinds of bad input can be told
        // apart by type.
        assertThrows(IllegalArgumentException.class,
                () -> literal("ODBC3SQLServer", ValueType.dateType, StringValue.fromString("2024-01-31")));
        assertThrows(QueryEngineException.class,
                () -> literal("NoSuchDialect", ValueType.stringType, StringValue.fromString("a")));
    }
}
