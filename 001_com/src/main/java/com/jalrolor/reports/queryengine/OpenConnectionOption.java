package com.jalrolor.reports.queryengine;

/**
 * Option to use in opening the connection
 */
public final class OpenConnectionOption
{
    /** Value code 0. */
    public static final int NONE_VALUE = 0;
    /** Value code for a {@link #ONE} option. */
    public static final int ONE_VALUE = 1;

    public static final OpenConnectionOption ONE =
        new OpenConnectionOption(ONE_VALUE);


    private int code = NONE_VALUE;

    private OpenConnectionOption(int acode)
    {
        this.code = acode;
    }

    public int getCode() {
        return this.code;
    }
}
