/*
 * Rewrites date and date-time literals by reslicing the text of the value's toString into a
 * different field order, leaving every other conversion to ValueBuilder. Both methods first clear
 * the caller's buffer and then build the literal between the inherited prefix and suffix fields,
 * so the result replaces what the buffer held rather than extending it.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class IngresValueBuilder extends ValueBuilder {
    public IngresValueBuilder( DateTimeEscSeqType dateTimeEscSeqType,
                         UnicodeConversionOptionType unicodeConversionOptionType,
                         boolean parametersExist ) {
        super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);
    }

    @Override
    protected void convertDateValue( Object fieldValue,
                                        int fieldAttributes,
                                        ExtendableOptions extendableOptions,
                                        StringBuffer result ) {
        // The cast throws ClassCastException for anything but a DateValue, and the fixed
        // substrings need a string of at least 12 characters.
        final String dateString = ((DateValue)fieldValue).toString();

        result.delete( 0, result.length() );
        result.append( datePrefix );
        // Emits characters 7-8, then 10-11, then 2-5, so the four-character run at 2-5 moves from
        // first place to last.
        result.append( dateString.substring(7, 9) );
        result.append( "-" );
        result.append( dateString.substring(10, 12) );
        result.append( "-" );
        result.append( dateString.substring(2, 6) );
        result.append( dateSuffix );
    }

    @Override
    protected void convertDateTimeValue( Object fieldValue,
                                            ExtendableOptions extendableOptions,
                                            StringBuffer result ) {
        // Uses the same date offsets as convertDateValue and takes time characters 2-10, eight
        // characters such as 13:45:07.
        final String dateString = ((DateTimeValue)fieldValue).getDateValue().toString();
        final String timeString = ((DateTimeValue)fieldValue).getTimeValue().toString();

        result.delete( 0, result.length() );
        result.append( dateTimePrefix );
        result.append( dateString.substring(7, 9) );
        result.append( "-" );
        result.append( dateString.substring(10, 12) );
        result.append( "-" );
        result.append( dateString.substring(2, 6) );
        result.append( " " );
        result.append( timeString.substring(2, 10) );
        result.append( dateTimeSuffix );
    }
}
