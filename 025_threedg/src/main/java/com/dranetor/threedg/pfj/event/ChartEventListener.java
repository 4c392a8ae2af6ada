/*
 * Callback interface through which ChartEventDispatcher delivers each ChartEvent.
 */
package com.dranetor.threedg.pfj.event;

import java.util.EventListener;

public abstract interface ChartEventListener
  extends EventListener
{
  public abstract void onChartEvent(ChartEvent event);
}
