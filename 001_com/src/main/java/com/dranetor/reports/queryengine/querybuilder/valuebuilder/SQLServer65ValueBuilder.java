package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

/**
 * There are no overrides, so emptyText keeps the MicrosoftValueBuilder value, unlike in
 * SQLServerValueBuilder.
 */
public class SQLServer65ValueBuilder extends MicrosoftValueBuilder
{
    public SQLServer65ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
    }
}
