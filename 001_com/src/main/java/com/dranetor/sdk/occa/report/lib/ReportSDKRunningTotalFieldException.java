/*
 * Checked exception for running total field errors that adds nothing to ReportSDKException beyond
 * its type. The static helpers construct and throw it in a single call.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Represents running total field exceptions.
 * <p>A ReportSDKRunningTotalFieldException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKRunningTotalFieldException extends ReportSDKException
{
    public ReportSDKRunningTotalFieldException(int errorCode, String errorMsg) {
        super(errorCode,errorMsg);
    }
    
    public ReportSDKRunningTotalFieldException(int errorCode, String errorMsg, Throwable cause) {
        super(errorCode,errorMsg,cause);
    }
    
    public static void throwReportSDKRunningTotalFieldException(int errorCode, String errorMsg)
    throws ReportSDKRunningTotalFieldException
    {
        throw(new ReportSDKRunningTotalFieldException(errorCode, errorMsg));
    }	
    
    /**
     * The cause becomes part of the chain through ReportSDKExceptionBase, so findCause and
     * isCausedByA can reach it from this exception.
     */
    public static void  throwReportSDKRunningTotalFieldException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKRunningTotalFieldException        {
        throw(new ReportSDKRunningTotalFieldException(errorCode, errorMsg, cause));
    }	
}
