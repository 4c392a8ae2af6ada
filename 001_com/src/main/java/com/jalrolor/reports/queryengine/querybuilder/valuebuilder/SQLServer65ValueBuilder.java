package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

/**
 * SQL Server 6.5 has no Unicode literals, so unlike SQLServerValueBuilder it sets no N prefix.
 */
public class SQLServer65ValueBuilder extends MicrosoftValueBuilder
{
    public SQLServer65ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
    }
}
