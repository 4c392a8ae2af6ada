/*
 * Converts between the report engine's value model and JDBC. A column-selection flag array becomes
 * an index array, a value type code becomes a java.sql.Types constant, and a report value becomes
 * the plain Java or java.sql object a JDBC caller expects. The methods are static and share only a
 * nanosecond-to-millisecond divisor. Date and time results are built through a cleared Calendar in
 * the default time zone, so their millisecond values depend on that zone.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class ReportDataInterfaceUtils
{
    /**
     * Integer division by this turns nanoseconds into whole milliseconds and drops any remainder
     * below one millisecond.
     */
    private static final long NANOS_PER_MILLISECOND = 1000000L;

    /**
     * Get an array of column indexes that should be included in a result set. If no selection flags
     * are given then null is returned.
     */
    public static int[] GetSelectedColumns(boolean[] selectionFlags)
    {
        // With no flags the caller gets null, while an all-false array yields an empty array.
        if (selectionFlags == null)
        {
            return null;
        }

        // Find number of columns selected.
        int nCols = 0;
        // A first pass counts the true flags so the result can be sized exactly. For {true, false,
        // true} it counts 2, and the second pass fills {0, 2}.
        for (int i = 0; i < selectionFlags.length; i++)
        {
            if (selectionFlags[i])
            {
                nCols++;
            }
        }

        // Populate array with selected column indexes.
        int[] dest = new int[nCols];
        int pos = 0;
        for (int k = 0; k < selectionFlags.length; k++)
        {
            if (selectionFlags[k])
            {
                dest[pos++] = k;
            }
        }

        return dest;
    }

    public static int CrystalDataTypeToJDBCDataType(ValueType type)
    {
        // Maps only the numeric type code, and several codes share a JDBC type: 5 and 17 both give
        // BIGINT, and 16 and 18 both give DECIMAL.
        switch (type.value())
        {
        case 0:
            return Types.TINYINT;
    
        case 1:
        case 2:
            return Types.SMALLINT;
    
        case 3:
        case 4:
            return Types.INTEGER;
    
        case 5:
            return Types.BIGINT;
    
        case 6:
        case 7:
            return Types.DOUBLE;
    
        case 8:
            return Types.BOOLEAN;
    
        case 9:
            return Types.DATE;
    
        case 10:
            return Types.TIME;
    
        case 11:
            return Types.VARCHAR;
    
        // Code 12 has no case, so it falls to the default and throws like any other unlisted code.
        case 13:
            return Types.LONGVARCHAR;
    
        case 14:
            return Types.BLOB;
    
        case 15:
            return Types.TIMESTAMP;
    
        case 16:
            return Types.DECIMAL;
        
        case 17:
            return Types.BIGINT;
        
        case 18:
            return Types.DECIMAL;

        default:
            throw new IllegalArgumentException("Unsupported value type: " + type.value());
        }
    }

    /**
     * Convert a db value retrieved from a result set to a jdbc type
     * 
     * @param v value returned from a db query
     * @return the equivalent jdbc type
     */
    public static Object CrystalValueToJDBCValue(CrystalValue v)
    {
        // A null value converts to a null object instead of throwing.
        if (v == null)
        {
            return null;
        }
        else if (v instanceof StringValue)
        {
            return ((StringValue)v).getString();
        }
        else if (v instanceof NumericValue)
        {
            NumericValue nv = (NumericValue)v;
            // Integer-valued numbers become Long and all others Double, so callers must check the
            // returned class.
            if (nv.isIntegerValue())
            {
                return new Long(nv.getLong());
            }
            else
            {
                return new Double(nv.getDouble());
            }
        }
        else if (v instanceof BooleanValue)
        {
            BooleanValue bv = (BooleanValue)v;
            return new Boolean(bv.getBoolean());
        }
        else if (v instanceof DateTimeValue)
        {
            // This branch comes before the TimeValue and DateValue branches, so a value matching
            // several of them takes this one.
            DateTimeValue dtv = (DateTimeValue)v;
            DateValue dv = dtv.getDateValue();
            // A missing date or time part is filled with the current date or time rather than left
            // empty.
            if (dv == null)
            {
                dv = DateValue.now();
            }

            TimeValue tv = dtv.getTimeValue();
            if (tv == null)
            {
                tv = TimeValue.now();
            }
            
            final Calendar cal = Calendar.getInstance();
            // Clearing first resets every field, so milliseconds start at zero and only the set
            // fields and the added nanoseconds contribute.
            cal.clear();
            // Calendar months are zero-based, so month 1 becomes index 0.
            cal.set(dv.getYear(),
                    dv.getMonth() - 1,
                    dv.getDay(),
                    tv.getHours(),
                    tv.getMinutes(),
                    tv.getWholeSeconds());
            
            // Only whole milliseconds are added: 1,500,000 ns adds 1 ms, and the remaining 500,000
            // ns are lost.
            long timeInMillis = cal.getTimeInMillis() + tv.getNanoseconds() / NANOS_PER_MILLISECOND;
            return new java.sql.Timestamp(timeInMillis);
        }
        else if (v instanceof TimeValue)
        {
            TimeValue tv = (TimeValue)v;
            
            final Calendar cal = Calendar.getInstance();
            cal.clear();
            // Only the time-of-day fields are set, so the date part stays at the cleared
            // Calendar's default.
            cal.set(Calendar.HOUR_OF_DAY, tv.getHours());
            cal.set(Calendar.MINUTE, tv.getMinutes());
            cal.set(Calendar.SECOND, tv.getWholeSeconds());
            long timeInMillis = cal.getTimeInMillis() + tv.getNanoseconds() / NANOS_PER_MILLISECOND;
            return new java.sql.Time(timeInMillis);
        }
        else if (v instanceof DateValue)
        {
            DateValue dv = (DateValue)v;
            
            final Calendar cal = Calendar.getInstance();
            cal.clear();
            // Hours, minutes and seconds stay cleared, which gives the start of that day in the
            // default time zone.
            cal.set(dv.getYear(), dv.getMonth() - 1, dv.getDay());
            return new Date(cal.getTimeInMillis());
        }
        else if (v instanceof ColourValue)
        {
            ColourValue cv = (ColourValue)v;
            // A colour becomes its integer colour reference.
            return new Integer(cv.getColorRef());
        }
        else if (v instanceof BinaryValue)
        {
            BinaryValue bv = (BinaryValue)v;
            // Binary data is returned wrapped in a BinaryStreamImpl rather than as a byte array.
            return new BinaryStreamImpl(bv);
        }
        else
        {
            // Any other value class is rejected with an IllegalArgumentException.
            throw new IllegalArgumentException("Programming error, this type of crystalValue is not supported!");
        }
    }
}
