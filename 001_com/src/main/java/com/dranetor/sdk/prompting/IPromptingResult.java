/*
 * Declares a prompting outcome: an integer status (constants 0 for OK and 1 for PROMPT), a context
 * handle string, a render result and resolve units, all settable.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingResult
{
   public static final int PROMPT_RESULT_STATUS_OK = 0;
   public static final int PROMPT_RESULT_STATUS_PROMPT = 1;

   int getStatus();
   void setStatus(int status);

   String getContextHandle();
   void setContextHandle(String contextHandle);

   IPromptingRenderResult getRenderResult();
   void setRenderResult(IPromptingRenderResult result);

   IPromptingResolveUnits getResolveUnits();
   void setResolveUnits(IPromptingResolveUnits resolveUnits);
}
