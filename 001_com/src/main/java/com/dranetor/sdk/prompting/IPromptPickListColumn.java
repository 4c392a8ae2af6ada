package com.dranetor.sdk.prompting;

/**
 * The IPromptPickListColumn interface specifies the properties of a column of a prompt pick list.
 */
public interface IPromptPickListColumn
{

    /**
     * Returns the name of the column.
     * 
     * @return The name of the column.
     */
    public String getName ();

    /**
     * Sets the name of the column.
     * 
     * @param name
     *            The name of the column.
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
     * Returns the value type.
     * 
     * @return The value type.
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
     * Returns true if column is visible, false otherwise.
     * 
     * @return True if column is visible, false otherwise.
     */
    public boolean getVisible ();

    /**
     * Sets to true if column is visible, false otherwise.
     * 
     * @param visible
     *            True if column is visible, false otherwise.
     */
    public void setVisible (boolean visible);
}
