package com.dranetor.reports.common;

/**
 * All RAS exceptions are required to implement {@link ICrystalThrowable}.
 */
public interface ICrystalThrowable {

  /**
   * <p>
   * Identifies the original exception in the stack trace.
   * </p>
   * <p>
   * This method is useful for detecting types of error that could indicate recurring problems.
   * </p>
   * @return the identifier of the original exception.
   */
  String getRootCauseIdentifier();

  /**
   * Gets the localized error message based on the default locale.
   * @return The message, and the full stack trace, localized to the control's locale.
   */
  String getLocalizedMessage();
}
