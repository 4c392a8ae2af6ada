/*
 * Printer exception with its own fixed error code, so callers supply only the message and cause.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKPrinterPaperSourceException extends ReportSDKPrinterException
{
    public ReportSDKPrinterPaperSourceException(String message, Throwable cause)
    {
        super(-2147215367, message, cause);
    }
}
