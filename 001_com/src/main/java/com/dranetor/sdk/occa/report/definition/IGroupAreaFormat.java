package com.dranetor.sdk.occa.report.definition;

/**
 * An object which describes various formatting properties of the group area.
 *
 */
public interface IGroupAreaFormat extends IAreaFormat
{
	/**
	 * Returns indication of whether the group should be kept together on a single page.
	 */
	public boolean getEnableKeepGroupTogether() ;
	/**
	 * Sets indication of whether the group should be kept together on a single page.
	 */
	public void setEnableKeepGroupTogether(boolean enableKeepGroupTogether)  ;

	/**
	 * Returns indication of whether the group header should re-print when the group spans multiple pages.
	 */
	public boolean getEnableRepeatGroupHeader() ;
	/**
	 * Sets indication of whether the group header should re-print when the group spans multiple pages.
	 */
	public void setEnableRepeatGroupHeader(boolean enableRepeatGroupHeader)  ;


}
