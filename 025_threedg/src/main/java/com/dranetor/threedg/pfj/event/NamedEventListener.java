/*
 * Callback interface that NamedEventDispatcher calls with each NamedChartEvent it fires.
 */
package com.dranetor.threedg.pfj.event;

import java.util.EventListener;

public abstract interface NamedEventListener
  extends EventListener
{
  public abstract void onNamedEvent(NamedChartEvent event);
}
