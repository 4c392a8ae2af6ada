package com.dranetor.sdk.occa.report.lib;

/**
 * Exception raised for sort errors.
 */
public class ReportSDKSortException extends ReportSDKException
{
  /**
   * Constructs an ReportSDKSortException with the specified detail message.
   * @param error
   * @param message
   */
  public ReportSDKSortException(int error, String message)
  {
    // The error code is kept by ReportSDKException.
    super(error, message);
  }


  /**
   * Constructs an ReportSDKSortException with the specified detail message.
   * @param root
   * @param error
   * @param message
   */
  public ReportSDKSortException(int error, String message, Throwable root)
  {
    super (error, message, root);
  }


  /**
   * Always throws; it never returns normally.
   */
  public static void throwReportSDKSortException(int err, String message)
                                                     throws ReportSDKSortException
  {
    throw new ReportSDKSortException(err, message);
  }


  /**
   * Same as the two-argument form, but keeps root as the cause.
   */
  public static void throwReportSDKSortException(int err, String message, Throwable root)
                                                     throws ReportSDKSortException
  {
    throw new ReportSDKSortException(err, message, root);
  }

}
