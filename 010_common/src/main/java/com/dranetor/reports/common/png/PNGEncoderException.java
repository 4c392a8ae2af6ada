package com.dranetor.reports.common.png;

/**
 * This exception is thrown when encoding a .png fails. The message contains the error
 * description for the code, the source class, the method, the error message and the
 * nested exception, if any.
 *
 */
public class PNGEncoderException extends Exception
{
  /**
   * Built once in the constructor and returned by both getMessage() and toString().
   */
  private String message;
  private int code;
  private Exception cause;

  /**
   * Constructs a PNGEncoderException with the specified source Object and its class name,
   * the error code, method signature, and error message.
   * @param source the source Object of the exception
   * @param errorCode the error code
   * @param methodSignature the name and parameter signature of the method
   * @param errorMessage the error message
   */
  public PNGEncoderException(
    Object source,
    int errorCode,
    String methodSignature,
    String errorMessage)
  {
    this(source, errorCode, methodSignature, errorMessage, null);
  }

  /**
     * Constructs a PNGEncoderException with the specified source Object whose class name
     * is written to the exception message, the error code, method signature, error
     * message, and the Exception that caused the exception to be thrown (if any).
     * 
     * @param source the source Object of the exception
     * @param errorCode the error code
     * @param methodSignature the name and parameter signature of the method
     * @param errorMessage the error message
     * @param causingException the Exception that caused the exception to be thrown, or
     * null if no such Exception exists
     */
  public PNGEncoderException(
    Object source,
    int errorCode,
    String methodSignature,
    String errorMessage,
    Exception causingException)
  {
    this.code = errorCode;
    this.cause = causingException;

    // pick the correct message based on the code, and add the code text
    String defaultErrString = "Undefined Error Code";
    // The lookup assumes a non-negative code. Codes at or past the table end keep the default
    // text.
    if (code < PNGConstants.ERROR_MESSAGES.length)
      defaultErrString = PNGConstants.ERROR_MESSAGES[code];
    String sourceName = "Null Source Class";
    if (source != null)
    {
      sourceName = source.getClass().getName();
    }
    // Example: a null argument to setInfo() on a text chunk gives "A null parameter was passed to
    // a method * Source: com.dranetor.reports.common.png.PNGTextChunk * Method:
    // setInfo(PNGInfo) * Message: null parameter".
    message
      = defaultErrString
        + " * Source: "
        + sourceName
        + " * Method: "
        + methodSignature
        + " * Message: "
        + errorMessage;

    // add additional error/cause information if exists
    if (cause != null)
    {
      // Only the nested exception's class name and message are appended, one level deep.
      String nestedException = cause.getClass().getName();
      nestedException += " * Nested Message: " + cause.getMessage();
      message += " * Nested Exception: " + nestedException;
    }
  }

  /**
   * @return a String containing the error message built by the constructor.
   */
  public String toString()
  {
    return message;
  }

  /**
   * Returns a String containing the error message built by the constructor.
   * 
   * @return a String containing the error message built by the constructor.
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Returns the error code specified in the constructor.
   * 
   * @return the error code specified in the constructor.
   */
  public int getCode()
  {
    return code;
  }

  /**
   * Returns the exception that caused this exception to be thrown, or null if no such
   * exception exists.
   * 
   * @return the exception that caused this exception to be thrown, or null if no such
   *         exception exists.
   */
  public Exception getNestedException()
  {
    // PNGEncoder.encode() uses this to tell a stream IOException apart from other chunk failures.
    return cause;
  }

}
