/*
 * Declares prompting feedback carrying a format name and a settable context handle.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingFeedback
{
    String getFormat ();

    String getContextHandle ();

    void setContextHandle (String handle);
}
