/*
 * Marks an argument rejected by the encoder or by setInfo. It adds no state, so any catch of
 * PNGEncodeException also catches it.
 */
package com.dranetor.reports.common.imaging;

public class PNGParameterException extends PNGEncodeException
{
    public PNGParameterException(Object source, int errorCode, String method,
                                 String message)
    {
        super(source, errorCode, method, message, null);
    }
    
    public PNGParameterException(Object source, int errorCode, String method,
                                 String message, Exception exception)
    {
        super(source, errorCode, method, message, exception);
    }
}
