/*
 * Callback that RecordConsumer.updateObservers invokes, plus a name for the observer.
 */
package com.torvevia.priterio.viewer.core;

public interface RecordObserver
{
  public void recordUpdate(RecordConsumer consumer);
  public String getObserverName();
}
