package com.dranetor.reports.common.png;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Creates a simple PNG tIME chunk entry that writes the specified PNGInfo timestamp in
 * GMT. If no timestamp has been set, the data is empty and does not match the data
 * length.
 */
class PNGTimeChunk extends PNGChunk
{

  int getDataLength()
  {
    return 7;
  }

  String getChunkType()
  {
    return "tIME";
  }

  byte[] getData()
  {
    Date date = getInfo().getTimestamp();
    if (date == null)
      return new byte[0];
    // A GMT calendar, because tIME stores universal time. The bytes then do not depend on the
    // default time zone.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    byte[] data = new byte[7];
    // The year takes two bytes, high byte first.
    short year = (short) calendar.get(Calendar.YEAR);
    data[0] = (byte) (year >> 8);
    data[1] = (byte) (year);
    // Calendar months start at 0 and PNG months at 1.
    data[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
    data[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
    data[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
    data[5] = (byte) calendar.get(Calendar.MINUTE);
    data[6] = (byte) calendar.get(Calendar.SECOND);
    return data;
  }

  boolean isCritical()
  {
    return false;
  }

}
