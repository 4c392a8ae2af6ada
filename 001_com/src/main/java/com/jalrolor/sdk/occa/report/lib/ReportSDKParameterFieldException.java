/*
 * Report SDK exception for parameter field failures with an error code, a message and an optional
 * cause; it is the parent of the invalid current value exception.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKParameterFieldException extends ReportSDKException
{
    public ReportSDKParameterFieldException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKParameterFieldException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass.
     */
    public static void throwReportSDKParameterFieldException(int errorCode, String message) throws ReportSDKParameterFieldException
    {
        throw new ReportSDKParameterFieldException(errorCode, message);
    }

    public static void throwReportSDKParameterFieldException(int errorCode, String message, Throwable cause) throws ReportSDKParameterFieldException
    {
        throw new ReportSDKParameterFieldException(errorCode, message, cause);
    }
}
