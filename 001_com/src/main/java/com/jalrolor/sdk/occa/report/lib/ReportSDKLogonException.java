/*
 * Subclass of ReportSDKServerException for logon failures, with an error code, a message and an
 * optional cause, so it can be caught by type.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKLogonException extends ReportSDKServerException
{
    public ReportSDKLogonException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKLogonException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass.
     */
    public static void throwReportSDKLogonException(int errorCode, String message) throws ReportSDKLogonException
    {
        throw new ReportSDKLogonException(errorCode, message);
    }

    public static void throwReportSDKLogonException(int errorCode, String message, Throwable cause) throws ReportSDKLogonException
    {
        throw new ReportSDKLogonException(errorCode, message, cause);
    }
}
