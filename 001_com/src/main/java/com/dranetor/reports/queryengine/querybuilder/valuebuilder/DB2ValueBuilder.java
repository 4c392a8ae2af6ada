/*
 * Adds no conversion logic of its own: it passes its three settings to ValueBuilder, so the base
 * class does every conversion.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

public class DB2ValueBuilder extends ValueBuilder
{
    public DB2ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }
}
