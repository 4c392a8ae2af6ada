package com.dranetor.reports.recordcontentmodel;

/**
 * A single cell of an IRCMGridObject, addressed there by row and column.
 */
public interface IRCMGridCell extends IRCMReportObject {


	/**
	 ** Is this a grand total cell.
	 */
	boolean isGrandTotal();

	/**
	 ** If this is a grand total cell, which level is it associate with.
	 ** Each level of grouping (row or column) has an associated grand total.
	 */
	int getGroupLevel();


}
