/*
 * Groups the four page margin records into one object: setMargins stores a value in each, and
 * write emits them as separate fixed-length BIFF records in left, right, top, bottom order. The
 * nested classes differ only in the record type they pass up. The shared Margin base supplies the
 * single-double layout.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

import java.io.IOException;

/**
 * Page margin BIFF records - each margin is written as its own record.
 */
public class PageMargins
{
    /**
     * Common layout for every margin record: one double field, passed on as its raw bits.
     */
    private static abstract class Margin extends FixedDataLengthBIFFRecord
    {
        public double value;

        protected Margin( BIFFRecordType type )
        {
            super( type );
        }

        @Override
        public String getFieldFormat(  )
        {
            return "F";
        }

        @Override
        public long[ ] getFieldValues(  )
        {
            // Raw IEEE 754 bits let the double sit in the long array alongside the F code.
            return new long[] { Double.doubleToLongBits( value ) };
        }
    }

    public static final class LEFTMARGIN extends Margin
    {
        public LEFTMARGIN(  )
        {
            super( BIFFRecordType.LEFTMARGIN );
        }
    }

    public static final class RIGHTMARGIN extends Margin
    {
        public RIGHTMARGIN(  )
        {
            super( BIFFRecordType.RIGHTMARGIN );
        }
    }

    public static final class TOPMARGIN extends Margin
    {
        public TOPMARGIN(  )
        {
            super( BIFFRecordType.TOPMARGIN );
        }
    }

    public static final class BOTTOMMARGIN extends Margin
    {
        public BOTTOMMARGIN(  )
        {
            super( BIFFRecordType.BOTTOMMARGIN );
        }
    }

    private final LEFTMARGIN left;
    private final RIGHTMARGIN right;
    private final TOPMARGIN top;
    private final BOTTOMMARGIN bottom;

    public PageMargins(  )
    {
        left = new LEFTMARGIN();
        right = new RIGHTMARGIN();
        top = new TOPMARGIN();
        bottom = new BOTTOMMARGIN();
    }

    public void setMargins( double leftVal, double rightVal, double topVal, double bottomVal )
    {
        left.value = leftVal;
        right.value = rightVal;
        top.value = topVal;
        bottom.value = bottomVal;
    }

    public boolean write( IEndianWriter bw ) throws IOException
    {
        // The && chain short-circuits: once a write returns false, the remaining margins are not
        // written and false comes back. Margins never set through setMargins go out as 0.0.
        return left.write( bw ) && right.write( bw ) && top.write( bw ) && bottom.write( bw );
    }
}
