package com.dranetor.sdk.occa.report.application;

/**
 * Alert request handler with add mode turned off.
 */
class UnregisteredAlertHandler extends AlertRequestHandler
{
  //----------------------------------
  // Constructors and initializers
  //----------------------------------

  /**
   * Initialize the handler.
   */
  UnregisteredAlertHandler()
  {
    status = 17;
    // Uses the same alert requests as AlertRequestHandler, with adding false.
    adding = false;
  }
}
// class UnregisteredAlertHandler
