/*
 * Report SDK exception for printer failures; its constructor and throw helper both require a
 * cause, and its subclasses fix the error code.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKPrinterException extends ReportSDKException
{
    public ReportSDKPrinterException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    public static void throwReportSDKPrinterException(int errorCode, String message, Throwable cause) throws ReportSDKPrinterException
    {
        throw new ReportSDKPrinterException(errorCode, message, cause);
    }
}
