/*
 * Shared base for controllers that holds a locale, an event listener list and the remote agent.
 * Its rights checks read the user rights bit mask from the agent's security context and throw a
 * localized ReportSDKException when a needed bit is clear. sendRequest is the common path to the
 * server: it requires an agent set through setRemoteAgent, initializes it, sends at normal
 * priority and turns failed result codes into exceptions. Subclasses supply fireEvent and may
 * override attachDocument and detachDocument, which do nothing here.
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

/**
 * Base for controllers: listeners, locale, remote agent access and user rights checks.
 */

abstract class ReportBaseController
{
    /**
     * Taken from the JVM default when the controller is created. It localizes every error message
     * in this class until setLocale replaces it.
     */
    private Locale locale = Locale.getDefault() ;

    /**
     * Being an ArrayList, it accepts the same listener twice, and removeListener then drops only
     * the first match.
     */
    private List<EventListener> _listeners = new ArrayList<EventListener>();

    private IRemoteAgent remoteAgent = null ;

    void addListener( EventListener listener)
    {
        this._listeners.add( listener ) ;
    }
    
    void attachDocument( IReportClientDocument doc )
    {
        //by default do nothing
    }

    /**
     * Worked example: rights 9 (bits 8 and 1) pass requireDefaultRights but fail here because bit
     * 2 is clear. The CR API bit is tested first, so rights 2 throw code 266247.
     */
    void requireCrApiRights() throws ReportSDKException
    {
        int userRights ;
        userRights = this.remoteAgent.getSecurityContext().getUserRights() ;
        // bit 8: CR API enabled, bit 2: required right
        if ( ( userRights & 8 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( 266247, SDKResourceManager.getString( "Error_CRAPIDisabled", locale ) );
        }
        if ( ( userRights & 2 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( -2147467231, SDKResourceManager.getString( "Error_NotEnoughRight", locale ) );
        }
    }

    void requireDefaultRights() throws ReportSDKException
    {
        requireRights( true ) ;
    }

    /**
     * With requireCrApi false only bit 1 matters, so rights 1 pass and rights 8 fail with the
     * not-enough-right message.
     */
    void requireRights( boolean requireCrApi ) throws ReportSDKException
    {
        int userRights ;
        userRights = this.remoteAgent.getSecurityContext().getUserRights() ;
        if ( requireCrApi && ( userRights & 8 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( 266247, SDKResourceManager.getString( "Error_CRAPIDisabled", locale ) );
        }
        if ( ( userRights & 1 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( -2147467231, SDKResourceManager.getString( "Error_NotEnoughRight", locale ) );
        }
    }

    void requireModifyRight() throws ReportSDKException
    {
        // Modify needs bit 4, export needs bit 0x10 and refresh needs bit 0x20. Each is tested
        // alone and has its own message key.
        if ( ( this.remoteAgent.getSecurityContext().getUserRights() & 4 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( -2147467231, SDKResourceManager.getString( "Error_NotEnoughRight", locale ) );
        }
    }
    
    void requireExportRight() throws ReportSDKException
    {
        if ( ( this.remoteAgent.getSecurityContext().getUserRights() & 0x10 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( -2147467231, SDKResourceManager.getString( "Error_NotEnoughRight_Export", locale ) );
        }
    }
    
    void requireRefreshRight() throws ReportSDKException
    {
        if ( ( this.remoteAgent.getSecurityContext().getUserRights() & 0x20 ) == 0 )
        {
            ReportSDKException.throwReportSDKException ( -2147467231, SDKResourceManager.getString( "Error_NotEnoughRight_Refresh", locale ) );
        }
    }

    abstract void fireEvent(ChangeType2 changeType, EventObject changeEvent) throws ReportSDKException ;

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the listeners seen
     * afterwards.
     */
    List<EventListener> getListeners()
    {
        return this._listeners ;
    }

    Locale getLocale()
    {
        return this.locale ;
    }

    IRemoteAgent getRemoteAgent()
    {
       return remoteAgent ;
    }

    void removeListener(EventListener listener)
    {
        this._listeners.remove( listener ) ;
    }

    void detachDocument( IReportClientDocument doc )
    {
        //by default do nothing
    }

    /**
    * Sends a request through the remote agent and throws when the result code reports a failure.
    */
    ResultInfo sendRequest( int reqId , int subId ,IXMLSerializable req) throws ReportSDKException
    {
        ResultInfo resultInfo ;
        // Checked before initialize, so a missing agent raises a server exception with the
        // remote-agent-not-set message.
        if ( this.remoteAgent == null )
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", locale));
        }

        // The agent is initialized on every request, not once when it is set.
        this.remoteAgent.initialize() ;

        resultInfo = this.remoteAgent.requestWithPriority( reqId , subId,req , RequestPriority.NORMAL) ;

        if ( ResultCode.FAILED(resultInfo.getResultCode()) )
        {
            ExceptionHelper.throwResultInfoException(resultInfo, this.locale ) ;
        }

        return resultInfo ;
    }

    void setLocale( Locale locale )
    {
        this.locale = locale ;
    }
    
    void setRemoteAgent( IRemoteAgent remoteAgent )
    {
        this.remoteAgent = remoteAgent ;
    }
}
