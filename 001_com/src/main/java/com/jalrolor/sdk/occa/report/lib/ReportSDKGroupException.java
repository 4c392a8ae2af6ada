/*
 * Report SDK exception for group failures, carrying an error code, a message and an optional
 * cause, so callers can catch it by type.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKGroupException extends ReportSDKException
{
    public ReportSDKGroupException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKGroupException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass.
     */
    public static void throwReportSDKGroupException(int errorCode, String message) throws ReportSDKGroupException
    {
        throw new ReportSDKGroupException(errorCode, message);
    }

    public static void throwReportSDKGroupException(int errorCode, String message, Throwable cause) throws ReportSDKGroupException
    {
        throw new ReportSDKGroupException(errorCode, message, cause);
    }
}
