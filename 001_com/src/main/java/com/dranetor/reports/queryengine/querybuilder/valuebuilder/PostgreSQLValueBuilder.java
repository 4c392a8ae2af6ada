/*
 * Writes boolean literals as the SQL keywords TRUE and FALSE in place of the base rendering; every
 * other type is converted by ValueBuilder.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class PostgreSQLValueBuilder extends ValueBuilder {
    public PostgreSQLValueBuilder( DateTimeEscSeqType dateTimeEscSeqType,
                         UnicodeConversionOptionType unicodeConversionOptionType,
                         boolean parametersExist ) {
        super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);
    }

    protected void convertBooleanValue( CrystalValue fieldValue,
                                           ExtendableOptions extendableOptions,
                                           StringBuffer result ) {
        // Throws ClassCastException if the value is not a BooleanValue; the buffer is then cleared
        // so the keyword replaces any earlier content.
        final boolean tmpBoolean = ((BooleanValue)fieldValue).getBoolean();
        result.delete( 0, result.length() );
        if( tmpBoolean ) {
            result.append( "TRUE" );
        } else {
            result.append( "FALSE" );
        }
    }
}
