package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

public class DAOAccessValueBuilder extends MicrosoftValueBuilder
{
    public DAOAccessValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
        // This runs after super, so these wildcards replace whatever the base constructor put in
        // sqlWildcardAny and sqlWildcardOne.
        this.setWildcards();
    }

    // DAO/Access uses '*' and '?' as pattern wildcards
    protected void setWildcards() {
        this.sqlWildcardAny = "*";
        this.sqlWildcardOne = "?";
    }
}
