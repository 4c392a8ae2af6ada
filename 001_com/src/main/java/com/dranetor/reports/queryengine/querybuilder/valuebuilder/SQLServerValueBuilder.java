package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

public class SQLServerValueBuilder extends MicrosoftValueBuilder
{
    public SQLServerValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean flag) {
        super(dateTimeEscSeqType, unicodeConversionOption, flag);
        // Called after super, so "N" replaces whatever emptyText was set to during base construction.
        this.setNationalPrefix();
    }

    // prefix for Unicode string literals
    protected void setNationalPrefix() {
        this.emptyText = "N";
    }
}
