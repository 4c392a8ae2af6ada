package com.dranetor.reports.common.holders;

/**
 * Holder class for a boolean value with thread access not synchronized
 */
public final class BooleanHolder
{
    /**
     * Defaults to false when no value is given.
     */
    private boolean value;

    public BooleanHolder()
    {
        value = false;
    }

    public BooleanHolder(boolean b)
    {
        value = b;
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean b)
    {
        value = b;
    }
}
