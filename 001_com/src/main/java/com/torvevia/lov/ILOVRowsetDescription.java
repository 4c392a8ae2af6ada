/*
 * Describes a rowset request for a prompt's LOV: the prompt UUID, fetch options, a value path and
 * prerequisite prompt values keyed by prompt UUID.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;

import java.util.UUID;

public interface ILOVRowsetDescription extends IRowsetDescription 
{
    public UUID getPromptUUID();
    public ILOVDataFetchOptions getLOVDataFetchOptions();
    public IPromptValue.IPromptValueList getPath();    
    public IPromptValue.IPromptUUIDToValuesMap getPrerequisitePromptValues();    
}
