/*
 * Extends prompting feedback with a settable version number, plus values and context carried as
 * strings.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingHTMLFeedback extends IPromptingFeedback
{
    int getVersion ();

    void setVersion (int value);

    String getValues ();

    void setValues (String value);

    String getContext ();

    void setContext (String value);
}
