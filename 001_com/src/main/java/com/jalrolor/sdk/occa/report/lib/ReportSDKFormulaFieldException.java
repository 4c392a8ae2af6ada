/*
 * Report SDK exception for formula field failures, with an error code, a message and an optional
 * cause, so callers can catch it apart from other report SDK errors.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKFormulaFieldException extends ReportSDKException
{
    public ReportSDKFormulaFieldException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKFormulaFieldException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass.
     */
    public static void throwReportSDKFormulaFieldException(int errorCode, String message) throws ReportSDKFormulaFieldException
    {
        throw new ReportSDKFormulaFieldException(errorCode, message);
    }

    public static void throwReportSDKFormulaFieldException(int errorCode, String message, Throwable cause) throws ReportSDKFormulaFieldException
    {
        throw new ReportSDKFormulaFieldException(errorCode, message, cause);
    }
}
