/*
 * Static helpers for sizing and formatting report values. getMaxEncodedSize maps a scalar
 * ValueType to a fixed size limit taken from the matching value class. getMaxSize uses that limit,
 * falling back to a caller-supplied maximum capped at MAX_LONG_STRING_SIZE when the limit is 0.
 * formatDateTime renders a DateTimeValue with one of three shared MessageFormat patterns, chosen
 * by which of its date and time parts exist.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.text.MessageFormat;
import java.util.List;

public class Utils {

    
    private Utils() {
    }

    
    /**
     * Numeric types are sent to NumberValue first, so the switch sees only non-numeric codes. Code
     * 13 returns MAX_LONG_STRING_SIZE and 14 returns Integer.MAX_VALUE. Code 11 returns 0, which
     * getMaxSize treats as having no fixed limit, and any unlisted code throws
     * IllegalArgumentException.
     */
    public static int getMaxEncodedSize( ValueType vt ) {
        assert vt.isScalar();
        if( vt.isNumber() ) {
            return NumberValue.GetMaxEncodedSize(vt);
        }
        switch( vt.value() ) {
        case 13:
            return MAX_LONG_STRING_SIZE;
        case 9:
            return DateValue.GetMaxEncodedSize();
        case 15:
            return DateTimeValue.GetMaxEncodedSize();
        case 10:
            return TimeValue.GetMaxEncodedSize();
        case 8:
            return BooleanValue.GetMaxEncodedSize();
        case 7:
            return CurrencyValue.GetMaxEncodedSize();
        case 14:
            return Integer.MAX_VALUE;
        case 11:
            return 0;                   
        default:
            throw new IllegalArgumentException("Unexpected ValueType: ValueType=[" + vt.value() + "]");
        }
    }
    
    
   /**
    * Any positive size, including Integer.MAX_VALUE, is returned as is. For code 11, maxValue 100
    * gives 100, and maxValue 200000 is capped to 0x1fffe (131070).
    */
   public static int getMaxSize( ValueType vt, int maxValue ) {
       int maxSize = getMaxEncodedSize(vt);
       if( maxSize > 0 ) {
           return maxSize;
       }
       maxSize = maxValue;
       if( maxSize > MAX_LONG_STRING_SIZE ) {
           maxSize = MAX_LONG_STRING_SIZE;
       }
       return maxSize;
    }

    
    /**
     * Appends size nulls after whatever the list already holds rather than padding up to a total
     * length. Zero or a negative size adds nothing.
     */
    public static void padList( List<?> list, int size ) {
        for (int i = 0; i < size; i++) {
            list.add( null );
        }
    }
    
    
    /**
     * The time-only branch runs when there is no date part, and a value with neither part fails
     * the assert. The fraction is hundredths of a second, truncated: 123456789 ns × 100 / 10^9 =
     * 12, printed as ".12".
     */
    public static String formatDateTime( DateTimeValue dtv ) {
        DateValue date_part = dtv.getDateValue();
        TimeValue time_part = dtv.getTimeValue();
        
        String result;
        if( date_part == null ) {
            assert time_part != null;
            Object[] args = new Object[] {
                        time_part.getHours(),
                        time_part.getMinutes(),
                        time_part.getWholeSeconds(),
                        (int) (time_part.getNanoseconds() * 100L / 1000000000L)
                    };
            // MessageFormat instances are not synchronized and these formats are shared statics,
            // so each use holds the formatter's lock.
            synchronized( TIME_FORMAT ) {
                result = TIME_FORMAT.format(args, new StringBuffer(), null).toString();
            }
        }
        else if( time_part == null ) {
            Object[] args = new Object[] {
                        date_part.getYear(),
                        date_part.getMonth(),
                        date_part.getDay(),
                    };
            synchronized( DATE_FORMAT ) {
                result = DATE_FORMAT.format(args, new StringBuffer(), null).toString();
            }
        }
        else {
            Object[] args = new Object[] {
                        date_part.getYear(),
                        date_part.getMonth(),
                        date_part.getDay(),
                        time_part.getHours(),
                        time_part.getMinutes(),
                        time_part.getWholeSeconds(),
                        (int) (time_part.getNanoseconds() * 100L / 1000000000L)
                    };
            synchronized( DATE_TIME_FORMAT ) {
                result = DATE_TIME_FORMAT.format(args, new StringBuffer(), null).toString();
            }
        }
        return result;
    }

    
    public static final int MAX_SHORT_STRING_SIZE = 0x0fffe;   
    public static final int MAX_LONG_STRING_SIZE = 0x1fffe;    

    
    public static final int DECIMAL_POINT = (int)'.';
    
    
    /**
     * Fields are zero-padded to four digits for the year and two digits elsewhere, so 9:05:07 with
     * 12 hundredths prints as 09:05:07.12.
     */
    private final static MessageFormat DATE_TIME_FORMAT =
            new MessageFormat( "{0,number,0000}/{1,number,00}/{2,number,00} {3,number,00}:{4,number,00}:{5,number,00}.{6,number,00}" );
    private final static MessageFormat TIME_FORMAT =
            new MessageFormat( "{0,number,00}:{1,number,00}:{2,number,00}.{3,number,00}" );
    private final static MessageFormat DATE_FORMAT =
            new MessageFormat( "{0,number,0000}/{1,number,00}/{2,number,00}" );



}
