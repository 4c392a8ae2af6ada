package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A date as the server sends it. */
public class CDate {
    public short year;
    public short month;
    public short day;

    public CDate(short year, short month, short day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
