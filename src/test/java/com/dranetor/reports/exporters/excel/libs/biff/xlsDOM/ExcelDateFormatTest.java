/*
 * Checks that ExcelDateFormat turns a year-and-month date format with no day into an Excel format
 * code with no separator left dangling after the month. A dynamic proxy stands in for IDateFormat
 * and answers only the getters the conversion reads.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.reportdefinition.IDateFormat;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.YearType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ExcelDateFormatTest
{
    @Test
    void yearMonthWithoutDayHasNoTrailingSeparator()
    {
        // Unlisted getters return an empty string when they return String and null otherwise, so
        // only the listed answers shape the result.
        IDateFormat yearMonth = (IDateFormat) Proxy.newProxyInstance(IDateFormat.class.getClassLoader(),
            new Class<?>[] { IDateFormat.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                case "getDateOrder": return DateOrder.yearMonthDay;
                case "getYearType": return YearType.longYear;
                case "getMonthType": return MonthType.leadingZeroNumericMonth;
                case "getDayType": return DayType.noDay;
                case "getDayOfWeekType": return DayOfWeekType.noDayOfWeek;
                case "getDayOfWeekPosition": return DayOfWeekPosition.trailingDayOfWeek;
                case "getFirstSeparator":
                case "getSecondSeparator": return "-";
                default: return method.getReturnType() == String.class ? "" : null;
                }
            });
        // The separator is escaped with a backslash in the Excel code, which appears doubled in
        // Java source: yyyy, an escaped "-", then mm.
        assertEquals("yyyy\\-mm", new ExcelDateFormat(Locale.US).formatValue(yearMonth));
    }
}
