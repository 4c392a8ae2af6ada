/*
 * Group options that also get and set a BooleanCondition.
 */
package com.dranetor.sdk.occa.report.data;

public interface IBooleanGroupOptions extends IGroupOptions
{

	BooleanCondition getBooleanCondition();


	void setBooleanCondition( BooleanCondition condition );

}
