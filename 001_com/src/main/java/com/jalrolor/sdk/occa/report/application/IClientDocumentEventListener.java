package com.jalrolor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Report lifecycle and property callbacks. preSaving and preClosing return a boolean to the
 * caller, while the notification methods return nothing.
 */
public interface IClientDocumentEventListener extends EventListener
{
  /**
   * Notifies Listeners that a report is closing. 
   * @see ClientDocumentEvent
   */  
  
  void onClosing(ClientDocumentEvent evt);

  /**
   * Notifies Listeners that a report is closed.
   * @see ClientDocumentEvent
   */
  void onClosed(ClientDocumentEvent evt);

  /**
   * Notifies Listeners that a property is going to be changed.
   * @see ClientDocumentEvent
   */
  void onPropertyChanging(ClientDocumentEvent evt);

  /**
   * Notifies Listeners that a property was changed.
   * @see ClientDocumentEvent
   */
  void onPropertyChanged(ClientDocumentEvent evt);

  /**
   * Notifies Listeners that a report is going to be saved.
   * @see ClientDocumentEvent
   */
  void onSaving(ClientDocumentEvent evt);
  /**
   * Notifies Listeners that a report was saved.
   * @see ClientDocumentEvent
   */
  void onSaved(ClientDocumentEvent evt);
  /**
   * Called before a report is saved.
   * @see ClientDocumentEvent
   */
  boolean preSaving(ClientDocumentEvent evt);

  /**
   * Called before a report is closed.
   * @see ClientDocumentEvent
   */
  boolean preClosing(ClientDocumentEvent evt);
}
