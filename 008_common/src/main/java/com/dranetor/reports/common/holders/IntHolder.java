package com.dranetor.reports.common.holders;

/**
 * Holder class for a integer value with thread access not synchronized
 */
public final class IntHolder
{
    /**
     * Public, so callers can write it directly without going through setValue.
     */
    public int value;

    public IntHolder()
    {
        value = 0;
    }

    public IntHolder(int i)
    {
        value = i;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int i)
    {
        value = i;
    }

    public String toString()
    {
        // Produces the decimal text of the value, e.g. "42".
        return new Integer(value).toString();
    }
}
