package com.dranetor.sdk.prompting;

/**
 * A single prompt value kept in string form.
 */
public interface IDiscreteValue extends IValue
{

    /**
     * Returns the string representation of the value.
     * 
     * @return The string representation of the value.
     */
    public String getValue ();

    /**
     * Sets the string representation of the value.
     * 
     * @param value
     *            The string representation of the value.
     */
    public void setValue (String value);
}
