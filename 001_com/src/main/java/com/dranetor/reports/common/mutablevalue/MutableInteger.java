package com.dranetor.reports.common.mutablevalue;

/**
 * Provides a holder for a mutable integer value. Use this when you want to cause
 * changes in a method call by passing in a "variable" as opposed to a simple integer value.
 */
public final class MutableInteger
{
    /**
     * Public field, so callers may read and write it directly as well as through getValue and
     * setValue; both paths touch the same int.
     */
    public int value;

    /**
     * Initializes the <code>MutableInteger</code> to <b>0</b>
     */
    public MutableInteger()
    { this.value = 0; }

    /**
     * Initializes the <code>MutableInteger</code> to the specified value.
     * @param value the initial value
     */
    public MutableInteger(int value)
    { this.value = value; }

    /**
     * Returns the current value of the <code>MutableInteger</code>
     * @return the current value
     */
    public int getValue()
    { return value; }

    /**
     * Sets the value of the <code>MutableInteger</code>
     * @param value the new value
     */
    public void setValue(int value)
    { this.value = value; }

    @Override
    public String toString(){
    	// Produces the plain decimal text of the current value, for example 42 gives "42" and -7
    	// gives "-7".
    	Integer integer = Integer.valueOf(value);
    	return integer.toString();
    }

}
