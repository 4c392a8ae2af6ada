package com.torvevia.prompting.objectmodel.runtime;

import java.util.List;
import java.util.UUID;

/**
 * A typed list of <code>IPromptingUnit</code>.
 */
public interface IPromptingUnits extends List<IPromptingUnit>
{
    /**
     * Finds the unit present in the list with the specified UUID.
     *
     * @param unitUUID uuid of the unit to find.
     * @return the matching unit
     */

    IPromptingUnit find(UUID unitUUID);
}
