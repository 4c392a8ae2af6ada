package com.jalrolor.reports.common.png;

/**
 * Exception thrown by the PNG encoder, carrying an error code and an optional
 * nested exception.
 *
 * @see PNGErrorCodes
 * @see PNGInvalidParamExc
 */
public class PNGException extends Exception {

    /**
     * Built once in the constructor. getMessage and toString both return it.
     */
    private String fullMessage;

    private int errorCode;

    private Exception nestedException;

    /**
     * @see PNGErrorCodes
     */
    public PNGException(Object source, int error, String methodName, String message) {
        this(source, error, methodName, message, null);
    }

    public PNGException(Object source, int error, String methodName, String message, Exception nested) {

        this.errorCode = error;
        this.nestedException = nested;

        // resolve the error code to a message; unknown codes get a default
        String errString = "Undefined Error Code";
        // Codes at or beyond the table length keep the default text.
        if (errorCode < PNGErrorCodes.MESSAGES.length)
            errString = PNGErrorCodes.MESSAGES[errorCode];

        String src = "Null Source Class";
        if (source != null)
            src = source.getClass().getName();

        // Example: "A null parameter was passed to a method * Source: ...PNGEncoder * Method:
        // encode() * Message: null parameter".
        fullMessage = errString + " * Source: " + src + " * Method: " + methodName + " * Message: " + message;

        // The nested exception's class and message are appended, so its detail shows in the one
        // message string.
        if (nestedException != null) {
            String nestMess = nestedException.getClass().getName() + " * Nested Message: "
                    + nestedException.getMessage();
            fullMessage += " * Nested Exception: " + nestMess;
        }
    }

    public String toString() {
        return fullMessage;
    }

    public String getMessage() {
        return fullMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getNestedException() {
        return nestedException;
    }
}
