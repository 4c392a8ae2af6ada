/*
 * A ReportSDKException subtype that passes its error code, message and optional cause straight to
 * the superclass; the two static helpers each build one and throw it, so a call to them never
 * returns normally.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKSummaryFieldException extends ReportSDKException 
{
  public ReportSDKSummaryFieldException(int errCode, String msg)
  {
    super(errCode, msg);
  }

  public ReportSDKSummaryFieldException(int errCode, String msg, Throwable t)
  {
    super(errCode, msg, t);
  }

  public static void throwReportSDKSummaryFieldException(int errCode, String msg) throws ReportSDKSummaryFieldException
  {  
    throw new ReportSDKSummaryFieldException(errCode, msg);
  }

  public static void throwReportSDKSummaryFieldException(int errCode, String msg, Throwable t) throws ReportSDKSummaryFieldException
  {  
    throw new ReportSDKSummaryFieldException(errCode, msg, t);
  }
}
