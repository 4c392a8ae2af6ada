package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * 
 * A field that represents a number-type field object (boolean, currency, or
 * number fields)
 * 
 *
 */
public interface IRCMNumberField extends IRCMNumericField
{
   boolean isSigned()
        throws CrystalException;

    /**
     * if 0x8000000000000000 return as is ( that is -9223372036854775808)
     */
    long getLongValue()
        throws CrystalException;

    /**
     * The value as a double. Longs beyond 2^53, such as 9007199254740993, lose precision in this
     * form.
     */
    double getNumberValue()
        throws CrystalException;

    double getDecimalValue()
        throws CrystalException;

}
