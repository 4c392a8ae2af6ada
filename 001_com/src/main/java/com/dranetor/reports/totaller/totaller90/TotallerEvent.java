/*
 * Holds an int code behind a private constructor; the only instance created is ZERO, with code 0.
 */
package com.dranetor.reports.totaller.totaller90;

public class TotallerEvent
{
    public static int ZERO_CODE = 0;
    public static TotallerEvent ZERO = new TotallerEvent(ZERO_CODE);

    private final int code;

    private TotallerEvent(int code)
    {
        this.code = code;
    }
}
