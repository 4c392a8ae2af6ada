/*
 * Report SDK exception subclass carrying an error code, a message and an optional cause, so
 * callers can catch it apart from other ReportSDKException subclasses.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportDefControllerException extends ReportSDKException
{
    public ReportDefControllerException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportDefControllerException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Declared void but always throws, so a caller can raise the exception in one statement; the
     * throws clause names this subclass.
     */
    public static void throwReportDefControllerException(int errorCode, String message) throws ReportDefControllerException
    {
        throw new ReportDefControllerException(errorCode, message);
    }

    public static void throwReportDefControllerException(int errorCode, String message, Throwable cause) throws ReportDefControllerException
    {
        throw new ReportDefControllerException(errorCode, message, cause);
    }
}
