/*
 * Carries to listeners the ResultInfo that a CommunicationChannel is about to return from
 * sendRequest; the channel is the event source, which getChannel casts back.
 */
package com.jalrolor.proxy.remoteagent;

import java.util.EventObject;

public class CommunicationChannelEvent extends EventObject{
    
    private ResultInfo resultInfo = null;
     

    public CommunicationChannelEvent(CommunicationChannel source, ResultInfo resultInfo)
    {
        super(source);
        this.resultInfo = resultInfo;
    }
    
    public CommunicationChannel getChannel()
    {
        return (CommunicationChannel)getSource();
    }
    
    public ResultInfo getResultInfo()
    {
        return resultInfo;
    }
}
