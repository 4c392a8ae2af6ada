/*
 * Describes a built-in cell style as a fixed-length BIFF record: a word for the XF index, then
 * bytes for the built-in style number and outline level. BuiltInStyleNumber is a hand-written
 * enumeration with one shared instance per known number. fromValue maps numbers back to those
 * instances and toString names them. getFieldValues reads the instance's numeric value when
 * serialising.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class STYLE extends FixedDataLengthBIFFRecord
{

    //
    // enum BuiltInStyleNumber
    public static final class BuiltInStyleNumber
    {
        public static final int NORMAL_INDEX = 0;
        public static final int ROW_LEVEL_INDEX = 1;
        public static final int COL_LEVEL_INDEX = 2;
        public static final int COMMA_INDEX = 3;
        public static final int CURRENCY_INDEX = 4;
        public static final int PERCENT_INDEX = 5;
        public static final int COMMA_0_INDEX = 6;
        public static final int CURRENCY_0_INDEX = 7;
        public static final int ERROR_INDEX = 8;

        /**
         * Shared instances for 0 to 8, so known style numbers can be compared by identity.
         */
        public static final BuiltInStyleNumber NORMAL = new BuiltInStyleNumber( NORMAL_INDEX );
        public static final BuiltInStyleNumber ROW_LEVEL = new BuiltInStyleNumber( ROW_LEVEL_INDEX );
        public static final BuiltInStyleNumber COL_LEVEL = new BuiltInStyleNumber( COL_LEVEL_INDEX );
        public static final BuiltInStyleNumber COMMA = new BuiltInStyleNumber( COMMA_INDEX );
        public static final BuiltInStyleNumber CURRENCY = new BuiltInStyleNumber( CURRENCY_INDEX );
        public static final BuiltInStyleNumber PERCENT = new BuiltInStyleNumber( PERCENT_INDEX );
        public static final BuiltInStyleNumber COMMA_0 = new BuiltInStyleNumber( COMMA_0_INDEX );
        public static final BuiltInStyleNumber CURRENCY_0 = new BuiltInStyleNumber( CURRENCY_0_INDEX );
        public static final BuiltInStyleNumber ERROR = new BuiltInStyleNumber( ERROR_INDEX );

        private final int value;

        private BuiltInStyleNumber( int value )
        {
            this.value = value;
        }

        public int getValue(  )
        {
            return value;
        }

        /**
         * Returns the shared instance for 0 to 8. Any other number passes through the assertion
         * helper and then still yields a fresh instance, which matches none of the constants by
         * identity and which toString reports as unknown.
         */
        public static final BuiltInStyleNumber fromValue( int v )
        {
            switch( v )
            {
            case NORMAL_INDEX:
                return NORMAL;

            case ROW_LEVEL_INDEX:
                return ROW_LEVEL;

            case COL_LEVEL_INDEX:
                return COL_LEVEL;

            case COMMA_INDEX:
                return COMMA;

            case CURRENCY_INDEX:
                return CURRENCY;

            case PERCENT_INDEX:
                return PERCENT;

            case COMMA_0_INDEX:
                return COMMA_0;

            case CURRENCY_0_INDEX:
                return CURRENCY_0;

            case ERROR_INDEX:
                return ERROR;

            default:
                CrystalAssert.ASSERT( false );
                return new BuiltInStyleNumber( v );
            }
        }

        @Override
        public final String toString(  )
        {
            switch( value )
            {
            case NORMAL_INDEX:
                return "Normal";

            case ROW_LEVEL_INDEX:
                return "RowLevel_n";

            case COL_LEVEL_INDEX:
                return "ColLevel_n";

            case COMMA_INDEX:
                return "Comma";

            case CURRENCY_INDEX:
                return "Currency";

            case PERCENT_INDEX:
                return "Percent";

            case COMMA_0_INDEX:
                return "Comma_0";

            case CURRENCY_0_INDEX:
                return "Currency_0";

            case ERROR_INDEX:
                return "Error";
            }

            //
            // unknown
            return "unknown";
        }
    }

    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short xfIndex; // offset  0
    public BuiltInStyleNumber styleNumber = BuiltInStyleNumber.NORMAL; // offset  2
    /**
     * 0xFF stored in a signed byte is -1, and it widens to -1 in the long array.
     */
    public byte outlineLevel = (byte) 0xFF; // (-1) offset  3

    public STYLE(  )
    {
        super( BIFFRecordType.STYLE );
    }


    @Override
    public String getFieldFormat(  )
    {
        // A word, then two bytes, matching the three values in order at offsets 0, 2 and 3.
        return "WBB";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        // The bit is set on the field itself, so it stays set after serialising, and repeated
        // calls leave the same value. An index of 15 becomes 0x800F, which as a short is -32753.
        xfIndex |= 0x8000; // set hi-bit
        return new long[] { xfIndex, styleNumber.getValue(  ), outlineLevel };
    }

}
