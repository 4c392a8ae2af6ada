/*
 * Unchecked exception that pairs the usual resource-based message with a separate int SDK error
 * code, set by every constructor, and converts itself to a ReportSDKException for a given locale.
 * JRCReportLoader throws it, with a cause and message arguments, when a report cannot be found or
 * loaded.
 */
package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Runtime exception that carries an SDK error code.
 */
public final class JRCAdapterSDKException extends CrystalRuntimeException
{
  //==========================================================================
  // Public ctor and methods
  //==========================================================================

  public JRCAdapterSDKException(
    String errorCode,
    String earlyEnglishMessage,
    CrystalResourcesFactory factory,
    String resourceId,
    int sdkErrorCode)
  {
    super(errorCode, earlyEnglishMessage, factory, resourceId);
    // This errorCode is the SDK code, distinct from the string errorCode handed to the superclass;
    // zero means no SDK code.
    this.errorCode = sdkErrorCode;
  }

  public JRCAdapterSDKException(
    String errorCode,
    String earlyEnglishMessage,
    CrystalResourcesFactory factory,
    String resourceId,
    Object props,
    int sdkErrorCode)
  {
    super(errorCode, earlyEnglishMessage, factory, resourceId, props);
    this.errorCode = sdkErrorCode;
  }

  public JRCAdapterSDKException(
    String errorCode,
    String earlyEnglishMessage,
    CrystalResourcesFactory factory,
    String resourceId,
    Object props,
    Throwable cause,
    int sdkErrorCode)
  {
    super(errorCode, earlyEnglishMessage, factory, resourceId, props, cause);
    this.errorCode = sdkErrorCode;
  }

  /**
   * Wraps another CrystalException as the cause, with no message arguments.
   */
  public JRCAdapterSDKException(
    String errorCode,
    String earlyEnglishMessage,
    CrystalException cause,
    int sdkErrorCode)
  {
    super(errorCode, earlyEnglishMessage, cause);
    this.errorCode = sdkErrorCode;
  }

  public ReportSDKException toReportSDKException(java.util.Locale locale)
  {
    // Zero falls back to 0x80004005; any other value, such as -2147215356 from the report loader,
    // is passed through, and this exception becomes the cause.
    if (errorCode == 0)
    {
      return
        new ReportSDKException(
          0x80004005,
          this.getLocalizedMessage(locale),
          this);
    }
    else
    {
      return
        new ReportSDKException(
          errorCode,
          this.getLocalizedMessage(locale),
          this);
    }
  }

  private final int errorCode;
}
