package com.torvevia.reports.jdbinterface.logonui;

import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIUpdateType;

import java.util.List;

/**
 * This class defines static methods that will help create properties to control
 * the visible behavior of a page
 * <P>
 */
@SuppressWarnings("unchecked")
public final class UIPageUpdater {
	/**
	 * The constructor.
	 */
	private UIPageUpdater() {
	}

	/**
	 * This method create a UIProperty that indicates if a page should be made
	 * active. When the page is active, this is the page that will be visible to
	 * the user.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @return The property that will set the page active.
	 */
	public static UIProperty buildSetActiveProperty(String nodeName) {
		// Only the update type is sent, because activating a page needs no value.
		return UIUpdater.createUpdatePropertyWithValue(nodeName,
				UIUpdateType.setActive);
	}

	/**
	 * This method returns a UIProperty that informs the tab that the contents
	 * of the page should be cleared.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @return The property that clears a page.
	 */
	public static UIProperty buildClearPageContentsProperty(String nodeName) {
		// Like setActive, this carries only the type and no PropInfo_UpdateToValue child.
		return UIUpdater.createUpdatePropertyWithValue(nodeName,
				UIUpdateType.clearPageContents);
	}

	/**
	 * This method creates a UIProperty that updates a page with new
	 * properties.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @param values
	 *            The new properties.
	 * @return The property that will update a page with new properties.
	 */
	public static UIProperty buildNewPropertiesProperty(String nodeName,
			List<UIProperty> values) {
		// The update type of the property is "new properties".
		UIProperty update = UIUpdater.createUpdatePropertyWithValue(nodeName,
				UIUpdateType.newProperties);

		// The new properties are added under a TabProperties node that
		// represents the entire tab view.

		final String tabPropertiesName = "PropInfo_TabProperties";
		// The result nests two levels. The page node holds the update type and then this tab node.
		// The tab node holds the given properties, so a receiver must look one level below the
		// page to find them.
		UIProperty tabProperties = UIProperty.newProperty(tabPropertiesName);
		tabProperties.addChildProperties(values);
		update.addChildProperty(tabProperties);
		return update;
	}
}
