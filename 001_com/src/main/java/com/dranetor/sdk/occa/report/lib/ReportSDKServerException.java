package com.dranetor.sdk.occa.report.lib;

/**
 * Exception raised for server errors.
 */
public class ReportSDKServerException extends ReportSDKException
{
  /**
   * Constructs an ReportSDKServerException with the specified detail message.
   * @param error
   * @param message
   */
  public ReportSDKServerException(int error, String message)
  {
    // The error code is kept by ReportSDKException and read back through errorCode().
    super(error, message);
  }


  /**
   * Constructs an ReportSDKServerException with the specified detail message.
   * @param root
   * @param error
   * @param message
   */
  public ReportSDKServerException(int error, String message, Throwable root)
  {
    super (error, message, root);
  }


  /**
   * Returns the server error matching this exception's error code.
   */
  public ReportSDKServerError getServerError()
  {
    // Unknown codes come back as ReportSDKServerError.failed, never null.
    return ReportSDKServerError.from_int(errorCode());
  }


  /**
   * Always throws; the void return only lets callers use it as a statement.
   */
  public static void throwReportSDKServerException(int err, String message)
                                                     throws ReportSDKServerException
  {
    throw new ReportSDKServerException(err, message);
  }


  /**
   * Same as the two-argument form, but keeps root as the cause.
   */
  public static void throwReportSDKServerException(int err, String message, Throwable root)
                                                     throws ReportSDKServerException
  {
    throw new ReportSDKServerException(err, message, root);
  }

}
