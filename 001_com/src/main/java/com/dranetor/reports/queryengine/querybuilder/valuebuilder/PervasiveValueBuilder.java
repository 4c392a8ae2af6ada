/*
 * Renders date and date-time literals by slicing the value's toString text into dash-separated
 * pieces that keep their original order; other types use ValueBuilder unchanged. Each method
 * clears the caller's buffer first, so the literal replaces its previous contents.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class PervasiveValueBuilder extends ValueBuilder {
    public PervasiveValueBuilder( DateTimeEscSeqType dateTimeEscSeqType,
                         UnicodeConversionOptionType unicodeConversionOptionType,
                         boolean parametersExist ) {
        super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);
    }

    @Override
    protected void convertDateValue( Object fieldValue,
                                        int fieldAttributes,
                                        ExtendableOptions extendableOptions,
                                        StringBuffer result ) {
        final String dateString = ((DateValue)fieldValue).toString();

        result.delete( 0, result.length() );
        // Date literals get a plain single quote rather than datePrefix and dateSuffix, so the
        // escape-sequence setting leaves them unchanged; date-times below do use the dateTime
        // prefix and suffix.
        result.append( "'" );
        // Characters 2-5, 7-8 and 10-11 stay in order, joined by dashes; a string shorter than 12
        // characters makes substring throw.
        result.append( dateString.substring(2, 6) );
        result.append( "-" );
        result.append( dateString.substring(7, 9) );
        result.append( "-" );
        result.append( dateString.substring(10, 12) );
        result.append( "'" );
    }

    @Override
    protected void convertDateTimeValue( Object fieldValue,
                                            ExtendableOptions extendableOptions,
                                            StringBuffer result ) {
        final String dateString = ((DateTimeValue)fieldValue).getDateValue().toString();
        final String timeString = ((DateTimeValue)fieldValue).getTimeValue().toString();

        result.delete( 0, result.length() );
        result.append( dateTimePrefix );
        result.append( dateString.substring(2, 6) );
        result.append( "-" );
        result.append( dateString.substring(7, 9) );
        result.append( "-" );
        result.append( dateString.substring(10, 12) );
        result.append( " " );
        // Eight characters starting at index 2 of the time text, the same slice IngresValueBuilder
        // takes.
        result.append( timeString.substring(2, 10) );
        result.append( dateTimeSuffix );
    }
}
