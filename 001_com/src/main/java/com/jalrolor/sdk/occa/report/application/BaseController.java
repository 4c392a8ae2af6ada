package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract class holding common code for framework.
 */
abstract class BaseController
{

    private IRemoteAgent remoteAgent = null;

    /**
     * All error messages are looked up in this locale. It starts as the JVM default at
     * construction.
     */
    private Locale locale = Locale.getDefault();

    /**
     * Adding the same listener twice registers it twice. getListeners returns this live Vector,
     * not a copy.
     */
    private Vector listeners = new Vector();


    /**
     * Prevent construction outside of package.
     */
    BaseController() {
    }


    void addListener(EventListener listener)
    {
        this.listeners.add(listener);
    }


    /**
     * Attach the specified document to this instance of the controller. Does nothing here.
     *
     * @param document the document
     */
    void attachDocument(IReportClientDocument document) {
    }


    /**
     * Checks that CRAPI is enabled and that the user has rights flag 2.
     */
    void checkFullRights() throws ReportSDKException
    {
        // Rights are read from the security context on every check, so the remote agent must
        // already be set.
        int userAccess = this.remoteAgent.getSecurityContext().getUserRights();
        // Bit 8 is tested first, so a user missing both bits gets the CRAPI-disabled error, not
        // the rights error.
        if((userAccess & 8) == 0)
        {
            ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
        }

        if((userAccess & 2) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }


    void checkAccess() throws ReportSDKException
    {
        // This always includes the bit 8 check.
        this.checkAccessMode(true);
    }


    /**
     * Checks if the user has the basic access rights.
     *
     * @param isRasMode whether the CRAPI enabled flag is checked too
     */
    void checkAccessMode(boolean isRasMode) throws ReportSDKException
    {

        int userAccess = this.remoteAgent.getSecurityContext().getUserRights();

        //The CRAPI enabled flag is only checked when requested
        if(isRasMode)
        {
            if((userAccess & 8) == 0)
            {
                ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
            }
        }

        //In both cases, the user has to have rights flag 1
        if((userAccess & 1) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }


    /**
     * Checks if the user has rights flag 4.
     */
    void checkEditRights() throws ReportSDKException
    {
        int userAccess = this.remoteAgent.getSecurityContext().getUserRights();
        if((userAccess & 4) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
        }
    }


    /**
     * Checks if the user is allowed to export the document.
     */
    void checkExportRights() throws ReportSDKException
    {
        int userAccess = this.remoteAgent.getSecurityContext().getUserRights();
        // Each right is one bit tested alone. Rights 15 (1+2+4+8) pass the full, access and edit
        // checks but fail export (16) and refresh (32).
        if((userAccess & 16) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Export", this.locale));
        }
    }


    /**
     * Checks if the user is allowed to refresh the document.
     */
    void checkRefreshRights() throws ReportSDKException
    {
        int userAccess = this.remoteAgent.getSecurityContext().getUserRights();

        if((userAccess & 32) == 0)
        {
            ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Refresh", this.locale));
        }
    }


    /**
     * Subclasses decide how events reach the listeners.
     */
    abstract void dispatchEvent(MappingEventType type, EventObject event) throws ReportSDKException;


    /**
     * Gets the list of registered listeners.
     *
     * @return the registered listeners.
     */
    Vector getListeners()
    {
        return this.listeners;
    }


    /**
     * Returns the locale currently in use.
     *
     * @return The locale currently in use.
     */
    Locale getLocale()
    {
        return this.locale;
    }


    IRemoteAgent getRemoteAgent()
    {
        return this.remoteAgent;
    }


    void removeListener(EventListener listener)
    {
        this.listeners.remove(listener);
    }


    /**
     * Detach the specified document from this instance of the controller. Does nothing here.
     *
     * @param document the document
     */
    void detachDocument(IReportClientDocument document) {
    }


    /**
     * Sends a request through the Remote Agent.
     *
     * @param requestID        The request's ID.
     * @param clientData       The request's client data.
     * @param requestContainer The request to be sent.
     * @return The result info.
     * @throws ReportSDKException if the request fails to be sent or a server exception is thrown.
     */
    ResultInfo sendRequest(int requestID, int clientData, IXMLSerializable requestContainer) throws ReportSDKException
    {
        // A missing agent is reported as a server exception before any connection attempt.
        if(this.remoteAgent == null)
        {
            String errorMsg = SDKResourceManager.getString("Error_RemoteAgentNotSet", this.locale);
            ReportSDKServerException.throwReportSDKServerException(-2147217387, errorMsg);
        }

        // connectAgent is called before every request.
        this.remoteAgent.connectAgent();
        ResultInfo resultInfo = this.remoteAgent.execute(requestID, clientData, requestContainer, RequestPriority.NORMAL);
        // A failed result code is turned over to ExceptionHelper with this controller's locale for
        // the message.
        if(ResultCode.FAILED(resultInfo.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(resultInfo, this.locale);
        }
        return resultInfo;
    }


    /**
     * Sets the current language to be used for error messages.
     *
     * @param localeToUse The locale to be used.
     */
    void setLocale(Locale localeToUse)
    {
        this.locale = localeToUse;
    }


    /**
     * Sets the remote agent.
     *
     * @param agent The agent to use for sending requests.
     */
    void setRemoteAgent(IRemoteAgent agent)
    {
        this.remoteAgent = agent;
    }

}
