/*
 * Describes one named prompt constraint: its set of values and whether a value is required.
 */
package com.renrotor.prompting.objectmodel.runtime;

import com.renrotor.prompting.objectmodel.common.IValues;

public interface IPromptingUnitPromptConstraint
{
	String getName();
	void setName( String name );
	IValues getValues();
	void setValues( IValues values );
	boolean isRequired();
	void setRequired( boolean required );
}
