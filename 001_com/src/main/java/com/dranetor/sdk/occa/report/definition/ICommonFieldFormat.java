package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Common field format properties to all types of fields.
 *
 *
 */
public interface ICommonFieldFormat extends IClone
{
	/**
	 * Returns the CommonFieldFormatConditionFormulas collection that represents the conditional formula information of this IFieldFormat object.
	 *
	 * @return CommonFieldFormatConditionFormulas
	 */
	public CommonFieldFormatConditionFormulas getConditionFormulas();
	/**
	 * Sets the CommonFieldFormatConditionFormulas collection that represents the conditional formula information of this IFieldFormat object.
	 */
	public void setConditionFormulas(CommonFieldFormatConditionFormulas conditionFormulas);
	/**
	 * Whether to suppress a value that repeats. The flag is read and written only through this
	 * getter and setter pair.
	 */
	public boolean getEnableSuppressIfDuplicated();
	public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated);
	/**
	 * Whether the field takes the system default format. Like the flag above, it is a plain
	 * boolean pair.
	 */
	public boolean getEnableSystemDefault();
	public void setEnableSystemDefault(boolean enableSystemDefault);


}
