/*
 * A ReportSDKException subtype that carries an error code, message and optional cause to its
 * superclass; both static helpers construct one and throw it, so they never return normally.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKSortException extends ReportSDKException 
{
  public ReportSDKSortException(int errCode, String msg)
  {
    super(errCode, msg);
  }

  public ReportSDKSortException(int errCode, String msg, Throwable t)
  {
    super(errCode, msg, t);
  }

  public static void throwReportSDKSortException(int errCode, String msg) throws ReportSDKSortException
  {  
    throw new ReportSDKSortException(errCode, msg);
  }

  public static void throwReportSDKSortException(int errCode, String msg, Throwable t) throws ReportSDKSortException
  {  
    throw new ReportSDKSortException(errCode, msg, t);
  }

}
