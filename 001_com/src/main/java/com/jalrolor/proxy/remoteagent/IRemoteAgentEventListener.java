package com.jalrolor.proxy.remoteagent;

import java.util.EventListener;

public abstract interface IRemoteAgentEventListener
  extends EventListener
{
  /**
   * Lifecycle notifications for an agent; each receives the event describing the agent's state
   * change.
   */
  public abstract void onStart(RemoteAgentEvent paramRemoteAgentEvent);
  
  public abstract void onStop(RemoteAgentEvent paramRemoteAgentEvent);
  
  public abstract void onPause(RemoteAgentEvent paramRemoteAgentEvent);
  
  public abstract void onResume(RemoteAgentEvent paramRemoteAgentEvent);
  
  public abstract void onUpdate(RemoteAgentEvent paramRemoteAgentEvent);
  
  public abstract void onComplete(RemoteAgentEvent paramRemoteAgentEvent);
}
