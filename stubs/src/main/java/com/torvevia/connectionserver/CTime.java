package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A time of day as the server sends it. */
public class CTime {
    public short hour;
    public short minute;
    public short second;

    public CTime(short hour, short minute, short second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
