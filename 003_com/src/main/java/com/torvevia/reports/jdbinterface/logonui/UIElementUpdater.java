package com.torvevia.reports.jdbinterface.logonui;

import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIUpdateType;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines static methods to setup context for updating a logon UI
 * element.
 * <P>
 */
@SuppressWarnings("unchecked")
public final class UIElementUpdater {
	/**
	 * The constructor.
	 */
	private UIElementUpdater() {
	}

	/**
	 * This method creates a UIProperty that updates the value of a UI
	 * element.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @param value
	 *            The new value.
	 * @return The property that will update a value.
	 */
	public static UIProperty buildUpdateValueProperty(String nodeName,
			CrystalValue value) {
		// The value is passed on as given under the update-value type; no conversion or check
		// happens here.
		return UIUpdater.createUpdateProperty(nodeName,
				UIUpdateType.updateValue, value);
	}

	/**
	 * This method creates a UIProperty that sets a list drop box to the
	 * specified items.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @param items
	 *            The items that will populate the UI element.
	 * @return The property that will update a list.
	 */
	public static UIProperty buildUpdateListProperty(String nodeName,
			List<String> items) {
		// Every item is converted before the property is built, so a null item fails the whole
		// call and nothing partial is returned.
		List<CrystalValue> values = new ArrayList<CrystalValue>();
		// A null list yields an empty array value rather than an error.
		if (items != null) {
			for (String item : items) {
				// null items are not allowed in the list
				if (item == null)
					throw new IllegalArgumentException();

				values.add(StringValue.fromString(item));
			}
		}
		ArrayValue itemsValue = ArrayValue.fromList(values);
		return UIUpdater.createUpdateProperty(nodeName,
				UIUpdateType.updateList, itemsValue);
	}
}
