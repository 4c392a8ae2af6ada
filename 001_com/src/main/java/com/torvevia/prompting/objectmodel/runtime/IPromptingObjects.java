package com.torvevia.prompting.objectmodel.runtime;

/**
 * An IPromptingObjects instance contains promptingUnits and the infoProvider associated.
 */
public interface IPromptingObjects
{

    /**
     * @return the prompting units instances
     */
    IPromptingUnits getPromptingUnits();

    /**
     * @return the provider of information attached to the prompting units
     */
    IPromptingInfoProvider getInfoProvider();
}
