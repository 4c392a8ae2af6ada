/*
 * Builds the seven-byte tIME chunk body from the image timestamp, read as GMT calendar fields; the
 * encoder skips this chunk when it fails.
 */
package com.jalrolor.reports.common.png;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes a PNG tIME chunk (GMT timestamp) to the .png output stream.
 */
class TimeChunk extends PNGChunk {

    /**
     * @see PNGChunk#getDataLength
     */
    int getDataLength() {
        return 7;
    }

    /**
     * @see PNGChunk#getType
     */
    String getType() {
        return "tIME";
    }

    /**
     * @see PNGChunk#getData
     */
    byte[] getData() {

        Date date = getInfo().getTimestamp();
        if (date == null) {
            // An empty array differs from the length of 7, so PNGChunk.write rejects this chunk.
            return new byte[0];
        }

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(date);

        byte[] d = new byte[7];

        short year = (short) c.get(Calendar.YEAR);
        // The year takes two bytes, high byte first.
        d[0] = (byte) (year >> 8);
        d[1] = (byte) year;
        // Calendar months count from 0, so January, which is 0, is written as 1.
        d[2] = (byte) (c.get(Calendar.MONTH) + 1);
        d[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        d[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        d[5] = (byte) c.get(Calendar.MINUTE);
        d[6] = (byte) c.get(Calendar.SECOND);
        return d;
    }

    /**
     * @see PNGChunk#isCritical
     */
    boolean isCritical() {
        return false;
    }
}
