package com.dranetor.proxy.remoteagent;

import java.util.EventObject;

/**
 * class wrapping the event for a communication channel
 */
public class CommunicationChannelEvent extends EventObject {
    /**
     * execute always passes a non-null result, but the constructor itself accepts null.
     */
    private ResultInfo resultInfo = null;

    public CommunicationChannelEvent(CommunicationChannel source, ResultInfo resultInfo){
        super(source);
        this.resultInfo = resultInfo;
    }

    // get source of the event (it will be a CommunicationChannel by definition)
    public CommunicationChannel getChannel(){
        // The constructor only takes a CommunicationChannel as source, so this cast always
        // succeeds.
        return (CommunicationChannel)getSource();
    }

    // returns the result of the event
    public ResultInfo getResultInfo(){
        return resultInfo;
    }
}
