package com.dranetor.sdk.prompting;

/**
 * The IPromptGroupConstraint interface specifies the properties of a prompt group constraint object.
 */
public interface IPromptGroupConstraint
{

    /**
     * Returns the name of the prompt group constraint object.
     * 
     * @return The name of the prompt group constraint object.
     */
    public String getName ();

    /**
     * Sets the name of the prompt group constraint object.
     * 
     * @param name
     *            The name of the prompt group constraint object.
     */
    public void setName (String name);

    /**
     * Returns the description of the prompt group constraint object.
     * 
     * @return The description of the prompt group constraint object.
     */
    public String getDescription ();

    /**
     * Sets the description of the prompt group constraint object.
     * 
     * @param description
     *            The description of the prompt group constraint object.
     */
    public void setDescription (String description);

    /**
     * Returns true if the columns specified in this constraint are mandatory, false otherwise.
     * 
     * @return True if the columns specified in this constraint are mandatory, false otherwise.
     */
    public boolean getMandatory ();

    /**
     * Sets the mandatory property of the prompt group constraint object.
     * 
     * @param mandatory
     *            The mandatory property of the prompt group constraint object.
     */
    public void setMandatory (boolean mandatory);

    /**
     * Returns the starting level of this group constraint object.
     * 
     * @return The starting level of this group constraint object.
     */
    public int getStartingLevel ();

    /**
     * Sets the starting level of this group constraint object.
     * 
     * @param startingLevel
     *            The starting level of this group constraint object.
     */
    public void setStartingLevel (int startingLevel);

    /**
     * Returns the finishing level of this group constraint object.
     * 
     * @return The finishing level of this group constraint object.
     */
    public int getFinishingLevel ();

    /**
     * Sets the finishing level of this group constraint object.
     * 
     * @param finishingLevel
     *            The finishing level of this group constraint object.
     */
    public void setFinishingLevel (int finishingLevel);
}
