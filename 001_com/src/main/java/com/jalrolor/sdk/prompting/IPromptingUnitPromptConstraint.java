/*
 * Constrains one prompt, named by string, with its current and default value lists and a read-only
 * flag.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingUnitPromptConstraint
{
  public abstract String getPromptName();
 
  public abstract void setPromptName(String promptName);
 
  public abstract IValues getCurrentValues();
 
  public abstract void setCurrentValues(IValues currentValues);
 
  public abstract IValues getDefaultValues();
 
  public abstract void setDefaultValues(IValues defaultValues);
 
  public abstract boolean getReadOnly();
 
  public abstract void setReadOnly(boolean readOnly);
}
