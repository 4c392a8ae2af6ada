/*
 * Checked exception whose toReportSDKException wraps it, with its localized message, in a
 * ReportSDKException carrying its error code, or 0x80004005 when that code is zero.
 */
package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class ConnectionAdapterException extends CrystalException
{
  private int errorCode;

  public ConnectionAdapterException(
    String errorCode,
    String earlyEnglishMessage,
    CrystalResourcesFactory factory,
    String resourceId)
  {
    super(errorCode, earlyEnglishMessage, factory, resourceId);
  }

  public ReportSDKException toReportSDKException(java.util.Locale locale)
  {
    // A zero code means no SDK code was set, so the fixed code 0x80004005 is used; in both
    // branches this exception becomes the cause.
    if (errorCode == 0)
    {
      return
        new ReportSDKException(
          0x80004005,
          getLocalizedMessage(locale),
          this);
    }
    else
    {
      return
        new ReportSDKException(
          errorCode,
          getLocalizedMessage(locale),
          this);
    }
  }

  private static final long serialVersionUID = 0;
}
