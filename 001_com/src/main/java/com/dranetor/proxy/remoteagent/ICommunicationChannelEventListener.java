package com.dranetor.proxy.remoteagent;

import java.util.EventListener;

/**
 * Receives events raised by a communication channel.
 */
public interface ICommunicationChannelEventListener extends EventListener
{
    /**
     * @param evt defines the event
     */
    void onChannelEvent(CommunicationChannelEvent evt);
}
