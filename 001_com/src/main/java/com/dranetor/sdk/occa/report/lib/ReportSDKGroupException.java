package com.dranetor.sdk.occa.report.lib;

/**
 * Represents group exceptions.
 * <p>A ReportSDKGroupException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKGroupException extends ReportSDKException
{
   /**
    * Creates a new ReportSDKGroupException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKGroupException(int errorCode, String errorMsg)
    {
        // The code and message are passed unchanged to ReportSDKException.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKGroupException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKGroupException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through and kept in the chain for findCause.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKGroupException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKGroupException
    */
    public static void throwReportSDKGroupException(int errorCode, String errorMsg)
    throws ReportSDKGroupException        
    {
        // Never returns normally; callers still need their own return or throw after it for the
        // compiler.
        throw(new ReportSDKGroupException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKGroupException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKGroupException
    */
    public static void  throwReportSDKGroupException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKGroupException        
    {
        // Never returns normally; the cause stays in the chain.
        throw(new ReportSDKGroupException(errorCode, errorMsg, cause));
    }	
}
