package com.dranetor.reports.common.mutablevalue;

/**
 * Provides a holder for a mutable object value. Use this when you want to cause
 * changes in a method call by passing in a "variable" as opposed to a simple object value.
 */
public final class MutableObject
{
    /**
     * May hold null, which is also the value set by the no-argument constructor; callers must
     * allow for a null from getValue.
     */
    private Object m_value;

    /**
     * Initializes the <code>MutableObject</code> to <b>null</b>
     */
    public MutableObject()
    { m_value = null; }

    /**
     * Initializes the <code>MutableObject</code> to the specified value.
     * @param value the initial value
     */
    public MutableObject(Object value)
    { m_value = value; }

    /**
     * Returns the current value of the <code>MutableObject</code>
     * @return the current value
     */
    public Object getValue()
    { return m_value; }

    /**
     * Sets the value of the <code>MutableObject</code>
     * @param value the new value
     */
    public void setValue(Object value)
    { m_value = value; }
}
