/*
 * Printer exception with a constructor-fixed error code; the caller supplies only message and
 * cause.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * ReportSDKPrinterPaperSizeException
 */

public class ReportSDKPrinterPaperSizeException extends ReportSDKPrinterException
{
    public ReportSDKPrinterPaperSizeException(String errorMsg, Throwable cause)
    {
        super(-2147215366, errorMsg, cause);
    }
}
