/*
 * A ReportSDKException subtype that hands its error code, message and optional cause unchanged to
 * the superclass; each static throw helper builds one and throws it, so calling a helper never
 * returns normally.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKRunningTotalFieldException extends ReportSDKException
{
    public ReportSDKRunningTotalFieldException(int errCode, String msg)
    {
        super(errCode, msg);
    }

    public ReportSDKRunningTotalFieldException(int errCode, String msg, Throwable t)
    {
        super(errCode, msg, t);
    }

    public static void throwReportSDKRunningTotalFieldException(int errCode, String msg) throws ReportSDKRunningTotalFieldException
    {
        throw new ReportSDKRunningTotalFieldException(errCode, msg);
    }

    public static void throwReportSDKRunningTotalFieldException(int errCode, String msg, Throwable t) throws ReportSDKRunningTotalFieldException
    {
        throw new ReportSDKRunningTotalFieldException(errCode, msg, t);
    }
}
