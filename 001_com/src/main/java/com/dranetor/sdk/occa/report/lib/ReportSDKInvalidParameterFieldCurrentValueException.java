package com.dranetor.sdk.occa.report.lib;

/**
 * Represents errors that occur when setting the current value for parameter fields.
 */
@SuppressWarnings("serial")
public class ReportSDKInvalidParameterFieldCurrentValueException  extends ReportSDKParameterFieldException
{
   /**
    * Creates a new ReportSDKInvalidParameterFieldCurrentValueException with error code errorCode and error message errorMsg.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    */
    public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String errorMsg)
    {
        // The code and message are passed to ReportSDKParameterFieldException, so catching that
        // type also catches this one.
        super(errorCode,errorMsg);
    }
    
   /**
    * Creates a new ReportSDKInvalidParameterFieldCurrentValueException with error code errorCode, error message errorMsg, and exception chain cause.
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    */
    public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String errorMsg, Throwable cause)
    {
        // The cause is passed through and kept in the chain for findCause.
        super(errorCode,errorMsg,cause);
    }

   /**
    * Throws a ReportSDKInvalidParameterFieldCurrentValueException with error code errorCode and error message errorMsg. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @throws ReportSDKInvalidParameterFieldCurrentValueException
    */
    public static void throwInvalidParameterFieldCurrentValueException(int errorCode, String errorMsg)
    throws ReportSDKInvalidParameterFieldCurrentValueException        
    {
        // Never returns normally; callers still need their own return or throw after it for the
        // compiler.
        throw(new ReportSDKInvalidParameterFieldCurrentValueException(errorCode, errorMsg));
    }	

   /**
    * Throws a ReportSDKInvalidParameterFieldCurrentValueException with error code errorCode, error message errorMsg, and exception chain cause. 
    * 
    * @param errorCode      the error code of the exception.
    * @param errorMsg       the error message of the exception. May be <code>null</code>.
    * @param cause          the cause of the exception. May be <code>null</code>.
    * @throws ReportSDKInvalidParameterFieldCurrentValueException
    */
    public static void  throwInvalidParameterFieldCurrentValueException(int errorCode, String errorMsg, Throwable cause)
    throws ReportSDKInvalidParameterFieldCurrentValueException        
    {
        // Never returns normally; the cause can be reached through getCause.
        throw(new ReportSDKInvalidParameterFieldCurrentValueException(errorCode, errorMsg, cause));
    }	


}
