/*
 * Carries the rendered HTML with the names of its submit, cancel, update and reset methods, each
 * as a settable string; the format comes from IPromptingRenderResult.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingHTMLRenderResult extends IPromptingRenderResult
{
  public abstract String getHTML();
 
  public abstract void setHTML(String html);
 
  public abstract String getSubmitMethod();
 
  public abstract void setSubmitMethod(String submitMethod);
 
  public abstract String getCancelMethod();
 
  public abstract void setCancelMethod(String cancelMethod);
 
  public abstract String getUpdateMethod();
 
  public abstract void setUpdateMethod(String updateMethod);
 
  public abstract String getResetMethod();
 
  public abstract void setResetMethod(String resetMethod);
}
