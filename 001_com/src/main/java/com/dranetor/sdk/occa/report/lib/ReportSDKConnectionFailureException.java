package com.dranetor.sdk.occa.report.lib;

/**
 * Holds errors that occur when connecting to the server.
 */
@SuppressWarnings("serial")
public class ReportSDKConnectionFailureException  extends ReportSDKServerException
{
   /**
    * Creates a new ReportSDKConnectionFailureException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKConnectionFailureException(int errorCode, String errorMsg)
    {
        // The code and message go unchanged to ReportSDKServerException.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKConnectionFailureException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKConnectionFailureException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through, so findCause and isCausedByA can walk past this exception
        // to it.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKConnectionFailureException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKConnectionFailureException
    */
    public static void throwReportSDKConnectionFailureException(int errorCode, String errorMsg)
    throws ReportSDKConnectionFailureException        
    {
        // Never returns normally; the declared checked type lets callers catch connection failures
        // apart from other server errors.
        throw(new ReportSDKConnectionFailureException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKConnectionFailureException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKConnectionFailureException
    */
    public static void  throwReportSDKConnectionFailureException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKConnectionFailureException        
    {
        // Never returns normally; the cause stays in the chain for findCause.
        throw(new ReportSDKConnectionFailureException(errorCode, errorMsg, cause));
    }	
}
