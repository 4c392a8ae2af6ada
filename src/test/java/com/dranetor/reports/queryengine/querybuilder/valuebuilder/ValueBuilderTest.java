/*
 * Checks how the value builders write a string value as a SQL literal through
 * convertFieldValueToString. Quote doubling, the N prefix and the handling of the * and ?
 * wildcards vary between builders.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import org.junit.jupiter.api.Test;

class ValueBuilderTest {

    private static String literal(IValueBuilder builder, String text, boolean appendWildcard, boolean escapeWildcards)
            throws Exception {
        StringBuffer out = new StringBuffer();
        // The arguments are the string type, length 0, the value, the two wildcard flags, a
        // further flag that is always true here, and fresh options.
        builder.convertFieldValueToString(ValueType.string, 0, StringValue.fromString(text), appendWildcard,
                escapeWildcards, true, new ExtendableOptions(), out);
        return out.toString();
    }

    @Test
    void sqlServerWritesNationalLiteralWithDoubledQuotesAndSqlWildcards() throws Exception {
        IValueBuilder builder = new SQLServerValueBuilder(DateTimeEscSeqType.unknown,
                UnicodeConversionOptionType.alwaysUnicodeConversion, false);
        // Traced: the quote in O'Ne*l? is doubled, * becomes % and ? becomes _, and the N prefix
        // comes from alwaysUnicodeConversion.
        assertEquals("N'O''Ne%l_'", literal(builder, "O'Ne*l?", false, true));
    }

    @Test
    void unicodePrefixOnlyWhenConversionIsAlwaysOn() throws Exception {
        IValueBuilder builder = new SQLServerValueBuilder(DateTimeEscSeqType.unknown,
                UnicodeConversionOptionType.unknown, false);
        // With the conversion option unknown, the literal gets no N prefix.
        assertEquals("'abc'", literal(builder, "abc", false, false));
    }

    @Test
    void daoAccessKeepsStarAndQuestionMarkAsPatternWildcards() throws Exception {
        IValueBuilder builder = new DAOAccessValueBuilder(DateTimeEscSeqType.unknown,
                UnicodeConversionOptionType.unknown, false);
        // The Access builder leaves * and ? as they are even though escapeWildcards is set, and
        // appendWildcard adds a trailing *.
        assertEquals("'a*b?*'", literal(builder, "a*b?", true, true));
    }
}
