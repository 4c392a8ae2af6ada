/*
 * Value builder variant that inherits its string and date handling from MicrosoftValueBuilder and
 * changes only how booleans are written.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class AccessValueBuilder extends MicrosoftValueBuilder
{
    /**
     * Constructor
     */
    public AccessValueBuilder(
            DateTimeEscSeqType escSeqType,
            UnicodeConversionOptionType unicodeOption,
            boolean detectParameters)
    {
        super(escSeqType, unicodeOption, detectParameters);
    }

    /**
     * Clears the buffer and writes the bare words TRUE or FALSE, where the base class writes 1 or
     * 0.
     */
    @Override
    protected void appendBooleanValue(CrystalValue field, ExtendableOptions extendableOptions, StringBuffer literalString)
    {
        BooleanValue booleanValue = (BooleanValue) field;
        boolean value = booleanValue.getBoolean();

        literalString.delete(0, literalString.length());
        if(value)
        {
            literalString.append("TRUE");
        }
        else
        {
            literalString.append("FALSE");
        }
    }

}
