/*
 * Keeps all MicrosoftValueBuilder behaviour and only assigns unicodePrefix after the superclass
 * constructor returns, so the field holds "N" once construction finishes.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

public class SQLServerValueBuilder extends MicrosoftValueBuilder
{
    public SQLServerValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
        // prefix of Unicode string literals
        this.unicodePrefix = "N";
    }
}
