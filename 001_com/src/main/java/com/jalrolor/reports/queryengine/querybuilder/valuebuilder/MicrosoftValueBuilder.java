package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

/**
 * Base of the Microsoft-family dialects (SQL Server, Sybase, Access).
 */
public class MicrosoftValueBuilder extends ValueBuilder
{
    public MicrosoftValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
    }
}
