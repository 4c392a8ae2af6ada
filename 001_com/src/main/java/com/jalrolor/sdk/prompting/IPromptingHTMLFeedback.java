/*
 * HTML feedback adds the submitted values and a context, both carried as plain strings.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingHTMLFeedback extends IPromptingFeedback
{
  public abstract String getValues();
 
  public abstract void setValues(String values);
 
  public abstract String getContext();
 
  public abstract void setContext(String context);
}
