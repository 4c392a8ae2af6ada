package com.dranetor.reports.common;

/**
 * Thrown when a parameter that is not prompted for gets no valid values from its initial-value
 * formula. The cause, which may be null, is the formula error met while computing those values.
 */
public class HiddenParameterMissingValueException extends CrystalRuntimeException
{
  public HiddenParameterMissingValueException(String subsystem, Throwable cause)
  {
    super(subsystem, "", CommonResources.getFactory(), "HiddenParameterMissingValue", cause);  //$NON-NLS-1$
  }
}
