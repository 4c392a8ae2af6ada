/*
 * Event listener notified through onChange with a plain EventObject.
 */
package com.dranetor.sdk.occa.report.lib;

import java.util.EventListener;
import java.util.EventObject;

public interface IListEventListener extends EventListener {
   void onChange(EventObject event);
}
