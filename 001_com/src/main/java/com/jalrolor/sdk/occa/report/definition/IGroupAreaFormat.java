/*
 * Adds two group-area flags to IAreaFormat: keep the group together, and repeat the group header.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IGroupAreaFormat extends IAreaFormat
{
	boolean getEnableKeepGroupTogether();

	boolean getEnableRepeatGroupHeader();

	void setEnableKeepGroupTogether(boolean p0);

	void setEnableRepeatGroupHeader(boolean p0);

}
