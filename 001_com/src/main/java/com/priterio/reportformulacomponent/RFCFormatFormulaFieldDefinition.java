package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Represents a Format formula field definition
 */
public interface RFCFormatFormulaFieldDefinition 
{
	/**
	 * Returns the actual field definition being formatted.
	 * @return the actual field definition being formatted.
	 */
	public RFCFieldDefinition   getFieldDefinitionBeingFormatted();

	/**
	 * Returns the data type of the object being formatted (string, date, time, datetime number or boolean)
	 * @return the data type of the object being formatted (string, date, time, datetime number or boolean)
	 */
	public FormulaValueType     getRequiredFormulaValueType();
	
	/**
	 * Returns the Actual report object whose formatting property is being calculated by this formula
	 * @return the Actual report object whose formatting property is being calculated by this formula
	 */
	public RFCReportObject      getReportObjectBeingFormatted();
}
