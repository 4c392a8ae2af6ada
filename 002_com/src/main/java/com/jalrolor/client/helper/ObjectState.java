/*
 * Tracks an object's lifecycle and its in-progress operations in a single int. Values below 0 are
 * lifecycle phases from ObjectStateEnum, 0 means ready, and each value above 0 counts operations
 * begun by enter and not yet closed by leave. starting, started, stopping, stopped and reset move
 * between phases through setState, which leaves the value unchanged while any operation is open.
 * When a call arrives in a phase that does not allow it, onInvalidState raises a
 * ReportSDKException: it uses the error code and message key configured for that phase, looks the
 * message up in the current locale, and raises nothing for a phase whose key is null.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * This class is a helper class for Object State Management for synchronous operation.
 */
public class ObjectState
{
    /**
     * The state starts at undefined (-4). Each enter adds 1 and each leave subtracts 1, so from
     * ready, two nested enters give 2.
     */
    private int m_eObjectState=ObjectStateEnum.undefined.value();

    // error codes
    private int m_ErrorUndefined=0;
    /**
     * Each error code is paired with the message key of the same phase. The pair is used together
     * when that phase is rejected.
     */
    private int m_ErrorStarting=0;
    private int m_ErrorStopping=0;
    private int m_ErrorStopped=0;
    private int m_ErrorStartedAlready = 0;

    /**
     * A null key suppresses the exception for its phase, because onInvalidState and starting throw
     * only when the key is set.
     */
    private String m_StringKeyUndefined=null;
    private String m_StringKeyStarting=null;
    private String m_StringKeyStopping=null;
    private String m_StringKeyStopped=null;
    private String m_StringKeyStartedAlready = null;

    /**
     * This locale is passed to SDKResourceManager each time a message is built, so setLocale
     * affects only exceptions thrown afterwards.
     */
    private Locale m_Locale=null;

    /**
     * Need to set the locale into object state management so that the wrong operation exception can
     * be contructed with correct message string.
     *
     * @param locale
     */
    public void setLocale(Locale locale)
    {
        m_Locale = locale;
    }

    // Constructor

    public ObjectState( Locale locale,
                        int errorUndefined,
                        String stringKeyUndefined,
                        int errorStarting,
                        String stringKeyStarting,
                        int errorStopping,
                        String stringKeyStopping,
                        int errorStopped,
                        String stringKeyStopped,
                        int errorStartedAlready,
                        String stringKeyStartedAlready )
    {
        m_Locale              = locale;

        m_ErrorUndefined      = errorUndefined;
        m_ErrorStarting       = errorStarting;
        m_ErrorStopping       = errorStopping;
        m_ErrorStopped        = errorStopped;
        m_ErrorStartedAlready = errorStartedAlready;

        m_StringKeyUndefined      = stringKeyUndefined;
        m_StringKeyStarting       = stringKeyStarting;
        m_StringKeyStopping       = stringKeyStopping;
        m_StringKeyStopped        = stringKeyStopped;
        m_StringKeyStartedAlready = stringKeyStartedAlready;
    }

    // ------------------------------------------------------------------
    //                      OBJECT STATE HANDLING
    // ------------------------------------------------------------------

    // Operations

    public void enter() throws ReportSDKException
    {
        // The check passes for ready (0) and for processing (above 0), so calls may nest. In the
        // undefined, starting, stopping and stopped phases, the configured exception is raised
        // before the counter moves.
        if( !isReadyToProcess( m_eObjectState ) )
        {
            onInvalidState( m_eObjectState );
        }
        m_eObjectState++;
    }

    // Get
    public int getObjectState() { return m_eObjectState; }

    // Some HelperFunctions
    public static boolean isProcessing(int objectState )     { return (objectState > ObjectStateEnum._ready); }
    public static boolean isReadyToProcess(int objectState ) { return (objectState >= ObjectStateEnum._ready ); }

    //
    // Some invocation specific helper functions
    //

    public void leave() throws ReportSDKException
    {
        // Each leave must match an earlier enter. For example, 2 goes to 1, and 1 goes back to
        // ready (0).
        m_eObjectState--;
    }

    /**
     * Only the four negative phases have a branch. For ready or processing values, and for a phase
     * whose key is null, the method returns without throwing.
     */
    private void onInvalidState(int objectState) throws ReportSDKException
    {
        if( objectState == ObjectStateEnum._undefined )
        {
            if( m_StringKeyUndefined != null )
            {
                throwReportSDKException( m_ErrorUndefined, m_StringKeyUndefined );
            }
        }
        else if( objectState == ObjectStateEnum._starting )
        {
            if( m_StringKeyStarting != null )
            {
                throwReportSDKException( m_ErrorStarting, m_StringKeyStarting );
            }
        }
        else if( objectState == ObjectStateEnum._stopping )
        {
            if( m_StringKeyStopping != null )
            {
                throwReportSDKException( m_ErrorStopping, m_StringKeyStopping );
            }
        }
        else if( objectState == ObjectStateEnum._stopped )
        {
            if( m_StringKeyStopped != null )
            {
                throwReportSDKException( m_ErrorStopped, m_StringKeyStopped );
            }
        }
    }

    private void throwReportSDKException(int error, String key) throws ReportSDKException
    {
        // The configured error code and the localized message text for the key are handed together
        // to ReportSDKException.throwReportSDKException.
        ReportSDKException.throwReportSDKException( error, SDKResourceManager.getString(key,m_Locale) );
    }

    public void reset()
    {
        // The reset to undefined takes effect only when no operation is open.
        setState( ObjectStateEnum._undefined );
    }

    /**
     * Valid only from undefined; from _ready it reports started-already when that key is set,
     * and any state above _ready is passed to onInvalidState, which does not throw for it.
     */
    public void starting() throws ReportSDKException
    {
        int objectState = getObjectState();

        if ( objectState != ObjectStateEnum._undefined )
        {
            if ( objectState == ObjectStateEnum._ready && m_StringKeyStartedAlready != null )
            {
                throwReportSDKException( m_ErrorStartedAlready, m_StringKeyStartedAlready );
            }
            else
            {
                onInvalidState( objectState );
            }
        }
        // setState ignores the change while processing. For example, starting() at state 2 reaches
        // onInvalidState(2), which does not throw, and the state remains 2.
        setState( ObjectStateEnum._starting );
    }

    public void started()
    {
        // Marks the object ready (0), after which enter calls are accepted. Like the other
        // transitions, it has no effect while an operation is open.
        setState( ObjectStateEnum._ready );
    }

    public void stopping() throws ReportSDKException
    {
        int objectState = getObjectState();

        // Both ready and processing pass this check. From processing, the following setState is
        // skipped, so the state stays at the open count (for example 1) instead of becoming
        // stopping.
        if ( !isReadyToProcess( objectState ) )
        {
            onInvalidState( objectState );
        }
        setState( ObjectStateEnum._stopping );
    }

    public void stopped()
    {
        // Stopped (-1) is below ready, so afterwards enter and stopping call onInvalidState.
        setState( ObjectStateEnum._stopped );
    }

    // The state is left unchanged while an operation is in progress.
    private void setState(int objectState)
    {
        // The test applies to the current value, not the new one. This means only leave calls can
        // bring the state back from processing down to ready.
        if ( !isProcessing( m_eObjectState ) )
        {
            m_eObjectState = objectState;
        }
    }

}
