package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Variant that does not require a bag; a null bag keeps the previous one.
 */
class ImportSubreportBagAction extends ImportSubreportAction
{
  ImportSubreportBagAction()
  {
    this.requireBag = false;
  }

  @Override
  void setSubreportBag(PropertyBag bag)
    throws ReportSDKException
  {
    if (null != bag)
    {
      this.subreportBag = bag;
    }
  }
}
