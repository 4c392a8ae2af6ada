package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object that describes various Date-Time (PDateTime) formatting properties.
 * <br>
 * @see {@link IFieldObject#getFieldFormat}
 * @see {@link IFieldFormat#getDateTimeFormat}
 */
public interface IDateTimeFieldFormat extends IClone
{
	/**
	 * Gets the DateTimeFieldFormatConditionFormulas collection that represents the conditional formula information of this IDateTimeFieldFormat object.
	 */
	public DateTimeFieldFormatConditionFormulas getConditionFormulas() ;
	/**
	 * Sets the DateTimeFieldFormatConditionFormulas collection that represents the conditional formula information of this IDateTimeFieldFormat object.
	 */
	public void setConditionFormulas( DateTimeFieldFormatConditionFormulas conditionFormulas)  ;

	/**
	 * Gets the order (whether the date occurs first or the time occurs first). Please see CRPEDateTimeOrder for more information.
	 */
	public DateTimeOrder getDateTimeOrder() ;
	/**
	 * Sets the order (whether the date occurs first or the time occurs first). Please see CRPEDateTimeOrder for more information.
	 */
	public void setDateTimeOrder( DateTimeOrder order)  ;

	/**
	 * Gets the separator that displays between the date and the time. You must enter the text exactly as you want it to appear.
	 */
	public String getDateTimeSeparator() ;
	/**
	 * Sets the separator that displays between the date and the time. You must enter the text exactly as you want it to appear.
	 */
	public void setDateTimeSeparator( String separator)  ;


}
