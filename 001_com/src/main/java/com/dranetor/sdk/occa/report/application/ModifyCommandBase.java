package com.dranetor.sdk.occa.report.application;

class ModifyCommandBase extends ReportSectionAccessor
{
  /**
   * Modify commands always act on an existing object, so the adding flag is cleared.
   */
  ModifyCommandBase()
  {
    adding = false;
  }
}
