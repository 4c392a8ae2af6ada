package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * The event source is the controller; the payload is any object and may be null.
 */
class PrintOutputEvent extends EventObject {  
  private Object payload = null;  
  /**
   * Constructs a prototypical Event.
   * 
   * @param controller The object on which the Event initially occurred.
   *
   * @exception IllegalArgumentException  if controller is null.
   */
  public PrintOutputEvent(PrintOutputController controller, Object payload) {
    // EventObject throws IllegalArgumentException for a null source.
    super(controller);
    this.payload = payload;
  }
  
  public Object getPayload() {
    return payload;
  }
}
