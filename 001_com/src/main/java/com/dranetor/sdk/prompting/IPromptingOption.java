/*
 * Declares a holder for one render option, readable and replaceable.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingOption
{
   IPromptingRenderOption getRenderOption();
   void setRenderOption(IPromptingRenderOption renderOption);
}
