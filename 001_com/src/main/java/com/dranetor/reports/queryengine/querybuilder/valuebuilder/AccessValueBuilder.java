/*
 * Access variant of the Microsoft builder. It inherits string, date and date-time conversion
 * unchanged from MicrosoftValueBuilder and changes only how booleans are written, as bare
 * keywords.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class AccessValueBuilder extends MicrosoftValueBuilder
{
    public AccessValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }

    /**
     * Clears the buffer and writes TRUE or FALSE with no quotes. A value that is not a
     * BooleanValue fails the cast.
     */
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
}
