/*
 * A named list of prompting units that can also create a unit from a title and an id.
 */
package com.renrotor.prompting.objectmodel.runtime;

import java.util.List;
import java.util.UUID;

public interface IPromptingUnits extends List<IPromptingUnit>
{
	String getName();
	void setName( String name );
	IPromptingUnit createUnit( String title, UUID id );
}
