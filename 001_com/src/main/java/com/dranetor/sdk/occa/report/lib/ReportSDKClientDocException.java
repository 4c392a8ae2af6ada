package com.dranetor.sdk.occa.report.lib;

/**
 * Exception for client document errors. 
 */
@SuppressWarnings("serial")
public class ReportSDKClientDocException extends ReportSDKException 
{
    public ReportSDKClientDocException(int errorCode, String errorMsg)
    {
        super(errorCode,errorMsg);
    }
    
    public ReportSDKClientDocException(int errorCode, String errorMsg, Throwable cause)
    {
        super(errorCode,errorMsg,cause);
    }
    
    /**
     * Throws IndexOutOfBoundsException if this exception was built with a code that is not one of
     * the client document codes.
     */
    public ReportSDKClientDocError getClientDocError()
    {
    	return ReportSDKClientDocError.from_int(errorCode());
    }
           
   /**
    * Throws a ReportSDKClientDocException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKClientDocException
    */
    public static void throwReportSDKClientDocException(int errorCode, String errorMsg)
    throws ReportSDKClientDocException        
    {
        // Declared void but never returns normally, so callers still need their own return or
        // throw after the call for the compiler.
        throw(new ReportSDKClientDocException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKClientDocException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKClientDocException
    */
    public static void  throwReportSDKClientDocException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKClientDocException        
    {
        throw(new ReportSDKClientDocException(errorCode, errorMsg, cause));
    }	

}
