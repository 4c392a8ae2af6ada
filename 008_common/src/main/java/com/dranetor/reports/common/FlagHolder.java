package com.dranetor.reports.common;

/**
 * A boolean flag that can be set when passed as an argument to functions.
 */
public class FlagHolder
{

    public boolean changed;

    public FlagHolder()
    {
        changed = false;
    }
}
