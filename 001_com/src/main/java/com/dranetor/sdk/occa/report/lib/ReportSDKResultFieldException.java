/*
 * Checked exception for result field errors. Both constructors hand the code, message and optional
 * cause to ReportSDKException, and the two static helpers create and throw it, so a call to them
 * never returns.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Represents result field exceptions.
 * <p>A ReportSDKResultFieldException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKResultFieldException extends ReportSDKException {
    public ReportSDKResultFieldException(int errorCode, String errorMsg) {
        super(errorCode,errorMsg);
    }
    public ReportSDKResultFieldException(int errorCode, String errorMsg, Throwable cause) {
        super(errorCode,errorMsg,cause);
    }
    /**
     * Declared void yet always throws, so the compiler still expects a return or throw after a
     * call to it.
     */
    public static void throwReportSDKResultFieldException(int errorCode, String errorMsg)
    throws ReportSDKResultFieldException        {
        throw(new ReportSDKResultFieldException(errorCode, errorMsg));
    }	
    public static void  throwReportSDKResultFieldException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKResultFieldException        {
        throw(new ReportSDKResultFieldException(errorCode, errorMsg, cause));
    }	
}
