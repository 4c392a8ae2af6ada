package com.dranetor.sdk.occa.report.lib;

/**
 * Holds errors that occur during logon.
 */
@SuppressWarnings("serial")
public class ReportSDKLogonException  extends ReportSDKServerException
{
   /**
    * Creates a new ReportSDKLogonException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKLogonException(int errorCode, String errorMsg)
    {
        // The code and message are passed unchanged to ReportSDKServerException.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKLogonException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKLogonException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through and kept in the chain for findCause.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKLogonException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKLogonException
    */
    public static void throwReportSDKLogonException(int errorCode, String errorMsg)
    throws ReportSDKLogonException        
    {
        // Never returns normally; callers still need their own return or throw after it for the
        // compiler.
        throw(new ReportSDKLogonException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKLogonException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKLogonException
    */
    public static void  throwReportSDKLogonException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKLogonException        
    {
        // Never returns normally; the cause stays in the chain.
        throw(new ReportSDKLogonException(errorCode, errorMsg, cause));
    }	

}
