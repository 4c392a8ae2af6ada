package com.dranetor.reports.common;

/**
 * Wrapping class for {@link IndexOutOfBoundsException}.
 */
@SuppressWarnings("serial")
public class CrystalIndexOutOfBoundsException extends IndexOutOfBoundsException implements ICrystalThrowable {
  /**
   * The resource key for this exception class, if no args.
   */
  private static final String KEY_PLAIN = "IndexOutOfBoundsException";

  /**
   * The resource key for this exception class, if with an arg.
   */
  private static final String KEY_WITH_MESSAGE = "IndexOutOfBoundsExceptionWithMessage";

  /**
   * The localized resources for {@link #exception}.
   */
  private static final CrystalResourcesFactory resourcesFactory = CommonResources.getFactory();

  /**
   * The wrapped exception object.
   */
  private final GeneralException exception;

  /**
   * Creates an <b>IndexOutOfBoundsException</b> with a detail message.
   * @param message a description of the index out of range.
   */
  public CrystalIndexOutOfBoundsException(String message) {
    // The superclass gets no message. getMessage and getLocalizedMessage both answer from the
    // wrapped exception, so only the resource text is ever seen.
    super();
    exception = new GeneralException(message, "", resourcesFactory, KEY_PLAIN);
  }

  /**
   * Creates an <b>IndexOutOfBoundsException</b> with a detail message.
   *
   * @param index the index value.
   * @param message a description of the index out of range.
   */
  public CrystalIndexOutOfBoundsException(String index, String message) {
    super(message);
    // The message is the only format argument for the KEY_WITH_MESSAGE resource text.
    Object[] args = new Object[] { message };
    exception = new GeneralException(index, message, resourcesFactory, KEY_WITH_MESSAGE, args);
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#printStackTrace()
   */
  @Override
  public void printStackTrace() {
    // This prints the wrapped exception's trace rather than this object's own trace. That trace is
    // captured inside this constructor.
    exception.printStackTrace();
  }

  /**
   * Gets the resource key for this exception class.
   * @return The resource identifier.
   */
  public String getResourceKey() {
    return exception.getResourceKey();
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.ICrystalThrowable#getRootCauseIdentifier()
   */
  @Override
  public String getRootCauseIdentifier() {
    return exception.getRootCauseIdentifier();
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public final String getMessage() {
    // This is final so a subclass cannot bypass the resource-based text from the wrapped
    // exception.
    return exception.getMessage();
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getLocalizedMessage()
   */
  @Override
  public String getLocalizedMessage() {
    return exception.getLocalizedMessage();
  }

  /**
   * Returns true if the exception was caused by another exception of the specific type, or one of its subclasses.
   *
   * @param causeType one of the classes of {@link Throwable}
   * @param <T> the specific type to check - <b>causeType</b> must subclass {@link Throwable}
   * @return true if the exception is caused by an exception of the type <b>causeType</b> or one of its subclasses.
   */
  public <T extends Throwable> boolean isCausedBy(Class<T> causeType) {
    return exception.isCausedByA(causeType);
  }

  /**
   * Finds and returns the first exception of the given type that caused this exception.
   *
   * @param causeType one of the classes of {@link Throwable}
   * @param <T> the specific type to find - <b>causeType</b> must subclass {@link Throwable}
   * @return an instance of the requested exception
   */
  public <T extends Throwable> T findCause(Class<T> causeType) {
    return exception.findCause(causeType);
  }
}
