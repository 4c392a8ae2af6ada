package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * A report-section instance.<br>
 *
 */
public interface IRCMSectionObject extends IRCMContentObject {

	/**
	 * The area (detail, page header, etc) wherein this section appears.
	 */
	IRCMAreaObject getArea();

	/**
	 * Return {@code true} if this instance is from a hidden section, and therefore will not be rendered.
	 */
	boolean hidden();

	/**
	 * Return {@code true} if this instance has blank-suppression set.
	 */
	public boolean isBlankSuppressed();

	/**
     * Return {@code true} if this section is visible for any reason (design, suppression, temporary visibility).
	 */
	public boolean isVisible();

	/**
	 * Return the index'th object in the contained list sorted by original order.<br>
	 * <b>Note:</b> the index is over <b>only</b> objects that are <b>not</b> suppressed, <b>not</b> containers with no content.
	 */
	IRCMContentObject getSectionContainedObjectByOriOrder(int index) throws CrystalException ;
}
