/*
 * Declares six callbacks, one for each agent state change (start, stop, pause, resume, update,
 * complete), and each receives a RemoteAgentEvent. Extending EventListener makes it a standard
 * listener type.
 */
package com.jalrolor.proxy.remoteagent;

import java.util.EventListener;

public abstract interface IRemoteAgentEventListener
  extends EventListener
{
  public abstract void onStart(RemoteAgentEvent event);
  
  public abstract void onStop(RemoteAgentEvent event);
  
  public abstract void onPause(RemoteAgentEvent event);
  
  public abstract void onResume(RemoteAgentEvent event);
  
  public abstract void onUpdate(RemoteAgentEvent event);
  
  public abstract void onComplete(RemoteAgentEvent event);
}
