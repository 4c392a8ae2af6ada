/*
 * Sends requests to a remote agent through a pluggable ICommunicationAdapter, can record each
 * request and its result through RecordingUtil to an ITextWriter, and tells registered listeners
 * about each result it returns. sendRequest is the main path: it checks the priority, records the
 * request, calls the adapter, replaces or completes the result, records it and fires the event.
 * setRecording keeps RecordingUtil.acquire and release paired, and replay holds its own acquire
 * for the length of the call. The adapter must be set before sendRequest is called.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class CommunicationChannel
{

    // class members
    private ICommunicationAdapter adapter             = null;
    private boolean               recording           = false;
    private ITextWriter           recordWriter        = null;

    private Locale                locale              = Locale.getDefault();
    /**
     * Raw Vector of listeners that allows duplicates, so a listener added twice is notified twice
     * and removeListener drops only its first occurrence.
     */
    private Vector                listeners           = new Vector();

    public CommunicationChannel()
    {
    }

    public void addListener(ICommunicationChannelEventListener listener)
    {
        listeners.add(listener);
    }

    protected void fireEvent(CommunicationChannelEvent evt)
    {
        // Listeners run synchronously on the caller's thread in the order they were added; an
        // exception from one stops the later ones from being notified.
        for (int i = 0; i < listeners.size(); i++)
        {
            ICommunicationChannelEventListener listener = (ICommunicationChannelEventListener)listeners.elementAt(i);
            listener.onCommunicationEvent(evt);
        }
    }

    /**
     * Listeners and the recording flag are left as they are; a later sendRequest calls request on
     * the null adapter, and the resulting NullPointerException makes it return null.
     */
    public void release()
    {
        adapter = null;
        locale = null;
        recordWriter = null;
    }

    public ICommunicationAdapter getAdapter()
    {
        return adapter;
    }

    public boolean isRecording()
    {
        return recording;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public ITextWriter getRecordWriter()
    {
        return recordWriter;
    }

    public void replay(String input, String output, ISecurityContext securityContext) throws ReportSDKException
    {
        // The check comes before acquire, so a null input never leaves RecordingUtil acquired
        // without the matching release in the finally block.
        if (input == null)
        {
            throw new NullPointerException();
        }

        RecordingUtil.acquire();
        try
        {
            RecordingUtil.replay(this, input, output, securityContext);
        }
        finally
        {
            RecordingUtil.release();
        }
    }

    public void removeListener(ICommunicationChannelEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Sends a request through the adapter and returns its result. A missing result
     * is replaced by a result carrying the null-result error code.
     * @throws IndexOutOfBoundsException if the priority value is greater than 10
     */
    public ResultInfo sendRequest(ISecurityContext securityContext, String remoteID, int agentType, int requestCode, IXMLSerializable requestArg, RequestPriority priority) throws ReportSDKException
    {
        // The priority check sits outside the try, so a null priority raises NullPointerException
        // to the caller instead of becoming a null return.
        if (priority.getValue() > 10)
        {
            throw new IndexOutOfBoundsException();
        }

        try
        {
            if (recording && recordWriter != null)
            {
                // The request is written before the adapter is called, so each request comes
                // before its result in the recording.
                RequestEntry request = new RequestEntry(securityContext, remoteID, agentType, requestCode, requestArg, priority);
                RecordingUtil.writeRequest(recordWriter, request);
            }
            ResultInfo result = adapter.request(agentType, requestCode, remoteID, securityContext, requestArg);

            // verify result
            if (result == null)
            {
                result = new ResultInfo();
                // loadResultCodeMsg maps this code to the Error_NullResultInfo message, so callers
                // and listeners get a failing result instead of null.
                result.setResultCode(-2147217405);
                result.setErrorMsg(ExceptionHelper.loadResultCodeMsg(-2147217405, locale));
                result.setResultObj(null);
            }

            // Write request result to recording output stream
            if (recording && recordWriter != null)
            {
                // Details are written when the recording options ask for succeeded details, when
                // the result code is non-zero, or when agentType is 3; a zero-code result for
                // another agent type without that option is written without details.
                boolean includeDetail = (ClientSDKOptions.m_RequestRecordingOptions != null && ClientSDKOptions.m_RequestRecordingOptions.m_RecordSucceededResultDetails) || result.getResultCode() != 0 || agentType == 3;
                RecordingUtil.writeResult(recordWriter, result, includeDetail);
            }

            int resultCode = result.getResultCode();
            // A failing result whose getErrorMsg(true) is empty gets the localized text for its
            // code before the event is fired and the result returned.
            if (ResultCode.FAILED(resultCode) && result.getErrorMsg(true).length() == 0)
            {
                String errorMsg = ExceptionHelper.loadResultCodeMsg(resultCode, locale);
                result.setErrorMsg(errorMsg);
            }
            fireEvent(new CommunicationChannelEvent(this, result));
            return result;
        }
        catch (IOException ex1)
        {
            // An IOException, or a NullPointerException such as from an unset adapter or a
            // listener, ends the call with null; in that case no event has been fired unless a
            // listener itself threw.
            return null;
        }
        catch (NullPointerException ex2)
        {
            return null;
        }
    }

    public void setAdapter(ICommunicationAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void setRecording(boolean enabled)
    {
        // This holds only when enabled differs from the current flag, so calling
        // setRecording(true) twice acquires once, and a later setRecording(false) releases once.
        if ((!recording || !enabled) && (recording || enabled))
        {
            recording = enabled;

            if (recording)
            {
                RecordingUtil.acquire();
            }
            else
            {
                RecordingUtil.release();
            }
        }
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void setRecordWriter(ITextWriter writer)
    {
        recordWriter = writer;
    }
}
