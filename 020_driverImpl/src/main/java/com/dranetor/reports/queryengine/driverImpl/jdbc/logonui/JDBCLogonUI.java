package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;

import java.util.List;

/**
 * Delegates to one dialog and one request handler for the lifetime of this object, so state set by
 * one UI request is visible to later fetches and requests.
 */
public class JDBCLogonUI implements ILogonUI
{
    private JDBCLogonDialog logonDialog;
    private JDBCUIRequestHandler uiRequestHandler;


    public JDBCLogonUI()
    {
        logonDialog = new JDBCLogonDialog();
        uiRequestHandler = new JDBCUIRequestHandler();
    }


    /**
     * Provides the UI used to gather the parameters needed to log on to the database.
     * 
     * @param existingLogonProperties the current logon parameters.
     * @return the logon UI properties built by the logon dialog.
     */
    public java.util.List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
    {
        return logonDialog.fetchLogonUI(existingLogonProperties);
    }


    /**
     * Called back when an action triggered by the UI needs further work by the driver,
     * for example fetching the list of available databases.
     * 
     * @param handlerID identifies the kind of action to be handled.
     * @param uiMessage the message sent with the action.
     * @param currentLogonUI the current logon UI properties.
     * @return the logon properties resulting from handling the request.
     */
    public java.util.List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage,
                                                      java.util.List<UIProperty> currentLogonUI)
    {
        // The dialog is passed along so the handler can update the same logon state that
        // fetchLogonUI renders.
        return uiRequestHandler.HandleUIRequest(handlerID, uiMessage, logonDialog, currentLogonUI);
    }
    

}
