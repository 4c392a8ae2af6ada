/*
 * Checked exception for parameter field errors that only forwards its code, message and optional
 * cause to ReportSDKException. The static helpers build and throw it in one call, so they never
 * return normally.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Represents parameter field exceptions.
 * <p>A ReportSDKParameterFieldException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKParameterFieldException extends ReportSDKException {

    public ReportSDKParameterFieldException(int errorCode, String errorMsg) {
        super(errorCode,errorMsg);
    }
    
    public ReportSDKParameterFieldException(int errorCode, String errorMsg, Throwable cause) {
        super(errorCode,errorMsg,cause);
    }

    /**
     * The compiler does not see that this always throws, so code after a call still needs its own
     * return or throw.
     */
    public static void throwReportSDKParameterFieldException(int errorCode, String errorMsg)
    throws ReportSDKParameterFieldException        {
        throw(new ReportSDKParameterFieldException(errorCode, errorMsg));
    }	

    public static void  throwReportSDKParameterFieldException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKParameterFieldException        {
        throw(new ReportSDKParameterFieldException(errorCode, errorMsg, cause));
    }	
		
}
