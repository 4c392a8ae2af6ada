package com.dranetor.reports.common;

/**
 * Wrapping class for {@link NullPointerException}, with a resource-based message like
 * {@link CrystalIllegalArgumentException}. Thrown where a required argument or object is null.
 */
@SuppressWarnings("serial")
public class CrystalNullPointerException extends NullPointerException implements ICrystalThrowable {
  /**
   * The resource key for this exception class, if no args.
   */
  private static final String KEY_PLAIN = "NullPointerException";

  /**
   * The resource key for this exception class, if with an arg.
   */
  private static final String KEY_WITH_MESSAGE = "NullPointerExceptionWithMessage";

  private static final CrystalResourcesFactory resourcesFactory = CommonResources.getFactory();

  /**
   * The wrapped exception object.
   */
  private final GeneralException exception;

  /**
   * @param componentId identifies where the null was found.
   */
  public CrystalNullPointerException(String componentId) {
    super();
    exception = new GeneralException(componentId, "", resourcesFactory, KEY_PLAIN);
  }

  /**
   * @param componentId identifies where the null was found.
   * @param message names what was null.
   */
  public CrystalNullPointerException(String componentId, String message) {
    super(message);
    exception = new GeneralException(componentId, message, resourcesFactory, KEY_WITH_MESSAGE,
        new Object[] { message });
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
