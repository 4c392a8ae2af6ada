package com.dranetor.sdk.prompting;

/**
 * The IPrompt interface specifies the properties of a parameter (prompt) object.
 */
public interface IPrompt
{

    /**
     * Returns the name of the prompt.
     * 
     * @return The name of the prompt.
     */
    public String getName ();

    /**
     * Sets the name of the prompt.
     * 
     * @param name
     *            The name of the prompt.
     */
    public void setName (String name);

    /**
     * Returns the field ID.
     * 
     * @return The field ID.
     */
    public String getFieldID ();

    /**
     * Sets the field ID.
     * 
     * @param fieldID
     *            The field ID.
     */
    public void setFieldID (String fieldID);

    /**
     * Returns the description of the prompt.
     * 
     * @return The description of the prompt.
     */
    public String getDescription ();

    /**
     * Sets the description of the prompt.
     * 
     * @param description
     *            The description of the prompt.
     */
    public void setDescription (String description);

    /**
     * Returns the value type.
     * 
     * @return ParameterValueType The value type.
     */
    public ParameterValueType getValueType ();

    /**
     * Sets the value type.
     * 
     * @param valueType
     *            The value type.
     */
    public void setValueType (ParameterValueType valueType);

    /**
     * Returns true if the prompt can take NULL values, false otherwise.
     * 
     * @return True if the prompt can take NULL values, false otherwise.
     */
    public boolean getNullable ();

    /**
     * Sets to true if the prompt can take NULL values, false otherwise.
     * 
     * @param nullable
     *            True if the prompt can take NULL values, false otherwise.
     */
    public void setNullable (boolean nullable);

    /**
     * Returns true if prompt allows multiple values, false otherwise.
     * 
     * @return True if prompt allows multiple values, false otherwise.
     */
    public boolean getAllowMultipleValues ();

    /**
     * Sets to true if prompt allows multiple values, false otherwise.
     * 
     * @param allowMultipleValues
     *            True if prompt allows multiple values, false otherwise.
     */
    public void setAllowMultipleValues (boolean allowMultipleValues);

    /**
     * Returns true if prompt allows a discrete value, false otherwise.
     * 
     * @return True if prompt allows a discrete value, false otherwise.
     */
    public boolean getAllowDiscreteValue ();

    /**
     * Sets to true if prompt allows a discrete value, false otherwise.
     * 
     * @param allowDiscreteValue
     *            True if prompt allows a discrete value, false otherwise.
     */
    public void setAllowDiscreteValue (boolean allowDiscreteValue);

    /**
     * Returns true if prompt allows a range value, false otherwise.
     * 
     * @return True if prompt allows a range value, false otherwise.
     */
    public boolean getAllowRangeValue ();

    /**
     * Sets to true if prompt allows a range value, false otherwise.
     * 
     * @param allowRangeValue
     *            True if prompt allows a range value, false otherwise.
     */
    public void setAllowRangeValue (boolean allowRangeValue);

    /**
     * Returns true if prompt allows a custom value, false otherwise.
     * 
     * @return True if prompt allows a custom value, false otherwise.
     */
    public boolean getAllowCustomValue ();

    /**
     * Sets to true if prompt allows a custom value, false otherwise.
     * 
     * @param allowCustomValue
     *            True if prompt allows a custom value, false otherwise.
     */
    public void setAllowCustomValue (boolean allowCustomValue);

    /**
     * Returns true if prompt has a range limit, false otherwise.
     * 
     * @return True if prompt has a range limit, false otherwise.
     */

    public boolean getHasRangeLimit ();

    /**
     * Sets to true if prompt has a range limit, false otherwise.
     * 
     * @param hasRangeLimit
     *            True if prompt has a range limit, false otherwise.
     */
    public void setHasRangeLimit (boolean hasRangeLimit);

    /**
     * Returns the current minimum range value.
     * 
     * @return The current minimum range value.
     */
    public String getMin ();

    /**
     * Sets the current minimum range value.
     * 
     * @param min
     *            The current minimum range value.
     */
    public void setMin (String min);

    /**
     * Returns the maximum range value.
     * 
     * @return The maximum range value.
     */
    public String getMax ();

    /**
     * Sets the maximum range value.
     * 
     * @param max
     *            The maximum range value.
     */
    public void setMax (String max);

    /**
     * Returns the mask applied to this prompt in the user interface.
     * 
     * @return The mask applied to this prompt in the user interface.
     */
    public String getEditMask ();

    /**
     * Sets the mask applied to this prompt in the user interface.
     * 
     * @param editMask
     *            The mask applied to this prompt in the user interface.
     */
    public void setEditMask (String editMask);

    /**
     * Returns a pick list the user is presented with.
     * 
     * @return A pick list the user is presented with.
     */
    public IPromptPickList getPickList ();

    /**
     * Sets a pick list the user is presented with.
     * 
     * @param pickList
     *            A pick list the user is presented with.
     */
    public void setPickList (IPromptPickList pickList);

    /**
     * Returns the collection of default values.
     * 
     * @return The collection of default values.
     */
    public IValues getValues ();

    /**
     * Sets the collection of default values.
     * 
     * @param values
     *            The collection of default values.
     */
    public void setValues (IValues values);

    /**
     * Returns true if prompt requires a value, false otherwise.
     * 
     * @return True if prompt requires a value, false otherwise.
     */
    public boolean getValueRequired ();

    /**
     * Sets to true if prompt requires a value, false otherwise.
     * 
     * @param valueRequired
     *            True if prompt requires a value, false otherwise.
     */
    public void setValueRequired (boolean valueRequired);

}
