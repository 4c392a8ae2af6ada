package com.torvevia.reports.jdbinterface.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;

import java.util.List;

/**
 * This interface defines the methods needed for producing a logon UI.
 */
public interface ILogonUI {
	/**
	 * Returns a list of UIProperty objects.
	 * 
	 * 
	 */
	List<UIProperty> fetchLogonUI(java.util.List<ParameterInfo> input);

	/**
	 * Updates the UI in response to user input.
	 * 
	 * 
	 */
	List<UIProperty> handleUIRequest(int requestId, com.dranetor.reports.common.dblogoninfo.UIMessage msgRec,
			java.util.List<UIProperty> input);

}
