/*
 * Receives agent events as RemoteAgentEvent objects, with one callback each for connect,
 * disconnect, request start and completion, error and reset.
 */
package com.dranetor.proxy.remoteagent;

import java.util.EventListener;

public interface IRemoteAgentEventListener extends EventListener
{
    void onConnected(RemoteAgentEvent evt);

    void onDisconnected(RemoteAgentEvent evt);

    void onRequestStarted(RemoteAgentEvent evt);

    void onRequestCompleted(RemoteAgentEvent evt);

    void onError(RemoteAgentEvent evt);

    void onReset(RemoteAgentEvent evt);
}
