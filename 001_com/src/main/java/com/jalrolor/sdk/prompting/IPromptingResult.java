/*
 * Reports the outcome of a prompting step as a status code, a context handle, a render result and
 * the resolve units.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingResult
{
  /**
   * Status codes for getStatus are 0 for OK and 1 for prompt, though setStatus accepts any int.
   */
  public static final int PROMPT_RESULT_STATUS_OK = 0;
  public static final int PROMPT_RESULT_STATUS_PROMPT = 1;
 
  public abstract int getStatus();
 
  public abstract void setStatus(int status);
 
  public abstract String getContextHandle();
 
  public abstract void setContextHandle(String contextHandle);
 
  public abstract IPromptingRenderResult getRenderResult();
 
  public abstract void setRenderResult(IPromptingRenderResult renderResult);
 
  public abstract IPromptingResolveUnits getResolveUnits();
 
  public abstract void setResolveUnits(IPromptingResolveUnits resolveUnits);
}
