/*
 * Tracks an object's lifecycle as a single int. Negative values are the undefined, starting,
 * stopping and stopped phases, zero is ready, and positive values count calls that entered and
 * have not yet left. starting, started, stopping, stopped and reset change the phase only while
 * that count is not positive, and enter checks readiness before incrementing. When a check fails,
 * the phase's message key is looked up for the current locale and raised as a ReportSDKException
 * with the phase's code.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class ObjectState
{
    /**
     * Starts at -4, the undefined code. The literals -4 to -1 in reportStateError correspond to
     * the ObjectStateEnum phases.
     */
    private int state = ObjectStateEnum.undefined.value();
    private int undefinedErrorCode = 0;
    private int startingErrorCode = 0;
    private int stoppingErrorCode = 0;
    private int stoppedErrorCode = 0;
    private int readyErrorCode = 0;
    private String undefinedErrorMessage = null;
    private String startingErrorMessage = null;
    private String stoppingErrorMessage = null;
    private String stoppedErrorMessage = null;
    private String readyErrorMessage = null;
    private Locale locale = null;
    
    /**
     * Each phase gets an error code and a message key. A null key turns off the error for that
     * phase, because every throw is guarded by a non-null check on the message.
     */
    public ObjectState(final Locale locale, final int undefinedErrorCode, final String undefinedErrorMessage, final int startingErrorCode, final String startingErrorMessage, final int stoppingErrorCode, final String stoppingErrorMessage, final int stoppedErrorCode, final String stoppedErrorMessage, final int readyErrorCode, final String readyErrorMessage) {
        this.locale = locale;
        this.undefinedErrorCode = undefinedErrorCode;
        this.startingErrorCode = startingErrorCode;
        this.stoppingErrorCode = stoppingErrorCode;
        this.stoppedErrorCode = stoppedErrorCode;
        this.readyErrorCode = readyErrorCode;
        this.undefinedErrorMessage = undefinedErrorMessage;
        this.startingErrorMessage = startingErrorMessage;
        this.stoppingErrorMessage = stoppingErrorMessage;
        this.stoppedErrorMessage = stoppedErrorMessage;
        this.readyErrorMessage = readyErrorMessage;
    }
    
    /**
     * Raises the current phase's error when the state is negative, then increments the count, so
     * enter and leave are meant to be paired. For example, two nested enters take 0 to 1 to 2, and
     * two leaves bring it back to 0. When the phase's key is null, no error is raised and the
     * increment still happens.
     */
    public void enter() throws ReportSDKException {
        if (!isReadyToProcess(this.state)) {
            this.reportStateError(this.state);
        }
        ++this.state;
    }
    
    public int getObjectState() {
        return this.state;
    }
    
    public static boolean isProcessing(final int state) {
        return state > 0;
    }
    
    public static boolean isReadyToProcess(final int state) {
        return state >= 0;
    }
    
    public void leave() throws ReportSDKException {
        --this.state;
    }
    
    /**
     * Selects the message for states -4 to -1. For zero or any positive state, nothing is raised.
     */
    private void reportStateError(final int state) throws ReportSDKException {
        if (state == -4) {
            if (this.undefinedErrorMessage != null) {
                this.throwLocalizedError(this.undefinedErrorCode, this.undefinedErrorMessage);
            }
        }
        else if (state == -3) {
            if (this.startingErrorMessage != null) {
                this.throwLocalizedError(this.startingErrorCode, this.startingErrorMessage);
            }
        }
        else if (state == -2) {
            if (this.stoppingErrorMessage != null) {
                this.throwLocalizedError(this.stoppingErrorCode, this.stoppingErrorMessage);
            }
        }
        else if (state == -1 && this.stoppedErrorMessage != null) {
            this.throwLocalizedError(this.stoppedErrorCode, this.stoppedErrorMessage);
        }
    }
    
    public void reset() {
        this.setStateIfIdle(-4);
    }
    
    public void setLocale(final Locale locale) {
        this.locale = locale;
    }
    
    /**
     * Ignores the change while any enter is outstanding (state above zero), so a phase change
     * requested during processing is dropped rather than deferred.
     */
    private void setStateIfIdle(final int newState) {
        if (!isProcessing(this.state)) {
            this.state = newState;
        }
    }
    
    public void started() {
        this.setStateIfIdle(0);
    }
    
    /**
     * From undefined, the move to starting is silent. From ready, it raises the ready error if one
     * is configured. From the other negative phases, it raises that phase's error. Whenever no
     * exception is thrown, the state becomes -3, unless processing is under way.
     */
    public void starting() throws ReportSDKException {
        final int objectState = this.getObjectState();
        if (objectState != -4) {
            if (objectState == 0 && this.readyErrorMessage != null) {
                this.throwLocalizedError(this.readyErrorCode, this.readyErrorMessage);
            }
            else {
                this.reportStateError(objectState);
            }
        }
        this.setStateIfIdle(-3);
    }
    
    public void stopped() {
        this.setStateIfIdle(-1);
    }
    
    /**
     * Allowed from ready or while processing with no error. From a negative phase, that phase's
     * error is raised if configured; otherwise the state moves to -2 when idle.
     */
    public void stopping() throws ReportSDKException {
        final int objectState = this.getObjectState();
        if (!isReadyToProcess(objectState)) {
            this.reportStateError(objectState);
        }
        this.setStateIfIdle(-2);
    }
    
    /**
     * The key is resolved through SDKResourceManager using the stored locale, which setLocale can
     * replace between calls.
     */
    private void throwLocalizedError(final int errorCode, final String key) throws ReportSDKException {
        ReportSDKException.throwReportSDKException(errorCode, SDKResourceManager.getString(key, this.locale));
    }
}
