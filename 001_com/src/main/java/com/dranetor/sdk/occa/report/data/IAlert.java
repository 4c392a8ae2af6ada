package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

/**
 * An alert pairs a condition formula with a message, given as plain text or as a formula. Both
 * message forms are exposed.
 */
public interface IAlert extends IClone
{

	/**
	 * @param cond The condition to set.
	 */
	void setAlertConditionFormula( IDataConditionFormula cond );

	/**
	 * @return IDataConditionFormula The return value is instance of formula.
	 */
	IDataConditionFormula getAlertConditionFormula();

	/**
	 * @return String The return value.
	 */
	String getMessage();

	/**
	 * @return IFormulaField The return value is instance of formula field.
	 */
	IFormulaField getMessageFormula();

	/**
	 * @return IDataConditionFormula The return value is instance of formula.
	 */

	IDataConditionFormula getAlertMessageFormula();
	/**
	 * @return String
	 */
	String getName();

	/**
	 * @return boolean
	 */
	boolean isEnable();

	/**
	 * @param msg The message to set.
	 */
	void setMessage( String msg );

	/**
	 * @param enable The enable to set.
	 */
	void setEnable( boolean enable );

	/**
	 * @param messageFormula The messageFormula to set.
	 */
	void setAlertMessageFormula( IDataConditionFormula messageFormula );

	/**
	 * @param name member variable
	 */
	void setName( String name );

	/**
	 * Unlike the other members, this one can fail with ReportSDKException.
	 */
	Strings getTriggeredMessages( int maxTriggers )
														   throws ReportSDKException;

	String [] parseMessageFormula();

	IFilter getConditionFilter();
}
