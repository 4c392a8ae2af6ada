package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.reportdefinition.AreaCode;

/**
 * An area instance in a report.
 *
 */
public interface IRCMAreaObject extends IRCMContentObject {

	/**
	 * Return {@code true} if the area is hidden. The area may not appear on the report but cross tabs and other components may still need access to it.
	 */
	boolean hidden();

	/**
	 * The area this value is an instance of.
	 */
	AreaCode getAreaCode();

}
