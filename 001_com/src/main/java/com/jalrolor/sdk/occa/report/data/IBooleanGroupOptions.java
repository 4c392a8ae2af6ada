/*
 * Adds a get/set pair for a BooleanCondition to the base group options.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IBooleanGroupOptions extends IGroupOptions {
	BooleanCondition getBooleanCondition();
	void setBooleanCondition(BooleanCondition booleanCondition);
}
