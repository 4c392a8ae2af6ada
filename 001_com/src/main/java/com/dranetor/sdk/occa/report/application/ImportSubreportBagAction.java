package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Removal of a subreport object: the subreport import action run backwards. "Do" sends the
 * delete request and drops the subreport locally; undo imports it again from the bag (which
 * carries the subreport's bytes or document reference). As with every report action, setting a
 * null bag keeps the previous one.
 */
class ImportSubreportBagAction extends ImportSubreportAction
{
  @Override
  public void redo() throws ReportSDKException
  {
    super.undo();
  }

  @Override
  public void undo() throws ReportSDKException
  {
    super.redo();
  }
}
