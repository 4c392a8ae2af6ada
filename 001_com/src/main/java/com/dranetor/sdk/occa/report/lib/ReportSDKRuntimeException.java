package com.dranetor.sdk.occa.report.lib;

/**
 * The {@link java.lang.RuntimeException} subtype of the SDK.
 *  @see com.dranetor.sdk.occa.report.lib.ReportSDKNullPointerException
 *  @see com.dranetor.sdk.occa.report.lib.ReportSDKIllegalArgumentException
 */
@SuppressWarnings("serial")
public class ReportSDKRuntimeException extends RuntimeException
{
    public ReportSDKRuntimeException()
    {
        super();
    }

    public ReportSDKRuntimeException(String message)
    {
        super(message);
    }

    public ReportSDKRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportSDKRuntimeException(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Wraps the exception, taking over its message.
     */
    public ReportSDKRuntimeException(ReportSDKException exception)
    {
        // Unchecked wrapper: the checked exception becomes its cause and its message is reused, so
        // it can pass through methods that declare no checked exceptions.
        super(exception.getMessage(), exception);
    }
}
