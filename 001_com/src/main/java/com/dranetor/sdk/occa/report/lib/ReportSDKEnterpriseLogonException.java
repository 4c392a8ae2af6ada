package com.dranetor.sdk.occa.report.lib;

/**
 * Thrown when errors occur during user logon to Enterprise.
 * 
 * <p>{@link #errorCode()} returns the error code of the failure.
 */
@SuppressWarnings("serial")
public class ReportSDKEnterpriseLogonException extends ReportSDKServerException
{
   /**
    * Creates a new ReportSDKEnterpriseLogonException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKEnterpriseLogonException(int errorCode, String errorMsg)
    {
        // The code and message go unchanged to ReportSDKServerException.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKEnterpriseLogonException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKEnterpriseLogonException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through, so it stays in the chain seen by findCause.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKEnterpriseLogonException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKEnterpriseLogonException
    */
    public static void throwReportSDKEnterpriseLogonException(int errorCode, String errorMsg)
    throws ReportSDKEnterpriseLogonException        
    {
        // Never returns normally; callers still need their own return or throw after it for the
        // compiler.
        throw(new ReportSDKEnterpriseLogonException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKEnterpriseLogonException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKEnterpriseLogonException
    */
    public static void  throwReportSDKEnterpriseLogonException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKEnterpriseLogonException        
    {
        // Never returns normally; the cause stays reachable through getCause.
        throw(new ReportSDKEnterpriseLogonException(errorCode, errorMsg, cause));
    }	

}
