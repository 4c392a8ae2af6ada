/*
 * Forwards all three settings to ValueBuilder and overrides nothing, so literals come out exactly
 * as the base class renders them.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

public class ADODOTNETValueBuilder extends ValueBuilder {

    public ADODOTNETValueBuilder( DateTimeEscSeqType dateTimeEscSeqType,
                          UnicodeConversionOptionType unicodeConversionOptionType,
                          boolean parametersExist ) {
        super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);
    }

}
