package com.dranetor.sdk.prompting;

import java.util.List;

/**
 * The IPromptGroupConstraints interface is a collection of IPromptGroupConstraint objects.
 */
public interface IPromptGroupConstraints extends List<IPromptGroupConstraint>
{

}
