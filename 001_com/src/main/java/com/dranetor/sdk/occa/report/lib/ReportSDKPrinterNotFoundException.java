/*
 * Printer exception whose error code is set by the constructor, leaving the caller only message
 * and cause.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * ReportSDKPrinterNotFoundException
 */

public class ReportSDKPrinterNotFoundException extends ReportSDKPrinterException
{
    public ReportSDKPrinterNotFoundException(String errorMsg, Throwable cause)
    {
        super(-2147215365, errorMsg, cause);
    }
}
