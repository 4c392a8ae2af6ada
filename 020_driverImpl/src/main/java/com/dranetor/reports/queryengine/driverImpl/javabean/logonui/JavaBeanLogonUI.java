package com.dranetor.reports.queryengine.driverImpl.javabean.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;

import java.util.List;

/**
 * 
 * The JavaBeanLogonUI class is responsible for asking the JavaBeanLogonDialog to fetch its logon UI and for 
 * asking the JavaBeanUIRequestHandler to handle UI requests.
 *
 */
public class JavaBeanLogonUI implements ILogonUI
{
	// logonDialog variables
	private JavaBeanLogonDialog logonDialog = new JavaBeanLogonDialog();

	// UIRequestHandler variables
	private JavaBeanUIRequestHandler uiRequestHandler = new JavaBeanUIRequestHandler();

    /**
     * Each instance owns its own dialog and request handler.
     */
    public JavaBeanLogonUI()
	{
	}

	/**
	 *
	 * Creates the logon UI by passing along the list of existing logon information(logon properties)
	 *
	 */
	public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
	{
		// existingLogonProperties is passed through, but the dialog does not use it.
		return logonDialog.fetchLogonUI(existingLogonProperties);
	}

	/**
	 *
	 * Handles the UI requests
	 *
	 * @param handlerID
	 * @param uiMessage
	 * @param currentLogonUI
	 * @return The UI updates to apply.
	 */
	public List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI)
	{
		return uiRequestHandler.HandleUIRequest(handlerID, uiMessage, currentLogonUI);
	}
}
