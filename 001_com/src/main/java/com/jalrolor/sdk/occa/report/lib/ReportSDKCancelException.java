package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKCancelException extends ReportSDKException
{
    public ReportSDKCancelException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKCancelException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    public static void throwReportSDKCancelException(int errorCode, String message) throws ReportSDKCancelException
    {
        throw new ReportSDKCancelException(errorCode, message);
    }

    public static void throwReportSDKCancelException(int errorCode, String message, Throwable cause) throws ReportSDKCancelException
    {
        throw new ReportSDKCancelException(errorCode, message, cause);
    }
}
