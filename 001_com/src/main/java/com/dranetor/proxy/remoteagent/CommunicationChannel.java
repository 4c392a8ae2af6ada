package com.dranetor.proxy.remoteagent;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.commands.CommandObject;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * This class wraps the Agent object and represents the communication channel<br>
 * between the client and the server.
 */
public class CommunicationChannel {

    /** the agent accomplishing the communication. */
    private Agent agent = null;

    /** whether or not requests and results are recorded. */
    private boolean recording = false;

    /** the writer which should be used to record requests. */
    private ITextWriter recordingWriter = null;

    /** list of listeners. */
    private Vector listeners = new Vector();

    /** constructor for CommunicationChannel. */
    public CommunicationChannel(Agent a){
        // The agent may be null, either as passed here or after close(). getLocale then falls back
        // to the default Locale, and execute returns null through its NullPointerException
        // handler.
        agent = a;
    }

    /** add a listener to the channel. */
    public void addListener(ICommunicationChannelEventListener listener){
        listeners.add(listener);
    }

    /** fire an event to all listeners. */
    protected void fireEvent(CommunicationChannelEvent event){
        // Listeners are called in registration order on the calling thread. The count is taken
        // once, before the loop.
        int n = listeners.size();
        for (int i=0; i<n; i++){
            ICommunicationChannelEventListener listener =
                (ICommunicationChannelEventListener)listeners.elementAt(i);
            listener.onChannelEvent(event);
        }
    }

    /**
     * releases the agent and the recording writer of this channel.
     */
    public void close(){
        // drop the agent reference
        agent = null;
        // release the writer
        recordingWriter = null;
    }

    /** returns current state of recording (i.e., on or off) .*/
    public boolean isRecording(){
        return recording;
    }

    /** returns the Locale of the agent, or the default Locale if there is no agent. */
    public Locale getLocale(){
        if (agent != null){
            return agent.getLocale();
        }
        else {
            return Locale.getDefault();
        }
    }

    /** returns the writer used by this channel.. */
    public ITextWriter getRecordingWriter(){
        return recordingWriter;
    }

    /**
     * Runs the playback between RecordingUtil.acquire and RecordingUtil.release. A null input file
     * name throws before acquire is reached, so nothing has to be released.
     */
    public void playback(
        String inFileName,
        String outFileName,
        ISecurityContext secCtx) throws ReportSDKException {
        if (inFileName == null){
            throw new NullPointerException();
        }

        RecordingUtil.acquire();
        try {
            RecordingUtil.playback(this,
                inFileName,
                outFileName,
                secCtx);
        }
        finally {
            RecordingUtil.release();
        }
    }

    /** remove a listener from the channel.. */
    public void removeListener(ICommunicationChannelEventListener listener){
        listeners.remove(listener);
    }

    /**
     * execute a TPC request
     *   returns a ResultInfo object with result (if it's ok); otherwise
     *   returns null
     */
    public ResultInfo execute(
        ISecurityContext secCtx,
        String requestID,
        int command,
        int cookie,
        IXMLSerializable inputObj,
        RequestPriority priority) throws ReportSDKException {
        // Only levels above 10 are rejected. A null priority throws NullPointerException here,
        // outside the try, so it is not turned into a null return.
        if (priority.getLevel() > 10){
            throw new IndexOutOfBoundsException();
        }
        else {
            ResultInfo result = null;
            try{
                // write request if recording
                if (recording && recordingWriter != null){
                    // The request is written before the agent runs, so it stays in the recording
                    // even when execution then fails.
                    RequestEntry req = new RequestEntry(
                        secCtx,
                        requestID,
                        command,
                        cookie,
                        inputObj,
                        priority);
                    RecordingUtil.writeRequest(recordingWriter, req);
                }

                // execute the request on the agent
                CommandObject o = new CommandObject(command, inputObj);
                agent.execute(o);
                result = (ResultInfo)o.getOutput();
                
                // generate default result copy
                if (result == null){
                    result = new ResultInfo();
                    // This is the code that loadResultCodeMsg maps to the Error_NullResultInfo
                    // key, so the message matches the code.
                    result.setResultCode(-2147217405);
                    result.setErrorMsg(ExceptionHelper.loadResultCodeMsg(
                        -2147217405, getLocale()));
                    result.setResultObj(null);
                }

                // write result if recording; command 3 is always recorded in full
                if (recording && recordingWriter != null){
                    // A successful result is recorded in full only when the option is set;
                    // failures and command 3 always are. The default result above is built first,
                    // so a missing agent output is recorded as that failure.
                    boolean writeFull = (ClientSDKOptions.m_RequestRecordingOptions != null
                        && ClientSDKOptions
                        .m_RequestRecordingOptions.m_RecordSucceededResultDetails)
                        || result.getResultCode() != 0
                        || command == 3;
                    RecordingUtil.writeResult(
                        recordingWriter,
                        result,
                        writeFull);
                }

                // fill in a missing error message in ResultInfo
                int resultCode = result.getResultCode();
                if (ResultCode.FAILED(resultCode)){
                    String errorMsg = result.getErrorMsg(true);
                    if (errorMsg.length() == 0){
                        errorMsg = ExceptionHelper.loadResultCodeMsg(resultCode, getLocale());
                        result.setErrorMsg(errorMsg);
                    }
                }

                // fire applicable event to the listeners
                fireEvent(new CommunicationChannelEvent(this, result));

                return result;
            }
            catch (IOException ex){
                return null;
            }
            catch (NullPointerException ex){
                return null;
            }
        }
    }

    /** change the recording state of this channel. */
    public void setRecording(boolean rec){
        // Only a real change of state acquires or releases. Each acquire made when recording is
        // turned on is matched by exactly one release when it is turned off.
        if ((recording && rec) || (!recording && !rec)){
            ;
        }
        else {
            recording = rec;

            if (recording){
                RecordingUtil.acquire();
            }
            else {
                RecordingUtil.release();
            }
        }
    }

    /** change the recording writer used by this channel. */
    public void setRecordingWriter(ITextWriter writer){
        recordingWriter = writer;
    }

    /** returns an internal object of the agent. */
    public Object getInternal(Class type) {
        return agent.getInternal(type);
    }

    public Object getInternal(String name, Class type) {
        return agent.getInternal(name, type);
    }
}
