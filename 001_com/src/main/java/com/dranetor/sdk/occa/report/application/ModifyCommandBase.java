package com.dranetor.sdk.occa.report.application;

class ModifyCommandBase extends ReportSectionHandler
{
  /**
   * Modify commands always act on an existing object, so the forward flag is cleared.
   */
  ModifyCommandBase()
  {
    forward = false;
  }
}
