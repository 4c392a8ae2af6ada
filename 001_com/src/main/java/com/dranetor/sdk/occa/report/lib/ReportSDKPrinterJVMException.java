/*
 * Printer exception with a fixed error code, so only the message and cause vary per instance.
 */
package com.dranetor.sdk.occa.report.lib;

import com.jalrolor.sdk.occa.report.lib.ReportSDKError;

/**
 * ReportSDKPrinterJVMException
 */

public class ReportSDKPrinterJVMException extends ReportSDKPrinterException
{
    public ReportSDKPrinterJVMException(String errorMsg, Throwable cause)
    {
        super(-2147215364, errorMsg, cause);
    }
}
