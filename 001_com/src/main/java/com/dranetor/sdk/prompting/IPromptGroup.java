package com.dranetor.sdk.prompting;

/**
 * The IPromptGroup interface specifies the properties of a prompt group object.
 */
public interface IPromptGroup
{

    /**
     * Returns the name of the prompt group.
     * 
     * @return The name of the prompt group.
     */
    public String getName ();

    /**
     * Sets the name of the prompt group.
     * 
     * @param name
     *            The name of the prompt group.
     */
    public void setName (String name);

    /**
     * Returns the description of the prompt group.
     * 
     * @return The description of the prompt group.
     */
    public String getDescription ();

    /**
     * Sets the description of the prompt group.
     * 
     * @param description
     *            The description of the prompt group.
     */
    public void setDescription (String description);

    /**
     * Returns the collection of prompts in a group.
     * 
     * @return The collection of prompts in a group.
     */
    public IPrompts getPrompts ();

    /**
     * Sets the collection of prompts in a group.
     * 
     * @param prompts
     *            The collection of prompts in a group.
     */
    public void setPrompts (IPrompts prompts);

    /**
     * Returns the LOV (List of Values) binding info.
     * 
     * @return The LOV (List of Values) binding info.
     */
    public String getLOVInfo ();

    /**
     * Sets the LOV (List of Values) binding info.
     * 
     * @param lovInfo
     *            The LOV (List of Values) binding info.
     */
    public void setLOVInfo (String lovInfo);
}
