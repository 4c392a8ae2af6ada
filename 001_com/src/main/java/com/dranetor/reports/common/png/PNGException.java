package com.dranetor.reports.common.png;

/**
 * This exception encapsulates some other <code>Exception</code> class which
 * occurred while writing the PNG file and/or which represents a Exception
 * thrown by the PNGEncoder class itself.
 */
public class PNGException extends Exception {

    private int errorCode;
    private String message;
    private Exception nestedException;

    /**
     * Creates a new <code>PNGException</code> object without a nested <code>Exception</code> object.
     *
     * @param source the object throwing the exception
     * @param errorCode the integer error code
     * @param methodName the method in the source object which threw the exceptipon
     * @param problem a more detailed description of the problem
     */
    public PNGException(Object source, int errorCode, String methodName, String problem) {
        this(source, errorCode, methodName, problem, null);
    }

    /**
     * Creates a new <code>PNGException</code> object with a nested <code>Exception</code> object.
     *
     * @param source the object throwing the exception
     * @param errorCode the integer error code
     * @param methodName the method in the source object which threw the exceptipon
     * @param problem a more detailed description of the problem
     * @param nestedException the <code>Exception</code> which precipitated the creation of this <code>PNGException</code>
     */
    public PNGException(Object source, int errorCode, String methodName, String problem, Exception nestedException) {
        // The message is built once here; getMessage and toString return this text, not the one
        // held by Exception.
        this.errorCode = errorCode;
        this.nestedException = nestedException;

        String messageToUse = "Undefined Error Code";
        // Only the upper bound is checked, so a negative code would throw
        // ArrayIndexOutOfBoundsException while the exception is being built.
        if (this.errorCode < PNGErrorCodes.DESCRIPTIONS.length) {
            messageToUse = PNGErrorCodes.DESCRIPTIONS[this.errorCode];
        }

        String classNameToUse = "Null Source Class";
        if (source != null) {
            classNameToUse = source.getClass().getName();
        }
        // Example: "A null parameter was passed to a method * Source: X * Method: m * Message: p".
        message = messageToUse + " * " + "Source: " + classNameToUse + " * " + "Method: " + methodName + " * " +
                 "Message: " + problem;

        // append text for nested exception
        if (this.nestedException != null) {
            // Only the nested exception's class and message are kept in the text. It is not passed
            // to the Exception constructor, so it is not set as the cause.
            String nestedString = nestedException.getClass().getName() + " * " +
                                  "Nested Message: " + nestedException.getMessage();
            message = message + " * " + "Nested Exception: " + nestedString;
        }
    }

    /**
     * Returns the error message
     *
     * @return the error message
     */
    @Override
    public String toString() {
        return message;
    }

    /**
     * Returns the error message
     *
     * @return the error message
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Returns the error code
     *
     * @return the error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the nested <code>Exception</code> object
     *
     * @return the nested <code>Exception</code> object
     */
    public Exception getNestedException() {
        return this.nestedException;
    }
}
