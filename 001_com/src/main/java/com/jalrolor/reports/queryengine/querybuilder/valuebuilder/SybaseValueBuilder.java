/*
 * Same as SQLServerValueBuilder: everything comes from MicrosoftValueBuilder, and the constructor
 * only sets unicodePrefix to "N" after super returns.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

public class SybaseValueBuilder extends MicrosoftValueBuilder
{
    public SybaseValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
        // prefix of Unicode string literals
        this.unicodePrefix = "N";
    }
}
