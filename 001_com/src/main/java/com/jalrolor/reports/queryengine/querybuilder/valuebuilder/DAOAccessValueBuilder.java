/*
 * Keeps every conversion of MicrosoftValueBuilder and only replaces the two wildcard strings,
 * assigned after super returns so they override whatever those fields held.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

public class DAOAccessValueBuilder extends MicrosoftValueBuilder
{
    public DAOAccessValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
        // DAO/Access uses '*' and '?' as pattern wildcards
        this.sqlWildcardAny = "*";
        this.sqlWildcardOne = "?";
    }
}
