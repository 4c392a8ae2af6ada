/*
 * Builds SQL literal text on top of ValueBuilder, reading the inherited hexPrefix, emptyText and
 * quote fields and the two option objects. String conversion writes a prefix and then delegates
 * the body to appendStringBody, so subclasses such as SQLServerValueBuilder change the output by
 * resetting emptyText. Date and date-time conversion fall back to the base class when
 * dateTimeEscSeqType is set. Otherwise they slice the value's toString text into a function call,
 * clearing the buffer first.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class MicrosoftValueBuilder extends ValueBuilder
{
    public MicrosoftValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }

    @Override
    protected void convertStringValue(CrystalValue value, int flags, boolean flag1, boolean flag2, boolean flag3, ExtendableOptions options, StringBuffer buffer) {
        buffer.delete(0, buffer.length());
        // Bit 1 of flags takes precedence. When it is set, only hexPrefix is prepended, and emptyText and quote
        // are skipped even if flag3 is true.
        if ((flags & 1) != 0) 
        {
            buffer.append(this.hexPrefix);
        } 
        else 
        {
            // For example, with flags 2 emptyText is written even when the option is unknown. With
            // flags 0 it is written only under alwaysUnicodeConversion.
            if(unicodeConversionOption.value() == 1 || (flags & 2) != 0)
            {
                buffer.append(this.emptyText);
            }

            if (flag3) 
            {
                buffer.append(this.quote);
            }
        }

        // The body is appended after the prefix already in the buffer, and appendStringBody
        // receives the same flags and booleans.
        appendStringBody(value, flags, flag1, flag2, flag3, options, buffer);
    }

    protected void convertDateValue(CrystalValue value, int flags, ExtendableOptions options, StringBuffer buffer) {
        // When dateTimeEscSeqType is set, the base class formatting is used and no CONVERT expression is written.
        if (this.dateTimeEscSeqType != null) 
        {
            super.convertDateValue(value, flags, options, buffer);
        } 
        else 
        {
            // date text holds the year at 2..6, month at 7..9 and day at 10..12
            String dateText = ((DateValue)value).toString();
            buffer.delete(0, buffer.length());
            // The fields go month, day, year with hyphens, so year YYYY, month MM and day DD
            // produce CONVERT(DATETIME, 'MM-DD-YYYY', 110).
            buffer.append("CONVERT(DATETIME, '");
            buffer.append(dateText.substring(7, 9));
            buffer.append("-");
            buffer.append(dateText.substring(10, 12));
            buffer.append("-");
            buffer.append(dateText.substring(2, 6));
            buffer.append("', 110)");
        }

    }

    @Override
    protected void convertDateTimeValue(Object value, ExtendableOptions options, StringBuffer buffer) {
        if (this.dateTimeEscSeqType != null) 
        {
            super.convertDateTimeValue(value, options, buffer);
        } 
        else 
        {
            String dateText = ((DateTimeValue)value).getDateValue().toString();
            String timeText = ((DateTimeValue)value).getTimeValue().toString();
            buffer.delete(0, buffer.length());
            // Unlike convertDateValue, this writes day-month-year, then a space and characters 2
            // to 9 of the time text, inside TO_DATE followed by the mask below.
            buffer.append("TO_DATE ('");
            buffer.append(dateText.substring(10, 12));
            buffer.append("-");
            buffer.append(dateText.substring(7, 9));
            buffer.append("-");
            buffer.append(dateText.substring(2, 6));
            buffer.append(" ");
            buffer.append(timeText.substring(2, 10));
            buffer.append("', 'DD-MM-YYYY HH24:MI:SS')");
        }

    }
}
