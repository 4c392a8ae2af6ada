/*
 * Base for controllers that talk to a report server through a remote agent. sendRequest sends one
 * serialized request at normal priority and turns failed results into exceptions. The check
 * methods test bits of the user's rights mask from the agent's security context. Each controller
 * also keeps a locale for error messages and a list of event listeners, and subclasses supply
 * dispatchEvent.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

abstract class ReportController
{
    private IRemoteAgent remoteAgent = null;
    private Locale locale = Locale.getDefault();
    private List<EventListener> listeners = new ArrayList();

    abstract void dispatchEvent(ControllerEventType eventType, EventObject event) throws ReportSDKException;

    ResultInfo sendRequest(int messageId, int rootObjType, IXMLSerializable reqObj) throws ReportSDKException
    {
        // An unset agent is raised as a server exception with the Error_RemoteAgentNotSet message.
        // Otherwise initialize is called on the agent before every request.
        if (this.remoteAgent == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.locale));
        }
        this.remoteAgent.initialize();
        ResultInfo info = this.remoteAgent.requestWithPriority(messageId, rootObjType, reqObj, RequestPriority.NORMAL);
        // A failed result code is handed to ExceptionHelper with this controller's locale for the
        // error text.
        if (ResultCode.FAILED(info.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(info, this.locale);
        }
        return info;
    }

    void checkDesignRights() throws ReportSDKException
    {
        // Design needs both bit 8 and bit 2 of the rights mask. For example, rights 9 (8|1) pass
        // checkDefaultRights but fail here, because 9 & 2 is 0. The agent is read without a null
        // check, so setRemoteAgent must come first, as for every check method.
        int userRights = this.remoteAgent.getSecurityContext().getUserRights();
        if ((userRights & 8) == 0)
        {
            ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
        }
        if ((userRights & 2) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }

    void checkDefaultRights() throws ReportSDKException
    {
        checkRights(true);
    }

    /**
     * Bit 1 is required in every case, and bit 8 only when checkCRAPI is true. Bit 8 is tested
     * first, so a mask missing both reports the Error_CRAPIDisabled message.
     */
    void checkRights(boolean checkCRAPI) throws ReportSDKException
    {
        int userRights = this.remoteAgent.getSecurityContext().getUserRights();
        if (checkCRAPI && (userRights & 8) == 0)
        {
            ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
        }
        if ((userRights & 1) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }

    /**
     * Saving, exporting and refreshing each need a single bit (4, 16 and 32 respectively), and
     * none of these checks tests bit 8.
     */
    void checkSaveRights() throws ReportSDKException
    {
        int userRights = this.remoteAgent.getSecurityContext().getUserRights();
        if ((userRights & 4) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }

    void checkExportRights() throws ReportSDKException
    {
        int userRights = this.remoteAgent.getSecurityContext().getUserRights();
        if ((userRights & 16) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Export", this.locale));
        }
    }

    void checkRefreshRights() throws ReportSDKException
    {
        int userRights = this.remoteAgent.getSecurityContext().getUserRights();
        if ((userRights & 32) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Refresh", this.locale));
        }
    }

    /**
     * Duplicates are kept, and removeListener drops only the first equal entry.
     */
    void addListener(EventListener eventListener)
    {
        this.listeners.add(eventListener);
    }

    /**
     * Returns the live list, so changes made by a caller are seen by this controller and every
     * later caller.
     */
    List<EventListener> getListeners()
    {
        return this.listeners;
    }

    Locale getLocale()
    {
        return this.locale;
    }

    IRemoteAgent getRemoteAgent()
    {
        return this.remoteAgent;
    }

    void removeListener(EventListener eventListener)
    {
        this.listeners.remove(eventListener);
    }

    void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

    /**
     * No-op hooks that subclasses can override to react when a client document is attached or
     * detached.
     */
    void attachDocument(IReportClientDocument clientDocument)
    {
    }

    void detachDocument(IReportClientDocument clientDocument)
    {
    }
}
