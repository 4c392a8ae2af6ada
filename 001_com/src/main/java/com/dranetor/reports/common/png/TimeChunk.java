package com.dranetor.reports.common.png;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <code>tIME</code> PNG chunk concrete class.
 *
 * @see PNGChunk
 */
class TimeChunk extends PNGChunk {

    /**
     * Creates a new <code>TimeChunk</code> object, for writing the time (GMT) to the
     * .png file.
     */
    TimeChunk() {}

    @Override
    int dataLength() {
        return 7;
    }


    @Override
    String chunkType() {
        return "tIME";
    }


    @Override
    byte[] buildData() {
        PNGInfo info = getInfo();
        Date timestamp = info.getTimestamp();
        if (timestamp == null) {
            // An empty array does not match dataLength 7, so write then fails. This ancillary
            // chunk is skipped, and the failure is logged.
            return new byte[]{};
        }

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(timestamp);

        final int LENGTH = 7;
        byte[] result = new byte[LENGTH];

        // Years beyond the range of a short would wrap. The two bytes are written big-endian, for
        // example 2000 gives 0x07 0xD0.
        short year = (short)cal.get(Calendar.YEAR);

        result[0] = (byte)(year>>8);
        result[1] = (byte)(year);
        result[2] = (byte)(cal.get(Calendar.MONTH)+1); // it's zero-based
        result[3] = (byte)(cal.get(Calendar.DATE));
        result[4] = (byte)(cal.get(Calendar.HOUR_OF_DAY));
        result[5] = (byte)(cal.get(Calendar.MINUTE));
        result[6] = (byte)(cal.get(Calendar.SECOND));

        return result;
    }

    @Override
    boolean isCritical() {
        return false;
    }

}
