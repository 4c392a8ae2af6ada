/*
 * Static helpers: a storage size lookup by value type code, padding a list with nulls, and
 * formatting a date-time as a fixed-width string. The date-time formatting uses one shared
 * MessageFormat guarded by a lock.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.text.MessageFormat;
import java.util.List;

public class FieldMaskFactory
{
    public static final int MAX_SMALL_LENGTH = 65534;
    /**
     * Twice MAX_SMALL_LENGTH (2 × 65534 = 131070), the same figure getValueSize returns for type
     * code 13.
     */
    public static final int MAX_LARGE_LENGTH = 131070;
    static final int DECIMAL_PLACES = 46;
    private static final MessageFormat DATE_TIME_FORMAT = new MessageFormat("{0,number,0000}/{1,number,00}/{2,number,00} {3,number,00}:{4,number,00}:{5,number,00}.{6,number,00}");

    private FieldMaskFactory()
    {
    }

    // Storage size in bytes of a value of the given type.
    static int getValueSize(ValueType valueType)
    {
        // The switch is on the numeric type code. Codes without a case, such as 12, fail the
        // assertion and give 0.
        switch (valueType.getTypeCode())
        {
            case 0:
                return 1;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 2;
            case 4:
                return 4;
            case 5:
                return 4;
            case 6:
                return 8;
            case 7:
                return 8;
            case 11:
                return 0;
            case 14:
                return Integer.MAX_VALUE;
            case 13:
                return 131070;
            case 8:
                return 2;
            case 9:
                return 4;
            case 10:
                return 4;
            case 15:
                return 8;
            default:
                CrystalAssert.check(false, "Unexpected ValueType");
                return 0;
        }
    }

    /**
     * Appends count nulls. A count of zero or less adds nothing.
     */
    static void addNulls(List list, int count)
    {
        for (int i = 0 ; i < count ; i++)
        {
            list.add(null);
        }
    }

    // Formats as yyyy/MM/dd HH:mm:ss.hh with hundredths of a second.
    public static String formatDateTime(DateTimeValue dateTime)
    {
        DateValue date = dateTime.getDateValue();
        TimeValue time = dateTime.getTimeValue();
        // Hundredths are computed as 100 × nanoseconds / 10^9 in long arithmetic, truncated. For
        // example, 123,456,789 ns gives 12. The number patterns zero-pad each part, so a month of
        // 3 prints as 03 and a year of 987 as 0987.
        Object[] dateTimeValues = new Object[] {new Integer(date.getYear()), new Integer(date.getMonth()), new Integer(date.getDay()), new Integer(time.getHours()), new Integer(time.getMinutes()), new Integer(time.getWholeSeconds()), new Integer((int) ((100L * time.getNanoseconds() / 1000000000L)))};
        StringBuffer sb = new StringBuffer();
        // MessageFormat instances are not thread-safe, so the shared instance is used only inside
        // this lock.
        synchronized (DATE_TIME_FORMAT)
        {
            return DATE_TIME_FORMAT.format(dateTimeValues, sb, null).toString();
        }
    }
}
