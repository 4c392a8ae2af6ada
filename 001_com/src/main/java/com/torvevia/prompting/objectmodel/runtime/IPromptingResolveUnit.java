package com.torvevia.prompting.objectmodel.runtime;

import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;

import java.util.Map;
import java.util.UUID;

/**
 * A resolve prompting unit is the metadata instance associated to a prompting unit modelizing the values
 * associated to the unit prompts. It's an unit of retrieval for resolve prompting requests.
 */
public interface IPromptingResolveUnit
{

    /**
     * @return the prompting unit definition object
     */
    IPromptingUnit getPromptingUnit();

    /**
     * @return the map of values fetched, indexed by the UUID of the corresponding prompt definition.
     */
    Map<UUID, IPromptValueList> getPromptsValues();

    /**
     * Set the map of values fetched, indexed by the UUID of the corresponding prompt definition.
     */
    void setPromptsValues(Map<UUID, IPromptValueList> promptsValues);
}
