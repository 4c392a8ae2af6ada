package com.renrotor.prompting.objectmodel.common;

/**
 * Represents a discrete value.  This class also serves to represent the following
 * special values:
 * <ul>
 * <li><b>null</b>:
 * An explicit Null value.
 * <li><b>All</b>:
 * Represents all the values that are available.
 * </ul>
 */
public interface IDiscreteValue extends IValue
{
    // The setters will reset to certain values
    // For example, setting an IsAll will ensure the m_value is empty, m_isNull is false etc..

    /**
     * The value.  The value is null if the value hasn't been set or one of the specialized
     * discrete values (such as Null or All).
     * @return the value
     */
    String getValue();

    /**
     * Set the value.
     * @param value the value
     */
    void setValue(String value);

    /**
     * True if this is the All result; false otherwise.
     * @return true if all values should be used
     */
    boolean getIsAll();

    /**
     * Set the value of this discrete value to ALL.
     */
    void setIsAll();

    /**
     * The display value.  The display value is null if one of the specialized
     * discrete values exists.
     * @return the display value
     */
    String getDisplayValue();

    /**
     *
     * @return true if it is a membership value
     */
    boolean getIsMember();

}
