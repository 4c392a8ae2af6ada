/*
 * Printer exception with its own fixed error code, so callers supply only the message and cause.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKPrinterNotFoundException extends ReportSDKPrinterException
{
    public ReportSDKPrinterNotFoundException(String message, Throwable cause)
    {
        super(-2147215365, message, cause);
    }
}
