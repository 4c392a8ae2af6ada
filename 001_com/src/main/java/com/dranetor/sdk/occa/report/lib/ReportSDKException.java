package com.dranetor.sdk.occa.report.lib;

import com.jalrolor.sdk.occa.report.lib.ReportSDKError;

/**
 * The ReportSDKExceptions represent a broad set of exceptions that are thrown
 * by the SDK, each carrying an error code.
 * <p>A ReportSDKException is a checked exception.
 */
@SuppressWarnings("serial")
public class ReportSDKException extends ReportSDKExceptionBase 
{
    /**
     * Creates a new ReportSDKException with a specified error code and error message.
     * 
     * @param errorCode An integer denoting the error code.
     * @param errorMsg The string containing the error message for this error.
     */
	public ReportSDKException(int errorCode, String errorMsg)
	{
		super(errorCode,errorMsg);
	}
	
    /**
     * Creates a new ReportSDKException with a specified error code, error message, and
     * a cause for this exception.
     *
     * @param errorCode An integer denoting the error code.
     * @param errorMsg The string containing the error message for this error. May be <code>null</code>.
     * @param cause The cause of the exception.May be <code>null</code>.
     */
	public ReportSDKException(int errorCode, String errorMsg, Throwable cause)
	{
		super(errorCode,errorMsg,cause);
	}
    
    /**
     * Creates a new ReportSDKException with a specified error code and error message
     * associated with the RootCauseIdentifier <code>rci</code>.
     * 
     * @param rci The RootCauseIdentifier of the error.
     * @param errorCode An integer error code for the exception.
     * @param errorMsg The error message for this error.
     */
    public ReportSDKException( String rci, int errorCode, String errorMsg)
    {
    	super(rci,errorCode,errorMsg);
    }
    
    /**
     * Provides the ReportSDKError instance associated with the error code of this exception.
     * 
     * @return errorCode converted to a ReportSDKError instance.
     */
    public ReportSDKError getSDKError()
    {
    	// Throws whatever ReportSDKError.from_int throws for a code it does not list.
    	return ReportSDKError.from_int(errorCode());
    }

    /**
     * Throws a new exception with the given message that keeps the error code
     * of the original exception and takes it as its cause.
     * 
     * @param l_msg the message that will replace the old message.
     * @param original the original exception that will be used to obtain the error data.
     * @throws ReportSDKException always.
     */
    static public void throwReportSDKException(String l_msg, ReportSDKException original)
      throws ReportSDKException
    { 
          // Keeps the code of original but replaces its message; original becomes the cause, so
          // its stack trace is kept. Passing a null original throws NullPointerException here
          // instead.
          ReportSDKException ex = new ReportSDKException(original.errorCode(),l_msg,original);
          throw ex;
    }
    
    /**
     * Throws a ReportSDKException with error code errorCode and error message errorMsg.
     * 
     * @param errorCode      the error code returned by the Java SDK method.
     * @param errorMsg       the error message returned by the SDK method. May be <code>null</code>.
     * @throws ReportSDKException
     */
     static public void throwReportSDKException(int errorCode, String errorMsg)
     throws ReportSDKException        
     {
         // Never returns normally; callers still need their own return or throw after it for the
         // compiler.
         ReportSDKException ex = new ReportSDKException(errorCode, errorMsg);
		 throw ex;
     }	
  
    /**
     * Throws a ReportSDKException with error code errorCode, error message errorMsg and a cause. 
     * @param errorCode      the error code returned by the Java SDK method.
     * @param errorMsg       the error message returned by the SDK method. May be <code>null</code>.
     * @param previous       the cause of the exception.
     */
      static public void throwReportSDKException(int errorCode, String errorMsg, Throwable previous)
             throws ReportSDKException         
      {
          // previous becomes the cause, so it can be found later through findCause.
          ReportSDKException ex = new ReportSDKException(errorCode, errorMsg, previous);
          throw ex;
      }    

    /**
     * Throws a ReportSDKException with a root cause identifier.
     * @param rci            the root cause identifier.
     * @param errorCode      the error code returned by the Java SDK method.
     * @param errorMsg       the error message.
     */
      static public void throwReportSDKException(String rci, int errorCode, String errorMsg)
             throws ReportSDKException         
      {
          // The root cause identifier is stored on the base class, and no cause is attached.
          ReportSDKException ex = new ReportSDKException(rci,errorCode,errorMsg);
          throw ex;
      }    

    /**
     * @see java.lang.Object#toString()
     */
     @Override
     public String toString()
      {
          // Adds the code name after the base text, so a code that getSDKError cannot map makes
          // toString itself throw.
          StringBuffer buf = new StringBuffer( super.toString()) ;
          buf.append(" Error code name:")   ;
          buf.append(this.getSDKError().toString());
          return buf.toString() ; 
      }
}
