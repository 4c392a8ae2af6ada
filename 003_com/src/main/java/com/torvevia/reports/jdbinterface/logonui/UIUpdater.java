package com.torvevia.reports.jdbinterface.logonui;

import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIUpdateType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;

/**
 * This class defines static methods that can be used for creating UIProperties
 * that will be returned to the client which was displaying a UI. They contains
 * properties that indicate to the client that it should take some action on the
 * Display.
 * <P>
 */
@SuppressWarnings("unchecked")
public final class UIUpdater {
	/**
	 * The constructor.
	 */
	private UIUpdater() {
	}

	/**
	 * This method creates a UIProperty that indicates that the client should
	 * make the UI element visible.
	 * 
	 * 
	 * @param nodeName
	 *            The node to make visible.
	 * @return The property that will make a UI node visible.
	 */
	public static UIProperty buildSetVisibleProperty(String nodeName) {
		// Visibility is one update type toggled by a boolean value. The enable pair below works
		// the same way.
		return createUpdateProperty(nodeName, UIUpdateType.setVisibility,
				BooleanValue.fromBoolean(true));
	}

	/**
	 * This method creates a UIProperty that indicates that the client should
	 * make the UI element invisible.
	 * 
	 * 
	 * @param nodeName
	 *            The node to make invisible.
	 * @return The property that will make a node invisible.
	 */
	public static UIProperty buildSetInvisibleProperty(String nodeName) {
		return createUpdateProperty(nodeName, UIUpdateType.setVisibility,
				BooleanValue.fromBoolean(false));
	}

	/**
	 * This method creates a UIProperty that indicates that the client should
	 * make the UI element enabled.
	 * 
	 * 
	 * @param nodeName
	 *            The node to recommend to be enabled.
	 * @return The property that will recommend that the node be enabled.
	 */
	public static UIProperty buildSetEnabledProperty(String nodeName) {
		return createUpdateProperty(nodeName, UIUpdateType.setEnable,
				BooleanValue.fromBoolean(true));
	}

	/**
	 * This method creates a UIProperty that indicates that the client should
	 * make the UI element disabled.
	 * 
	 * 
	 * @param nodeName
	 *            The node that will be disabled.
	 * @return The property that will make the node disabled.
	 */
	public static UIProperty buildSetDisabledProperty(String nodeName) {
		return createUpdateProperty(nodeName, UIUpdateType.setEnable,
				BooleanValue.fromBoolean(false));
	}

	/**
	 * This method is used for creating base UIProperties for common updating
	 * actions that carry a value.
	 * 
	 * 
	 * @param nodeName
	 *            The node to update.
	 * @param updateType
	 *            The type of UIUpdateMessage to create.
	 * @param value
	 *            A CrystalValue containing the value for this update message.
	 * @return The property that will be used to update the UI.
	 */
	static UIProperty createUpdateProperty(String nodeName,
			UIUpdateType updateType, CrystalValue value) {

		UIProperty property = UIProperty.newProperty(nodeName);

		// Child names are fixed strings. The type goes under PropInfo_UpdateMessageType and the
		// value under PropInfo_UpdateToValue, always in that order.
		UIProperty updateMessage = UIProperty
				.newProperty("PropInfo_UpdateMessageType");
		// The type is sent as its enum ordinal. Reordering or inserting UIUpdateType constants
		// therefore changes the number written for existing types.
		updateMessage.setValue(NumberValue.fromLong(updateType.ordinal()));
		property.addChildProperty(updateMessage);

		UIProperty updateMessageValue = UIProperty
				.newProperty("PropInfo_UpdateToValue");
		// The value is stored as passed; a null value is not rejected here.
		updateMessageValue.setValue(value);
		property.addChildProperty(updateMessageValue);
		return property;
	}

	/**
	 * This method is used for creating an update property that carries only
	 * the update type.
	 * 
	 * 
	 * @param nodeName
	 *            The name of the node to update.
	 * @param updateType
	 *            The type of update to use.
	 * @return The property that will be used to update the UI.
	 */
	static UIProperty createUpdatePropertyWithValue(String nodeName,
			UIUpdateType updateType) {
		// Unlike createUpdateProperty, only the type child is added and no value child follows.
		UIProperty property = UIProperty.newProperty(nodeName);
		UIProperty updateMessage = UIProperty
				.newProperty("PropInfo_UpdateMessageType");
		// This uses the same ordinal encoding as above, so both builders must stay in step with
		// UIUpdateType.
		updateMessage.setValue(NumberValue.fromLong(updateType.ordinal()));
		property.addChildProperty(updateMessage);
		return property;
	}
}
