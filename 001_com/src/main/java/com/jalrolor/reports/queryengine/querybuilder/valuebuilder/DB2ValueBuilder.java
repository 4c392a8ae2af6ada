package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

/**
 * DB2 takes the generic literals of ValueBuilder unchanged.
 */
public class DB2ValueBuilder extends ValueBuilder
{
    public DB2ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
    }
}
