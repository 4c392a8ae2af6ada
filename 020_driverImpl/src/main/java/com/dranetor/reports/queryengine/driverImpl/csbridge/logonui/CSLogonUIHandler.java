/*
 * Turns logon dialog events into property updates. For the activator handler, on a selection
 * change or drop-down it reads the current values of the non-editable select parameters. Each
 * parameter whose activator list is fully contained in those values is enabled, and each one with
 * activators that are not all present is disabled. The inquiry handler and any other handler ID
 * produce an empty update list.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.logonui;

import com.torvevia.reports.jdbinterface.logonui.UIUpdater;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSLogonParameterSelect;
import com.dranetor.reports.queryengine.driverImpl.csbridge.ICSLogonParameter;

import java.util.ArrayList;
import java.util.List;

public class CSLogonUIHandler {

	public static List<UIProperty> HandleUIRequest(int handlerID, UIMessage uiMessage,
			List<ICSLogonParameter> csLogonParams, List<UIProperty> currentLogonUI) {
		List<UIProperty> uiUpdates = new ArrayList<UIProperty>();
		// An unrecognised handlerID falls through both cases and returns an empty list.
		switch (handlerID) {
		case ActivatorHandleID:
			if (uiMessage == UIMessage.selectionChanged || uiMessage == UIMessage.dropDown) {
				List<String> activators = getActivators(csLogonParams, currentLogonUI);
				for (ICSLogonParameter csParam : csLogonParams) {
					// Parameters without activators are never enabled or disabled here, so their
					// state is left as it is.
					if (!csParam.getActivators().isEmpty()) {
						// Example: with current values ["A", "B"], a parameter whose activators
						// are ["A"] is enabled, and one with ["A", "C"] is disabled.
						if (activators.containsAll(csParam.getActivators())) {
							uiUpdates.add(UIUpdater.buildSetEnabledProperty(csParam.getID()));
                        } else {
							uiUpdates.add(UIUpdater.buildSetDisabledProperty(csParam.getID()));
                        }
                    }
                }
            }
			break;
		// Both message branches are empty statements, so this handler always returns no updates.
		case InquiryHandleID:
			if (uiMessage == UIMessage.buttonClick) {
				;
			} else if (uiMessage == UIMessage.doubleClick) {
				;
            }
			break;
        }

		return uiUpdates;
	}

	public static final int	ActivatorHandleID	= 100;
	public static final int	InquiryHandleID		= 200;

	/**
	 * Only non-editable CSLogonParameterSelect parameters contribute. The value is taken from the
	 * UI property named by the parameter ID, and only when it is a StringValue; anything else is
	 * skipped.
	 */
	private static List<String> getActivators(List<ICSLogonParameter> csLogonParams, List<UIProperty> currentLogonUI) {
		List<String> activators = new ArrayList<String>();
		for (ICSLogonParameter csParam : csLogonParams) {
			if (csParam instanceof CSLogonParameterSelect && !csParam.isEditable()) {
				String paramID = csParam.getID();
				UIProperty prop = findUIPropertyByName(paramID, currentLogonUI);
				if (prop != null && prop.getValue() != null && (prop.getValue() instanceof StringValue)) {
					String value = ((StringValue) prop.getValue()).getString();
					activators.add(value);
                }
            }
        }
		return activators;
    }

	/**
	 * Depth-first search that ignores case. Each node is checked before its children, and the
	 * first match in list order is returned, or null if there is none.
	 */
	private static UIProperty findUIPropertyByName(String name, List<UIProperty> uiProps) {
		UIProperty matchedUIProp = null;
		for (UIProperty uiProp : uiProps) {
			if (name.equalsIgnoreCase(uiProp.getName())) {
				matchedUIProp = uiProp;
            }
			if (matchedUIProp == null && uiProp.getChildProperties() != null) {
				matchedUIProp = findUIPropertyByName(name, uiProp.getChildProperties());
            }
			if (matchedUIProp != null) {
				break;
            }
        }
		return matchedUIProp;
    }
}
