package com.dranetor.reports.common;

/**
 * Wrapping class for {@link IllegalArgumentException}, with a resource-based message like
 * {@link CrystalIndexOutOfBoundsException}.
 */
@SuppressWarnings("serial")
public class CrystalIllegalArgumentException extends IllegalArgumentException implements ICrystalThrowable {
  /**
   * The resource key for this exception class, if no args.
   */
  private static final String KEY_PLAIN = "IllegalArgumentException";

  /**
   * The resource key for this exception class, if with an arg.
   */
  private static final String KEY_WITH_MESSAGE = "IllegalArgumentExceptionWithMessage";

  private static final CrystalResourcesFactory resourcesFactory = CommonResources.getFactory();

  /**
   * The wrapped exception object.
   */
  private final GeneralException exception;

  /**
   * @param componentId identifies where the argument was rejected.
   */
  public CrystalIllegalArgumentException(String componentId) {
    super();
    exception = new GeneralException(componentId, "", resourcesFactory, KEY_PLAIN);
  }

  /**
   * @param componentId identifies where the argument was rejected.
   * @param message a description of the illegal argument.
   */
  public CrystalIllegalArgumentException(String componentId, String message) {
    super(message);
    exception = new GeneralException(componentId, message, resourcesFactory, KEY_WITH_MESSAGE,
        new Object[] { message });
  }

  /**
   * @param message a description of the illegal argument.
   * @param cause the exception that made the argument illegal.
   */
  public CrystalIllegalArgumentException(String message, Throwable cause) {
    super(message, cause);
    exception = new GeneralException(message, "", resourcesFactory, KEY_WITH_MESSAGE,
        new Object[] { message }, cause);
  }

  @Override
  public String getRootCauseIdentifier() {
    return exception.getRootCauseIdentifier();
  }

  @Override
  public final String getMessage() {
    return exception.getMessage();
  }

  @Override
  public String getLocalizedMessage() {
    return exception.getLocalizedMessage();
  }
}
