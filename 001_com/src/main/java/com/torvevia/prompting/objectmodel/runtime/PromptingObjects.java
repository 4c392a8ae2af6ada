/*
 * An immutable pair holding a set of prompting units and the info provider that goes with them;
 * both are fixed at construction and returned as given.
 */
package com.torvevia.prompting.objectmodel.runtime;

/**
 * The default implementation of {@link IPromptingObjects}.
 */
public class PromptingObjects implements IPromptingObjects
{
    private final IPromptingUnits promptingUnits;

    private final IPromptingInfoProvider infoProvider;

    public PromptingObjects(IPromptingUnits promptingUnits, IPromptingInfoProvider infoProvider)
    {
        this.promptingUnits = promptingUnits;
        this.infoProvider = infoProvider;
    }

    public IPromptingUnits getPromptingUnits()
    {
        return promptingUnits;
    }

    public IPromptingInfoProvider getInfoProvider()
    {
        return infoProvider;
    }
}
