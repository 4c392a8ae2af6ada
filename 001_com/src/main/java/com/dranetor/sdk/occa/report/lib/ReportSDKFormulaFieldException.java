package com.dranetor.sdk.occa.report.lib;

/**
 * Represents formula field exceptions.
 * <p>A ReportSDKFormulaFieldException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKFormulaFieldException extends ReportSDKException
{
   /**
    * Creates a new ReportSDKFormulaFieldException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKFormulaFieldException(int errorCode, String errorMsg)
    {
        // The code and message are passed unchanged to ReportSDKException.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKFormulaFieldException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKFormulaFieldException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through and kept in the chain for findCause.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKFormulaFieldException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKFormulaFieldException
    */
    public static void throwReportSDKFormulaFieldException(int errorCode, String errorMsg)
    throws ReportSDKFormulaFieldException        
    {
        // Never returns normally; callers still need their own return or throw after it for the
        // compiler.
        throw(new ReportSDKFormulaFieldException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKFormulaFieldException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKFormulaFieldException
    */
    public static void  throwReportSDKFormulaFieldException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKFormulaFieldException        
    {
        // Never returns normally; the cause can be reached through getCause.
        throw(new ReportSDKFormulaFieldException(errorCode, errorMsg, cause));
    }	
}
