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
    objectType = 17;
    // Uses the same alert requests as AlertRequestHandler, with addMode false.
    addMode = false;
  }
}
// class UnregisteredAlertHandler
