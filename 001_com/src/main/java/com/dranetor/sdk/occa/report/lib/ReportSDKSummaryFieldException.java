package com.dranetor.sdk.occa.report.lib;

/**
 * Exception raised for summary field errors.
 */
public class ReportSDKSummaryFieldException extends ReportSDKException
{
  /**
   * Constructs an ReportSDKSummaryFieldException with the specified detail message.
   * @param error
   * @param message
   */
  public ReportSDKSummaryFieldException(int error, String message)
  {
    // The error code is kept by ReportSDKException.
    super(error, message);
  }


  /**
   * Constructs an ReportSDKSummaryFieldException with the specified detail message.
   * @param root
   * @param error
   * @param message
   */
  public ReportSDKSummaryFieldException(int error, String message, Throwable root)
  {
    super (error, message, root);
  }


  /**
   * Always throws; it never returns normally.
   */
  public static void throwReportSDKSummaryFieldException(int err, String message)
                                                     throws ReportSDKSummaryFieldException
  {
    throw new ReportSDKSummaryFieldException(err, message);
  }


  /**
   * Same as the two-argument form, but keeps root as the cause.
   */
  public static void throwReportSDKSummaryFieldException(int err, String message, Throwable root)
                                                     throws ReportSDKSummaryFieldException
  {
    throw new ReportSDKSummaryFieldException(err, message, root);
  }

}
