package com.torvevia.reports.crprompting.xiobjectmodel;

/**
 * IPromptGroupConstraint defines the extra information needed to disable, enable or make a group of the
 * prompt constraints mandatory
 */
public interface IPromptGroupConstraint
{
    /**
     * This property gets the name.
     * 
     * @return Name of prompt group constraint
     */
    public String getName();

    /**
     * This property sets the name.
     * 
     * @param name Name of prompt group constraint
     */
    public void setName(String name);

    /**
     * This property gets the description.
     * 
     * @return Description of prompt group constraint
     */
    public String getDescription();

    /**
     * This property sets the description.
     * 
     * @param description Description of prompt group constraint
     */
    public void setDescription(String description);

    /**
     * This property gets the mandatory flag
     * 
     * @return the mandatory flag.
     */
    public boolean getMandatory();

    /**
     * This property sets the mandatory flag
     * 
     * @param mandatory Set the group of prompts mandatory or not
     */
    public void setMandatory(boolean mandatory);

    /**
     * This property gets the starting level
     * 
     * @return Starting level from where the prompts will be affected
     */
    public int getStartingLevel();

    /**
     * This property sets the starting level
     * 
     * @param level Starting level from where the prompts will be affected
     */
    public void setStartingLevel(int level);

    /**
     * This property gets the finishing level
     * 
     * @return Finishing level up to where the prompts will be affected
     */
    public int getFinishingLevel();

    /**
     * This property sets the finishing level
     * 
     * @param level Finishing level up to where the prompts will be affected
     */
    public void setFinishingLevel(int level);
}
