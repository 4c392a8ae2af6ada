/*
 * A list of prompt constraints that can also be looked up by name.
 */
package com.renrotor.prompting.objectmodel.runtime;

import java.util.List;

public interface IPromptingUnitPromptConstraints extends List<IPromptingUnitPromptConstraint>
{
	IPromptingUnitPromptConstraint getByName(String name);
}
