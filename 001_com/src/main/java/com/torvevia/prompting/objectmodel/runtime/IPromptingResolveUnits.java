package com.torvevia.prompting.objectmodel.runtime;

import java.util.List;
import java.util.UUID;

/**
 * A typed list of IPromptingResolveUnit.
 */
public interface IPromptingResolveUnits extends List<IPromptingResolveUnit>
{
    /**
     * Finds the unit present in the list with the specified UUID.
     *
     * @param unitUUID uuid of the unit to find.
     * @return the matching unit
     */

    IPromptingResolveUnit find(UUID unitUUID);
}
