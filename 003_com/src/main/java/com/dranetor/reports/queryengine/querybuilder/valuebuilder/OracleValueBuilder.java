/*
 * Value builder variant that writes booleans as TRUE/FALSE and adds a unicode-option step to
 * string literals. It also offers date helpers that fall back to TO_DATE calls when no escape
 * sequence type is set. Both date helpers read fixed character positions of the date value's
 * string form. They order those pieces to fit the 'DD-MM-YYYY' mask they pass, so characters 10–11
 * are the day, 7–8 the month and 2–5 the year. Escaping, wildcards and closing quotes still come
 * from the inherited appendEscapedString.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class OracleValueBuilder extends ValueBuilder
{

    /**
     * Constructor
     */
    public OracleValueBuilder(
            DateTimeEscSeqType escSeqType,
            UnicodeConversionOptionType unicodeOption,
            boolean detectParameters)
    {
        super(escSeqType, unicodeOption, detectParameters);
    }

    /**
     * Clears the buffer and writes TRUE or FALSE rather than the base class's 1 or 0.
     */
    @Override
    protected void appendBooleanValue(CrystalValue field, ExtendableOptions extendableOptions, StringBuffer literalEscSeqString)
    {
        BooleanValue booleanValue = (BooleanValue) field;
        boolean value = booleanValue.getBoolean();

        literalEscSeqString.delete(0, literalEscSeqString.length());
        if(value)
        {
            literalEscSeqString.append("TRUE");
        }
        else
        {
            literalEscSeqString.append("FALSE");
        }
    }

    /**
     * Bit 1 of origValueType gives the hex prefix and no quotes on either side, matching the
     * closing-quote rule in appendEscapedString. Otherwise an extra step runs when the unicode
     * option's value is 1 or bit 2 is set, before the opening quote. That quote is written only
     * when the flag is still true after checkParameterMarker.
     */
    @Override
    protected void appendStringValue(
            CrystalValue field,
            int origValueType,
            boolean appendWildcard,
            boolean escapeWildcards,
            boolean markQuotedStrAsParameter,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        literalEscSeqString.delete(0, literalEscSeqString.length());
        if((origValueType & 1) != 0)
        {
            literalEscSeqString.append(this.hexPrefix);
        }
        else
        {
            if((this.unicodeOption.value() == 1) || ((origValueType & 2) != 0))
            {
                literalEscSeqString.append(this.emptyString);
            }

            if(markQuotedStrAsParameter)
            {
                literalEscSeqString.append(this.quote);
            }
        }

        this.appendEscapedString(field, origValueType, appendWildcard, escapeWildcards, markQuotedStrAsParameter, extendableOptions, literalEscSeqString);
    }


    /**
     * With an escape sequence type set, the base method writes dateStart, the year-month-day text
     * and dateEnd. Otherwise the buffer is cleared and a TO_DATE call is written, with the day,
     * month and year pieces in mask order.
     */
    protected void appendDateOnly(CrystalValue field, int origValueType, ExtendableOptions extendableOptions, StringBuffer literalEscSeqString)
    {
        if(this.escSeqType != null)
        {
            super.appendDateValue(field, origValueType, extendableOptions, literalEscSeqString);
        }
        else
        {
            String dateBorgValue = ((DateValue)field).toString();
            literalEscSeqString.delete(0, literalEscSeqString.length());
            literalEscSeqString.append("TO_DATE ('");
            literalEscSeqString.append(dateBorgValue.substring(10, 12));
            literalEscSeqString.append("-");
            literalEscSeqString.append(dateBorgValue.substring(7, 9));
            literalEscSeqString.append("-");
            literalEscSeqString.append(dateBorgValue.substring(2, 6));
            literalEscSeqString.append("', 'DD-MM-YYYY')");
        }
    }

    /**
     * With no escape sequence type, only the date part of the value is used, so the time is
     * dropped. With a type set, the base timestamp form is written, and that form keeps the time.
     */
    protected void appendDateTimeAsDate(CrystalValue field, ExtendableOptions extendableOptions, StringBuffer literalEscSeqString)
    {
        if(this.escSeqType != null)
        {
            super.appendDateTimeValue((Object) field, extendableOptions, literalEscSeqString);
        }
        else
        {
            String dateBorgValue = ((DateTimeValue)field).getDateValue().toString();

            literalEscSeqString.delete(0, literalEscSeqString.length());
            literalEscSeqString.append("TO_DATE ('");
            literalEscSeqString.append((dateBorgValue.substring(10, 12)));
            literalEscSeqString.append("-");
            literalEscSeqString.append((dateBorgValue.substring(7, 9)));
            literalEscSeqString.append("-");
            literalEscSeqString.append((dateBorgValue.substring(2, 6)));
            literalEscSeqString.append("', 'DD-MM-YYYY')");
        }
    }
}
