/*
 * Report SDK exception for result field failures, with an error code, a message and an optional
 * cause, so callers can catch it apart from other report SDK errors.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKResultFieldException extends ReportSDKException
{
    public ReportSDKResultFieldException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKResultFieldException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass.
     */
    public static void throwReportSDKResultFieldException(int errorCode, String message) throws ReportSDKResultFieldException
    {
        throw new ReportSDKResultFieldException(errorCode, message);
    }

    public static void throwReportSDKResultFieldException(int errorCode, String message, Throwable cause) throws ReportSDKResultFieldException
    {
        throw new ReportSDKResultFieldException(errorCode, message, cause);
    }
}
