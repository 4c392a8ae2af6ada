/*
 * Checks the WHERE clause text written for a single selection criterion. The criteria helper
 * builds a WhereClauseBuilder from a name builder that adds no quotes, a SQL Server value builder
 * and an option string. It then calls buildSingleRange for the string field city of a table
 * aliased c. The expected text shows the field written as alias.name and the value as a quoted
 * literal. The second test builds the Sybase builders by hand for a dateTime field and checks only
 * how the comparison begins.
 */
package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.FullyQualifiedNameOptionType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.NameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierSeparatorCharType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QuoteCharType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DateTimeEscSeqType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SQLServerValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SybaseValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.UnicodeConversionOptionType;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import org.junit.jupiter.api.Test;

/** Selection criteria written into the WHERE clause. */
class WhereClauseBuilderTest {

    private static String criteria(String option, RangeOperator operator, RangeValue value) throws Exception {
        WhereClauseBuilder builder = new WhereClauseBuilder(
                new NameBuilder(QuoteCharType.noQuotes, QualifierSeparatorCharType.dot, QualifierSeparatorCharType.dot,
                        FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown, new ExtendableOptions()),
                new SQLServerValueBuilder(DateTimeEscSeqType.unknown, UnicodeConversionOptionType.unknown, false),
                option);
        TableInfo table = new TableInfo();
        table.m_Name = "customer";
        table.m_Alias = "c";
        DbFieldInfo field = new DbFieldInfo(table);
        field.m_Name = "city";
        // The string data type makes the value builder write each bound as a quoted literal.
        field.dataType = ValueType.string;
        StringBuffer out = new StringBuffer();
        builder.buildSingleRange(field, operator, value, new ExtendableOptions(), out);
        return out.toString();
    }

    @Test
    void notInRangeWithoutNotSelectsValuesOutsideTheRange() throws Exception {
        // Judging by the expected text, the two flags include B and exclude M, so the range is [B,
        // M). Outside it lie values below 'B' and values from 'M' upward, M itself included.
        RangeValue range = RangeValue.fromStartAndEndValues(StringValue.fromString("B"), StringValue.fromString("M"),
                true, false);
        // With this option, notEqual on a range comes out as the two outside comparisons joined
        // with OR, instead of a NOT in front of the range.
        assertEquals("(c.city<'B' OR c.city>='M')",
                criteria("DoNotUseNotForRangeAndMultipleValues", RangeOperator.notEqual, range));
    }

    @Test
    void sybaseLessThanATimeWithFewSecondsIsWrittenAsNotGreaterThan() throws Exception {
        WhereClauseBuilder builder = new SybaseWhereClauseBuilder(
                new NameBuilder(QuoteCharType.noQuotes, QualifierSeparatorCharType.dot, QualifierSeparatorCharType.dot,
                        FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown, new ExtendableOptions()),
                new SybaseValueBuilder(DateTimeEscSeqType.unknown, UnicodeConversionOptionType.unknown, false),
                "");
        TableInfo table = new TableInfo();
        table.m_Name = "orders";
        table.m_Alias = "o";
        DbFieldInfo field = new DbFieldInfo(table);
        field.m_Name = "placed";
        field.dataType = ValueType.dateTime;
        StringBuffer out = new StringBuffer();
        builder.buildSingleRange(field, RangeOperator.lessThan,
                DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(2020, 1, 2), TimeValue.fromHMS(10, 20, 15)),
                new ExtendableOptions(), out);
        // Only the start of the text is checked, so the format of the date and time literal after
        // the operator is not fixed by this test.
        assertTrue(out.toString().startsWith("o.placed<="), out.toString());
    }
}
