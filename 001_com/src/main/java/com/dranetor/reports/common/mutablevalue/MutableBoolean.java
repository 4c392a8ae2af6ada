package com.dranetor.reports.common.mutablevalue;

/**
 * Provides a holder for a mutable boolean value. Use this when you want to cause
 * changes in a method call by passing in a "variable" as opposed to a simple boolean value.
 */
public final class MutableBoolean
{
    /**
     * Stored as a private field, unlike MutableInteger, so changes go only through setValue;
     * callers share one holder and see each other's writes.
     */
    private boolean m_value;

    /**
     * Initializes the <code>MutableBoolean</code> to <b>false</b>
     */
    public MutableBoolean()
    { m_value = false; }

    /**
     * Initializes the <code>MutableBoolean</code> to the specified value.
     * @param value the initial value
     */
    public MutableBoolean(boolean value)
    { m_value = value; }

    /**
     * Returns the current value of the <code>MutableBoolean</code>
     * @return the current value
     */
    public boolean getValue()
    { return m_value; }

    /**
     * Sets the value of the <code>MutableBoolean</code>
     * @param value the new value
     */
    public void setValue(boolean value)
    { m_value = value; }
}
