/*
 * Adds to IAreaFormat one flag for reserving a minimum page footer.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IPageAreaFormat extends IAreaFormat
{
	boolean getEnableReserveMinimumPageFooter();

	void setEnableReserveMinimumPageFooter(boolean p0);

}
