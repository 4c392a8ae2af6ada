package com.jalrolor.sdk.occa.report.lib;

/**
 * This class contains a <code>ServerError</code> type that
 * indicates the type of the exception that is being thrown.
 *
 * @see com.jalrolor.sdk.occa.report.lib.ReportSDKServerError
 *
 */
public class ReportSDKServerException extends ReportSDKException 
{
  public ReportSDKServerException(int errCode, String msg)
  {
    super(errCode, msg);
  }

  public ReportSDKServerException(int errCode, String msg, Throwable t)
  {
    super(errCode, msg, t);
  }

  
	/**
	 * Converts this exception's error code to a server error; an unlisted code comes back as
	 * failed.
	 */
	public ReportSDKServerError getServerError()
	{
		return ReportSDKServerError.from_int(errorCode());
	}
	
  /**
   * Always throws; it never returns.
   */
  public static void throwReportSDKServerException(int errCode, String msg) throws ReportSDKServerException
  {  
    throw new ReportSDKServerException(errCode, msg);
  }

  public static void throwReportSDKServerException(int errCode, String msg, Throwable t) throws ReportSDKServerException
  {  
    throw new ReportSDKServerException(errCode, msg, t);
  }
}
