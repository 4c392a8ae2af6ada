/*
 * Carries an error code from PNGErrorCodes, an optional nested exception and one message string
 * built at construction, which both getMessage and toString return. The message joins the code's
 * text, the source class name, the method name, the caller's message and, when present, the nested
 * exception's class and message, separated by " * ".
 */
package com.dranetor.reports.common.imaging;

public class PNGEncodeException extends Exception
{
	private String message;
	private int errorCode;
	private Exception nestedException;

	public PNGEncodeException( Object source, int errorCode, String methodName, String message ) { this( source, errorCode, methodName, message, null ); }
	
	public PNGEncodeException( Object source, int errorCode, String methodName, String message, Exception exception )
	{
		this.errorCode = errorCode;
		this.nestedException = exception;
		String errorMsg = "Undefined Error Code";
        // Codes past the end of the table fall back to the default text. For example, 7 gives "An
        // unknown internal error occurred", but 8 gives "Undefined Error Code".
        if (this.errorCode < PNGErrorCodes.errorMessages.length)
            errorMsg = PNGErrorCodes.errorMessages[this.errorCode];
		String sourceStr = "Null Source Class";
		if( source != null ) sourceStr = source.getClass().getName();
		this.message = errorMsg + " * Source: " + sourceStr + " * Method: " + methodName + " * Message: " + message;
		if( nestedException != null )
		{
			String exceptionStr = nestedException.getClass().getName() + " * Nested Message: " + nestedException.getMessage();
			this.message += " * Nested Exception: " + exceptionStr;
		}
	}
	
	public String toString() { return this.message; }
	
	public String getMessage() { return this.message; }
	
	public int getErrorCode() { return this.errorCode; }
	
	public Exception getNestedException() { return this.nestedException; }
}
