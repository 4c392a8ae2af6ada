/*
 * Printer exception with its own fixed error code, so callers supply only the message and cause.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKPrinterPaperSizeException extends ReportSDKPrinterException
{
    public ReportSDKPrinterPaperSizeException(String message, Throwable cause)
    {
        super(-2147215366, message, cause);
    }
}
