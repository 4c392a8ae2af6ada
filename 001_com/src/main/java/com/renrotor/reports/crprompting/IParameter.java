/*
 * Contract for a named prompt parameter with a value type and a set of default values; Parameter
 * implements it.
 */
package com.renrotor.reports.crprompting;

import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.PromptValueType;

public interface IParameter {
	public String getName();
	public void setName(String str);
	public PromptValueType getValueType();
	public void setValueType(PromptValueType type);
	public IValues getDefaultValues();
	public void setDefaultValues(IValues iValues);

}
