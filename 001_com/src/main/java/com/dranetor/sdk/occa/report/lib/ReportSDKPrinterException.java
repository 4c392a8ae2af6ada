/*
 * Checked base for printer errors, built only with a code, message and cause. The static helper
 * creates and throws it in one step.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * ReportSDKPrinterException
 */

@SuppressWarnings("serial")
public class ReportSDKPrinterException extends ReportSDKException
{
    public ReportSDKPrinterException(int errorCode, String errorMsg, Throwable cause)
    {
        super(errorCode,errorMsg,cause);
    }
    
    public static void  throwReportSDKPrinterException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKPrinterException        {
        throw(new ReportSDKPrinterException(errorCode, errorMsg, cause));
    }	
}
