/*
 * Consumes the records that arrive from a report server channel. Decoded TSLV records become
 * EM_Object subclasses, which initialise themselves against this consumer. Server errors lead to a
 * warning, a suspended request or an ended request, and a null record marks the end of input.
 * Logon, prompt, cookie and public key records are forwarded only when the channel is a
 * ServerReportChannel. Error code 54 suspends the request; when input ends, the channel prompts
 * the user, and if that succeeds this consumer is re-queued as a job.
 */
package com.torvevia.priterio.viewer.core;

/**
 * This class is a subclass of RecordConsumer and handles the records
 * and errors received from report servers.
 */

class RequestResultConsumer extends RecordConsumer
{

    /**
     * The name s goes to the superclass. The channel may be null, in which case the version
     * getters return 0 and the setters do nothing.
     */
    RequestResultConsumer(String s, ReportClient reportclient,
            JobObserver jobobserver, ReportChannel reportchannel)
    {
        super(s, reportclient, jobobserver);
        channel = reportchannel;
    }

    /**
     * Creates a consumer that ends its request when no more records arrive.
     */
    RequestResultConsumer(ReportClient reportclient,
            JobObserver jobobserver, ReportChannel reportchannel)
    {
        // Uses the fixed name "ServerMessage". Clearing waitForReply makes a null record end the
        // request instead of returning false to keep waiting.
        this("ServerMessage", reportclient, jobobserver, reportchannel);
        waitForReply = false;
    }

    ReportChannel getChannel()
    {
        return channel;
    }

    int getPEVersion()
    {
        return channel == null ? 0 : channel.getPEVersionN();
    }

    void setPEVersion(int i)
    {
        if (channel != null)
            channel.updatePEVersionN(i);
    }

    int getServerVersion()
    {
        // Only a ServerReportChannel knows a server version; any other channel, or null, gives 0.
        return (channel instanceof ServerReportChannel) ? ((ServerReportChannel) channel).getServerVersionN() : 0;
    }

    void setServerVersion(int i)
    {
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).setServerVersionN(i);
    }

    int getPageN()
    {
        return pageN;
    }

    void setPageN(int i)
    {
        pageN = i;
    }

    int[] getPageNumbers()
    {
        return pageNumbers;
    }

    void setPageNumbers(int ai[])
    {
        pageNumbers = ai;
    }

    String getTitle()
    {
        return title;
    }

    void setTitle(String s)
    {
        title = s;
    }

    int getPageNumber()
    {
        return pageNumber;
    }

    void setPageNumber(int i)
    {
        pageNumber = i;
    }

    EMCMSLogonInfo getCMSLogonInfo()
    {
        return cmsLogonInfo;
    }

    void setCMSLogonInfo(EMCMSLogonInfo emcmslogoninfo)
    {
        cmsLogonInfo = emcmslogoninfo;
        // The record is always kept locally but reaches the channel only for a
        // ServerReportChannel.
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).addCMSLogonInfo(emcmslogoninfo);
    }

    void forwardLogonInfo(EMLogonInfo emlogoninfo)
    {
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).addLogonInfo(emlogoninfo);
    }

    EMPromptInfo getPromptInfo()
    {
        return promptInfo;
    }

    void setPromptInfo(EMPromptInfo emrecord)
    {
        promptInfo = emrecord;
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).addPromptInfo(emrecord);
    }

    void forwardCookieInfo(EMCookieInfo emrecord)
    {
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).addCookieInfo(emrecord);
    }

    void forwardPublicKey(EMPublicKey empublickey)
    {
        if (channel instanceof ServerReportChannel)
            ((ServerReportChannel) channel).setPublicKey(empublickey);
    }

    /**
     * Process error messages received from the server.
     */
    void handleServerError(EMServerError emservererror)
    {
        // Code 0 means no error: the stored error is cleared and no message is shown.
        int i = emservererror.getErrorCode();
        if (i == 0)
        {
            serverError = null;
            return;
        }
        serverError = emservererror;
        // 52 only warns. 54 suspends the request so processRecord can prompt once input ends. 55
        // ends the request but shows a warning, not an error. 545 cancels pending work silently.
        // Any other code ends the request and shows an error.
        switch (i)
        {
            case 52:
            {
                client.showWarningMessage(serverError.getErrorMessage());
                break;
            }

            case 54:
            {
                if (getRequest() != null)
                    getRequest().suspend();
                client.showWarningMessage(serverError.getErrorMessage());
                break;
            }

            case 55:
            {
                if (getRequest() != null)
                    getRequest().end(serverError.getErrorMessage());
                client.showWarningMessage(serverError.getErrorMessage());
                break;
            }

            case 545: 
            {
                cancelPending();
                break;
            }

            default:
            {
                if (getRequest() != null)
                    getRequest().end(serverError.getErrorMessage());
                client.showErrorMessage(serverError.getErrorMessage());
                break;
            }
        }
    }

    public int getErrorCode()
    {
        // Reports 0 and an empty string when no error is stored, matching the rule that code 0
        // means no error.
        return serverError == null ? 0 : serverError.getErrorCode();
    }

    public String getErrorMessage()
    {
        return serverError == null ? "" : serverError.getErrorMessage();
    }

    boolean processRecord(CoreRecord corerecord)
    {
        // A true result from the superclass is passed on without further handling here.
        if (super.processRecord(corerecord))
            return true;
        // A null record ends the input. It is checked in order: superclass error, then stored
        // server error, then waitForReply.
        if (corerecord == null)
        {
            if (hasError())
                return true;
            if (serverError != null)
            {
                // For 54 the error is cleared first. A successful prompt re-adds this consumer to
                // the observer and returns false. A failed prompt, or a channel that is not a
                // server channel, cancels pending work instead. Any other stored error returns
                // true.
                if (serverError.getErrorCode() == 54)
                {
                    clearError();
                    if (channel instanceof ServerReportChannel)
                        if (((ServerReportChannel) channel).promptUser(this))
                        {
                            jobObserver.addJob(this);
                            return false;
                        }
                    cancelPending();
                }
                return true;
            }
            if (waitForReply)
                return false;
            if (getRequest() != null)
                getRequest().end();
            return true;
        }
        if (corerecord instanceof TSLVRecord)
        {
            TSLVRecord tslvrecord = (TSLVRecord)corerecord;
            // Returns false for an unknown tag, such as one with no class name, so the record is
            // not handled here.
            String s = EM_Object.getClassName(tslvrecord.tag);
            if (s == null)
                return false;
            EM_Object em_object = EM_Object.newEMSubclass(tslvrecord.tag);
            // A failed init is only logged; the record still counts as handled.
            if (em_object == null || !em_object.init(tslvrecord, this))
                System.err.println("Couldn't initialize an '" + s + "' object.");
            return true;
        }
        if (corerecord instanceof EM_Object)
        {
            if (!((EM_Object) (corerecord)).init(this))
                System.err.println("Couldn't initialize an 'EM_Object'.");
            return true;
        } 
        else
        {
            return false;
        }
    }

    void clearError()
    {
        serverError = null;
        // finished is reset together with the error; processRecord calls this before re-adding the
        // consumer as a job.
        finished = false;
        client.clearMessage();
    }

    String threadLabel()
    {
        return "ServerMessage #" + id;
    }

    protected ReportChannel channel;

    private int pageNumbers[];

    private int pageN;

    private String title;

    private int pageNumber;

    private EMServerError serverError;

    private EMPromptInfo promptInfo;

    private EMCMSLogonInfo cmsLogonInfo;

    /**
     * True by default; only the three-argument constructor clears it.
     */
    private boolean waitForReply = true;
}
