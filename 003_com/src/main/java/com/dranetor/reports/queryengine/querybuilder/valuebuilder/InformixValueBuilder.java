/*
 * Value builder variant that keeps every generic literal form of ValueBuilder except the boolean
 * one.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class InformixValueBuilder extends ValueBuilder
{

    public InformixValueBuilder(
            DateTimeEscSeqType escSeqType,
            UnicodeConversionOptionType unicodeOption,
            boolean detectParameters)
      {
          super(escSeqType, unicodeOption, detectParameters);
      }


    /**
     * Replaces any buffer content with a quoted one-letter literal, 'T' for true and 'F' for
     * false, where the base class writes an unquoted 1 or 0.
     */
    @Override
    protected void appendBooleanValue(CrystalValue field, ExtendableOptions extendableOptions, StringBuffer literalEscSeqString)
    {
        BooleanValue booleanValue = (BooleanValue) field;
        boolean value = booleanValue.getBoolean();

        literalEscSeqString.delete(0, literalEscSeqString.length());
        if(value)
        {
            literalEscSeqString.append("'T'");
        }
        else
        {
            literalEscSeqString.append("'F'");
        }
    }
}
