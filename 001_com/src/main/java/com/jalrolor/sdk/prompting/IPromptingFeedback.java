/*
 * Feedback carries a format string and a settable context handle.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingFeedback
{
  public abstract String getFormat();
 
  public abstract String getContextHandle();
 
  public abstract void setContextHandle(String contextHandle);
}
