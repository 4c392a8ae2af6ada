package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * Event fired by the PrintOutputController; it carries a data object
 * along with the controller as its source.
 */

class PrintOutputEvent extends EventObject {

  private Object data = null;

  /**
   * @param controller the controller firing the event
   * @param dataIn the data carried by the event
   */
  public PrintOutputEvent(PrintOutputController controller, Object dataIn) {
    // EventObject rejects a null source, so a controller must always be given.
    super(controller);
    data = dataIn;
  }

  /**
   * Returns the data carried by this event.
   */
  public Object getData() {
    return data;
  }
}
