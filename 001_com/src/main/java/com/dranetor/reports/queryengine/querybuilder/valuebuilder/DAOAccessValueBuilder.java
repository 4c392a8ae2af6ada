package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

public class DAOAccessValueBuilder extends MicrosoftValueBuilder
{
    public DAOAccessValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
        // This runs after super, so these wildcards replace whatever the base constructor put in
        // goto_ and try_.
        this.setWildcards();
    }

    // DAO/Access uses '*' and '?' as pattern wildcards
    protected void setWildcards() {
        this.goto_ = "*";
        this.try_ = "?";
    }
}
