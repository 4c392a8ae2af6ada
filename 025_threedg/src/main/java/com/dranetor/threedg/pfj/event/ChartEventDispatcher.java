/*
 * Keeps a list of ChartEventListener objects and delivers one new ChartEvent per fireEvent call to
 * each of them, in the order they were added.
 */
package com.dranetor.threedg.pfj.event;

import java.util.Vector;

public final class ChartEventDispatcher
{
  public ChartEventDispatcher() {}
  
  protected Vector listeners = new Vector();
  
  public synchronized void addListener(ChartEventListener l)
  {
    this.listeners.addElement(l);
  }
  
  public synchronized void removeListener(ChartEventListener l)
  {
    this.listeners.removeElement(l);
  }
  
  public synchronized void fireEvent(Object source, int id, Object data)
  {
    Vector listenerList = new Vector();
    ChartEvent evt = new ChartEvent(source, id, data);
    // The loop runs over a copy, so a listener that adds or removes listeners during delivery does
    // not disturb this pass.
    listenerList = (Vector)this.listeners.clone();
    for (int i = 0; i < listenerList.size(); i++)
    {
      ChartEventListener ce = (ChartEventListener)listenerList.elementAt(i);
      ce.onChartEvent(evt);
    }
  }
}
