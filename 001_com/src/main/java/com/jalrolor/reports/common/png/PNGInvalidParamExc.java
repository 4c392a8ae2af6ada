package com.jalrolor.reports.common.png;

/**
 * Thrown when an invalid parameter is passed to the PNG encoder.
 *
 * @see PNGErrorCodes
 * @see PNGException
 */
public class PNGInvalidParamExc extends PNGException {

    /**
     * @see PNGException
     *
     * @see PNGErrorCodes
     */
    public PNGInvalidParamExc(Object source, int error, String methodName, String message) {
        // Builds the message the same way as PNGException. Callers can catch this narrower type
        // for argument errors.
        super(source, error, methodName, message, null);
    }

    public PNGInvalidParamExc(Object source, int error, String methodName, String message, Exception nested) {
        super(source, error, methodName, message, nested);
    }
}
