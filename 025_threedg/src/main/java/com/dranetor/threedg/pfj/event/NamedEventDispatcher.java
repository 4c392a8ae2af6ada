/*
 * Registry of NamedEventListener objects. Each fireEvent call builds one NamedChartEvent and hands
 * it to every listener in the order they were added, all while holding the dispatcher's lock.
 */
package com.dranetor.threedg.pfj.event;

import java.util.Vector;

public final class NamedEventDispatcher
{
  public NamedEventDispatcher() {}
  
  private Vector listeners = new Vector();
  
  public synchronized void addListener(NamedEventListener l)
  {
    this.listeners.addElement(l);
  }
  
  public synchronized void removeListener(NamedEventListener l)
  {
    this.listeners.removeElement(l);
  }
  
  public synchronized void fireEvent(Object source, int code, String name, Object data)
  {
    Vector listenerList = new Vector();
    NamedChartEvent evt = new NamedChartEvent(source, code, name, data);
    // Looping over a clone lets a listener unregister itself during delivery without disturbing
    // this pass.
    listenerList = (Vector)this.listeners.clone();
    for (int i = 0; i < listenerList.size(); i++)
    {
      NamedEventListener ne = (NamedEventListener)listenerList.elementAt(i);
      ne.onNamedEvent(evt);
    }
  }
}
