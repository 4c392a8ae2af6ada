/*
 * Reads and writes 64-bit big-endian date-time values as two 32-bit halves, and turns a count of
 * seconds into a Date measured from the start of 1904.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

public class LongDateTime
{
    public static final int SIZE = 8;

    private final long value;

    public LongDateTime( long value )
    {
        this.value = value;
    }

    public static long ReadValue( InputStream in ) throws IOException
    {
        long longInt;
        long tmpInt;
        // Warning: Hack ahead! Shifting longs.
        tmpInt = (in.read() << 24) & 0xff000000L;
        tmpInt |= (in.read() << 16) & 0x00ff0000;
        tmpInt |= (in.read() << 8) & 0x0000ff00;
        tmpInt |= (in.read()) & 0x000000ff;
        // The first four bytes form the high half; the long mask 0xff000000L keeps that half to 32
        // unsigned bits before it is shifted up.
        longInt = tmpInt << 32;
        tmpInt = (in.read() << 24) & 0xff000000L;
        tmpInt |= (in.read() << 16) & 0x00ff0000;
        tmpInt |= (in.read() << 8) & 0x0000ff00;
        tmpInt |= (in.read()) & 0x000000ff;
        longInt |= tmpInt;
        return longInt;
    }

    /**
     * Writes the high half, then the low half, each most significant byte first, which is the
     * order ReadValue reads them.
     */
    public static void WriteValue( long longInt, OutputStream out ) throws IOException
    {
        long tmp;
        tmp = (longInt >> 32) & 0xFFFFFFFFL;
        out.write( (int) ((tmp >> 24) & 0xff) );// MSB
        out.write( (int) ((tmp >> 16) & 0xff) );
        out.write( (int) ((tmp >> 8) & 0xff) );
        out.write( (int) ((tmp) & 0xff) );// LSB
        // Only the low four bytes of tmp are written by the shifts and masks below.
        tmp = longInt & 0xFFFFFFFF;
        out.write( (int) ((tmp >> 24) & 0xff) );// MSB
        out.write( (int) ((tmp >> 16) & 0xff) );
        out.write( (int) ((tmp >> 8) & 0xff) );
        out.write( (int) ((tmp) & 0xff) );// LSB
    }

    public static long toLong( long longInt  )
    {
        return longInt;
    }

    /**
     * LongDateTime is represented as the number of seconds since January 1, 1904.
     * @param longInt long to convert to date time
     * @return date representated by long, since jan 1, 1904
     */
    public static Date toDate( long longInt  )
    {
        // The calendar uses the default time zone, so the base is local midnight at the start of
        // 1904; a value of 86400 gives one day later.
        Date epoch = new GregorianCalendar( 1904, 0, 1 ).getTime();
        return new Date( epoch.getTime() + longInt * 1000 );
    }

    public long getValue()
    {
        return value;
    }

}
