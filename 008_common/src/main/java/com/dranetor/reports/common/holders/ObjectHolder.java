package com.dranetor.reports.common.holders;

/**
 * Holder class for a object value with thread access not synchronized
 */
public final class ObjectHolder
{
    /**
     * May hold null, which is also the default.
     */
    private Object value;

    public ObjectHolder()
    {
        value = null;
    }

    public ObjectHolder(Object obj)
    {
        value = obj;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object obj)
    {
        value = obj;
    }
}
