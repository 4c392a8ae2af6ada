package com.dranetor.reports.common;

/**
 * An exception indicating an error while attempting to recycle the original order group. 
 */
public class RecyclingOriginalOrderGroupException extends CrystalRuntimeException
{
  /**
   * Constructs this exception with the specified <code>subsystem</code> and <code>component</code>.
   * 
   * @param subsystem the subsystem in which the exception occurred.
   * @param component the subsystem's component in which the exception occurred.
   */
  public RecyclingOriginalOrderGroupException(String subsystem, String component)
  {
    // The message key is fixed, so every instance reports the same resource message whatever the
    // caller.
    super(subsystem, component, CommonResources.getFactory(), "FailedToRecycleOriginalOrderGrouping");  //$NON-NLS-1$
  }

  /**
   * Constructs this exception with the specified <code>subsystem</code>, <code>component</code>, and <code>cause</code>.
   * 
   * @param subsystem the subsystem in which the exception occurred.
   * @param component the subsystem's component in which the exception occurred.
   * @param cause the causal exception.
   */
  public RecyclingOriginalOrderGroupException(String subsystem, String component, Throwable cause)
  {
    // Uses the same key as the constructor without a cause, with the cause added to the chain.
    super(subsystem, component, CommonResources.getFactory(), "FailedToRecycleOriginalOrderGrouping", cause);  //$NON-NLS-1$
  }

  /**
   * Constructs this exception with the specified <code>subsystem</code>, <code>component</code>, and <code>cause</code>.
   * 
   * @param subsystem the subsystem in which the exception occurred.
   * @param component the subsystem's component in which the exception occurred.
   * @param cause the causal exception.
   */
  public RecyclingOriginalOrderGroupException(String subsystem, String component, CrystalException cause)
  {
    // This form does not pass the key above; the message comes from the wrapped CrystalException.
    super(subsystem, component, cause);
  }
}
