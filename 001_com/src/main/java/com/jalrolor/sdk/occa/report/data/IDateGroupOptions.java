/*
 * Adds a get/set pair for a DateCondition to the base group options.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IDateGroupOptions extends IGroupOptions {
	DateCondition getDateCondition();
	void setDateCondition(DateCondition dateCondition);
}
