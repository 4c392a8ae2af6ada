/*
 * Oracle variant of ValueBuilder that writes booleans as bare keywords, builds string prefixes the
 * same way as the Microsoft builder, and adds two date helpers. String conversion writes
 * hexPrefix, or else emptyText and quote, and then hands the rest to appendStringBody. formatDate
 * and formatDateTime use the base date conversion when dateTimeEscSeqType is set. Otherwise they
 * emit a TO_DATE call built by slicing the date's toString text.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class OracleValueBuilder extends ValueBuilder
{
    public OracleValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }

    @Override
    protected void convertBooleanValue(CrystalValue value, ExtendableOptions options, StringBuffer buffer) {
        boolean booleanValue = ((BooleanValue)value).getBoolean();
        buffer.delete(0, buffer.length());
        if (booleanValue) 
        {
            buffer.append("TRUE");
        } 
        else 
        {
            buffer.append("FALSE");
        }

    }

    @Override
    protected void convertStringValue(CrystalValue value, int flags, boolean appendWildcard, boolean escapeWildcards, boolean quoted, ExtendableOptions options, StringBuffer buffer) {
        // Prefix order is the same as in the Microsoft builder. Bit 1 of flags alone selects hexPrefix.
        // Otherwise emptyText is added when unicodeConversionOption is 1 or flags bit 2 is set, then quote when quoted is
        // true.
        buffer.delete(0, buffer.length());
        if ((flags & 1) != 0) 
        {
            buffer.append(this.hexPrefix);
        } 
        else 
        {
            if(unicodeConversionOption.value() == 1 || (flags & 2) != 0)
            {
                buffer.append(this.emptyText);
            }

            if (quoted) 
            {
                buffer.append(this.quote);
            }
        }

        // The prefix already in the buffer stays in front of whatever appendStringBody appends
        // using the same arguments.
        appendStringBody(value, flags, appendWildcard, escapeWildcards, quoted, options, buffer);
    }

    protected void formatDate(CrystalValue value, int flags, ExtendableOptions options, StringBuffer buffer) {
        // With dateTimeEscSeqType set, the base date formatting is used and no TO_DATE is written.
        if (this.dateTimeEscSeqType != null) 
        {
            super.convertDateValue(value, flags, options, buffer);
        } 
        else 
        {
            // date text holds the year at 2..6, month at 7..9 and day at 10..12
            String dateText = ((DateValue)value).toString();
            buffer.delete(0, buffer.length());
            // The fields go day, month, year with hyphens, the order named by the mask in the
            // second argument, so year YYYY, month MM and day DD become 'DD-MM-YYYY'.
            buffer.append("TO_DATE ('");
            buffer.append(dateText.substring(10, 12));
            buffer.append("-");
            buffer.append(dateText.substring(7, 9));
            buffer.append("-");
            buffer.append(dateText.substring(2, 6));
            buffer.append("', 'DD-MM-YYYY')");
        }

    }

    protected void formatDateTime(CrystalValue value, ExtendableOptions options, StringBuffer buffer) {
        if (this.dateTimeEscSeqType != null) 
        {
            // The cast to Object only matches the base method's parameter type; the same instance
            // is passed.
            super.convertDateTimeValue((Object)value, options, buffer);
        } 
        else 
        {
            // Only the date part is read here, so the output has the same shape as formatDate's,
            // with no time of day.
            String dateText = ((DateTimeValue)value).getDateValue().toString();
            buffer.delete(0, buffer.length());
            buffer.append("TO_DATE ('");
            buffer.append(dateText.substring(10, 12));
            buffer.append("-");
            buffer.append(dateText.substring(7, 9));
            buffer.append("-");
            buffer.append(dateText.substring(2, 6));
            buffer.append("', 'DD-MM-YYYY')");
        }

    }
}
