/*
 * Makes this dialect quote every literal it touches. The constructor replaces all six inherited
 * date, date-time and time delimiters with single quotes, and the boolean and number conversions
 * wrap the base class's text in the same quote.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class PSFTValueBuilder extends ValueBuilder {
    protected String leftNumEscSeqSymbol = "'";
    protected String rightNumEscSeqSymbol = "'";

    public PSFTValueBuilder( DateTimeEscSeqType dateTimeEscSeqType,
                         UnicodeConversionOptionType unicodeConversionOptionType,
                         boolean parametersExist ) {
        super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);

        //Override symbols
        OverrideSymbols();
    }

    /**
     * Runs after the base constructor has finished, so these quotes replace whatever that
     * constructor left in the six fields.
     */
    protected void OverrideSymbols() {
        dateTimePrefix = "'";
        dateTimeSuffix = "'";

        datePrefix = "'";
        dateSuffix = "'";

        timePrefix = "'";
        timeSuffix = "'";
    }

    @Override
    protected void convertBooleanValue( CrystalValue fieldValue,
                                           ExtendableOptions extendableOptions,
                                           StringBuffer result ) {
        // Same wrapping as the number case: the base writes into a scratch buffer, then result is
        // cleared and receives quote, text, quote.
        StringBuffer tempResult = new StringBuffer();
        super.convertBooleanValue( fieldValue, extendableOptions, tempResult);

        result.delete(0, result.length());
        result.append(leftNumEscSeqSymbol);
        result.append(tempResult);
        result.append(rightNumEscSeqSymbol);
    }

    @Override
    protected void convertNumberValue( CrystalValue fieldValue,
                                          ExtendableOptions extendableOptions,
                                          StringBuffer result ) {
        // A separate buffer lets result be cleared and rebuilt around the base text; if the base
        // writes 12.5, result ends as '12.5'.
        StringBuffer tempResult = new StringBuffer();
        super.convertNumberValue( fieldValue, extendableOptions, tempResult);

        result.delete(0, result.length());
        result.append(leftNumEscSeqSymbol);
        result.append(tempResult);
        result.append(rightNumEscSeqSymbol);
    }

}
