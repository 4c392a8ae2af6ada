/*
 * Informix variant of ValueBuilder that changes only how booleans are written, as single-character
 * quoted literals; everything else is inherited.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class InformixValueBuilder extends ValueBuilder
{
    public InformixValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }

    /**
     * Replaces any buffer contents with 'T' for true or 'F' for false, quotes included. An
     * argument that is not a BooleanValue fails the cast.
     */
    protected void convertBooleanValue(CrystalValue value, ExtendableOptions options, StringBuffer buffer) {
        boolean booleanValue = ((BooleanValue)value).getBoolean();
        buffer.delete(0, buffer.length());
        if (booleanValue) 
        {
            buffer.append("'T'");
        } 
        else 
        {
            buffer.append("'F'");
        }

    }
}
