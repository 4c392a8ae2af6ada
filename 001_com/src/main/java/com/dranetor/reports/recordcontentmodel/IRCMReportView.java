package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * The return type of the model() call on a report definition instance with a bookmark.
 *
 */
public interface IRCMReportView extends IRCMObject {
	/**
	 * Return the report header.
	 */
	IRCMAreaObject getReportHeader() throws CrystalException;

	/**
	 * Return the page header.
	 */
	IRCMAreaObject getPageHeader() throws CrystalException;

	/**
	 * Return the number of active groups in the report.
	 */
	int getGroupCount();

	/**
	 * Get the group at position n.
	 */
	IRCMGroup getGroupN(int n);

	/**
	 * Return the details area object.
	 */
	IRCMAreaObject getDetails() throws CrystalException;

	/**
	 * Return the report footer.
	 */
	IRCMAreaObject getReportFooter() throws CrystalException;

	/**
	 * Return the page footer.
	 */
	IRCMAreaObject getPageFooter() throws CrystalException;

	/**
	 * Return {@code true} if no more non-suppressed ("live") records follow this one.
	 */
	boolean isLastRecord();

	/**
	 * Return {@code true} if this  view contains live data
	 */
	boolean hasData();
}
