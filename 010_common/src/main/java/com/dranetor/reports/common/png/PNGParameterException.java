package com.dranetor.reports.common.png;

/**
 * This exception class is thrown when a parameter passed to a PNG encoder method is
 * invalid. For information about the cause, call getMessage() or getCode().
 */
public class PNGParameterException extends PNGEncoderException
{

  /**
   *Constructs a PNGParameterException with the specified source Object whose class
   *name is written to the exception message, the error code, method signature,
   *and error message.
   * 
   * @param source the source Object of the exception
   * @param errorCode the error code
   * @param methodSignature the name and parameter signature of the method
   * @param errorMessage the error message
   */
  public PNGParameterException(
    Object source,
    int errorCode,
    String methodSignature,
    String errorMessage)
  {
    // Passes a null cause, so getNestedException() returns null and the message has no nested
    // exception part.
    this(source, errorCode, methodSignature, errorMessage, null);
  }

  /**
   *Constructs a PNGParameterException with the specified source Object whose class
   *name is written to the exception message, the error code, method signature,
   *error message, and the Exception that caused the exception to be thrown.
   * 
   * @param source the source Object of the exception
   * @param errorCode the error code
   * @param methodSignature the name and parameter signature of the method
   * @param errorMessage the error message
   * @param causingException the Exception that caused the exception to be thrown
   */
  public PNGParameterException(
    Object source,
    int errorCode,
    String methodSignature,
    String errorMessage,
    Exception causingException)
  {
    // The superclass builds the whole message from these values. This class adds no state, so
    // callers catching either type read the same code and message.
    super(source, errorCode, methodSignature, errorMessage, causingException);
  }

}
