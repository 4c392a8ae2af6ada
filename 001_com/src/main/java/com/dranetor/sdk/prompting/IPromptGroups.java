package com.dranetor.sdk.prompting;

import java.util.List;

/**
 * The IPromptGroups interface is a collection of IPromptGroup objects.
 */
public interface IPromptGroups extends List<IPromptGroup>
{

}
