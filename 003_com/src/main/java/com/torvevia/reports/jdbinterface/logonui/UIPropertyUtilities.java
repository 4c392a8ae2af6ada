package com.torvevia.reports.jdbinterface.logonui;

import com.dranetor.reports.common.dblogoninfo.UIProperty;

import java.util.List;

/**
 * This class contains methods for searching for UIProperty items in a list of
 * UIProperty.
 * <P>
 */
public final class UIPropertyUtilities {

	/**
	 * This is a utility method for finding the first UIProperty in a list with
	 * a certain name. Returns the first instance of a UIProperty that has the
	 * name specified in the name parameter.
	 * 
	 * 
	 * @param values
	 *            A list of UIProperty.
	 * @param name
	 *            The name of the node to find in the list of UIProperty.
	 * @return The UIProperty object that contains the name specified by the
	 *         name parameter, or null if there is none.
	 */
	public static UIProperty findProperty(java.util.List<UIProperty> values,
			String name) {
		UIProperty foundElem = null;
		// A null list gives the same result as a list with no match.
		if (values == null)
			return null;

		for (UIProperty value : values) {

			// Null entries are skipped and the first match wins, so later entries with the same
			// name are never returned.
			if ((value != null) && value.getName().equals(name)) {
				foundElem = value;
				break;
			}
		}

		return foundElem;
	}

	/**
	 * Like findProperty(values, name), but when recursive is true the child properties of each
	 * element are searched too, depth first, so an element nested in a page is found from the
	 * list of pages.
	 */
	public static UIProperty findProperty(java.util.List<UIProperty> values,
			String name, boolean recursive) {
		UIProperty foundElem = findProperty(values, name);
		if (foundElem != null || !recursive || values == null)
			return foundElem;

		for (UIProperty value : values) {
			if (value != null) {
				foundElem = findProperty(value.getChildProperties(), name, true);
				if (foundElem != null)
					break;
			}
		}

		return foundElem;
	}
}
