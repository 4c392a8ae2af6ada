package com.jalrolor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Callbacks for adding, changing and removing document property elements. Each one receives an
 * AdvancedClientDocumentEvent.
 */
public interface IAdvancedClientDocumentEventListener extends EventListener  {
   /**
    * Called when a document property element has been added to the report.
    * @see AdvancedClientDocumentEvent
    */
   void onAdded(AdvancedClientDocumentEvent e);
   /**
    * Called when a document property element has been changed in the report.
    * @see AdvancedClientDocumentEvent
    */
   void onChanged (AdvancedClientDocumentEvent e);
   /**
    * Called when a document property element has been removed from the report.
    * @see AdvancedClientDocumentEvent
    */
   void onRemoved(AdvancedClientDocumentEvent e);   
}
