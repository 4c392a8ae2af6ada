/*
 * Prompting starts from units, an info provider and options, then continues with feedback; either
 * step can throw PromptingException.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptEngine
{
  public abstract IPromptingResult startPrompting(IPromptingUnits units, IPromptingInfoProvider infoProvider, IPromptingOption option)
    throws PromptingException;
 
  public abstract IPromptingResult processPrompting(IPromptingFeedback feedback)
    throws PromptingException;
}
