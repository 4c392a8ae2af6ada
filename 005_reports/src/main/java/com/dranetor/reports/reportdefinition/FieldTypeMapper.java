/*
 * Maps value-type codes to fixed byte sizes, pads a list with nulls, and renders a date-time value
 * as text through one shared MessageFormat. The three static helpers are independent of each
 * other. The formatter is built once in the static initializer, and formatDateTime locks it for
 * each call because a MessageFormat instance keeps internal state.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.text.MessageFormat;
import java.util.List;

public class FieldTypeMapper
{
    public static final int MAX_SHORT_SIZE = 65534;
    public static final int MAX_LONG_SIZE = 131070;
    static final int TYPE_CODE_LIMIT = 46;
    /**
     * Built in the static initializer and shared by every caller, so formatDateTime synchronizes
     * on it; the pattern pads the year to four digits and every other field to two.
     */
    private static final MessageFormat DATE_TIME_FORMAT;

    private FieldTypeMapper()
    {
    }

    /**
     * Returns a fixed size for each listed type code; code 13 returns the same number as
     * MAX_LONG_SIZE, and code 12 is not listed, so it falls to the default branch.
     */
    static int getValueTypeSize(ValueType valueType)
    {
        switch (valueType.getTypeCode())
        {
        case (byte) 0:
            return 1;
        case (byte) 1:
            return 1;
        case (byte) 2:
            return 2;
        case (byte) 3:
            return 2;
        case (byte) 4:
            return 4;
        case (byte) 5:
            return 4;
        case (byte) 6:
            return 8;
        case (byte) 7:
            return 8;
        case (byte) 8:
            return 2;
        case (byte) 9:
            return 4;
        case (byte) 10:
            return 4;
        case (byte) 11:
            return 0;
        case (byte) 13:
            return 131070;
        case (byte) 14:
            return Integer.MAX_VALUE;
        case (byte) 15:
            return 8;
        default:

            // If the check does not stop execution, an unlisted code yields size 0, the same as
            // code 11.
            CrystalAssert.check(false, "Unexpected ValueType");
            return 0;
        }
    }

    /**
     * Appends i nulls to the end of the list; zero or a negative count adds nothing.
     */
    static void fillWithNulls(List list , int i)
    {
        for (int j = 0; j < i; ++j)
        {
            list.add(null);
        }
    }

    public static String formatDateTime(DateTimeValue dateTimeValue)
    {
        DateValue dateValue = dateTimeValue.getDateValue();
        TimeValue timeValue = dateTimeValue.getTimeValue();
        Object[] values = new Object[]
                {
                    new Integer(dateValue.getYear()), new Integer(dateValue.getMonth()),
                    new Integer(dateValue.getDay()), new Integer(timeValue.getHours()),
                    new Integer(timeValue.getMinutes()),
                    new Integer(timeValue.getWholeSeconds()),
                    new Integer((int) (timeValue.getNanoseconds() * 100L / 1000000000L))
                };
        synchronized (DATE_TIME_FORMAT)
        {
            return DATE_TIME_FORMAT.format(values, new StringBuffer(), null).toString();
        }
    }


    static
    {
        DATE_TIME_FORMAT = new MessageFormat(
                "{0,number,0000}/{1,number,00}/{2,number,00} {3,number,00}:{4,number,00}:{5,number,00}.{6,number,00}");
    }
}
