package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A date and time as the server sends it. */
public class CTimeStamp {
    public short year;
    public short month;
    public short day;
    public short hour;
    public short minute;
    public short second;
    public int nanosecond;

    public CTimeStamp(short year, short month, short day, short hour, short minute, short second, int nanosecond) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.nanosecond = nanosecond;
    }
}
