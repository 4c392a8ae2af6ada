/*
 * Printer exception with a fixed error code, so callers supply only the message and cause.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKPrinterJVMException extends ReportSDKPrinterException
{
    public ReportSDKPrinterJVMException(String message, Throwable cause)
    {
        super(-2147215364, message, cause);
    }
}
