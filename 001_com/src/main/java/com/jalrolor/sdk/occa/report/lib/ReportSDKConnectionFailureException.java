/*
 * Subclass of ReportSDKServerException with an error code, a message and an optional cause, so
 * connection failures can be caught apart from other server exceptions.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKConnectionFailureException extends ReportSDKServerException
{
    public ReportSDKConnectionFailureException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKConnectionFailureException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Declared void but always throws, so a caller can raise the exception in one statement; the
     * throws clause names this subclass.
     */
    public static void throwReportSDKConnectionFailureException(int errorCode, String message) throws ReportSDKConnectionFailureException
    {
        throw new ReportSDKConnectionFailureException(errorCode, message);
    }

    public static void throwReportSDKConnectionFailureException(int errorCode, String message, Throwable cause) throws ReportSDKConnectionFailureException
    {
        throw new ReportSDKConnectionFailureException(errorCode, message, cause);
    }
}
