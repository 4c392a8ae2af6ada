/*
 * Printer exception carrying a constant error code, with message and cause taken from the caller.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * ReportSDKPrinterPaperSourceException
 */

public class ReportSDKPrinterPaperSourceException extends ReportSDKPrinterException
{
    public ReportSDKPrinterPaperSourceException(String errorMsg, Throwable cause)
    {
        super(-2147215367, errorMsg, cause);
    }
}
