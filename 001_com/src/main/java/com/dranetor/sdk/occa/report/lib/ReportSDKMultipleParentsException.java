/*
 * Unchecked SDK exception whose constructors pass straight to ReportSDKRuntimeException.
 */
package com.dranetor.sdk.occa.report.lib;

@SuppressWarnings("serial")
public class ReportSDKMultipleParentsException extends ReportSDKRuntimeException
{

    public ReportSDKMultipleParentsException()
    {
        super();
    }

    public ReportSDKMultipleParentsException(String message)
    {
        super(message);
    }

    public ReportSDKMultipleParentsException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportSDKMultipleParentsException(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Wraps the exception, taking over its message.
     */
    public ReportSDKMultipleParentsException(ReportSDKException exception)
    {
        // Copies the wrapped checked exception's message and keeps that exception as the cause, so
        // its error code stays reachable through getCause.
        super(exception.getMessage(), exception);
    }
}
