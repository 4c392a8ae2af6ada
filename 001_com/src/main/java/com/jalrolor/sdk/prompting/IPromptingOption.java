/*
 * Wraps the render option used for prompting as a settable property.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingOption
{
  public abstract IPromptingRenderOption getRenderOption();
 
  public abstract void setRenderOption(IPromptingRenderOption renderOption);
}
