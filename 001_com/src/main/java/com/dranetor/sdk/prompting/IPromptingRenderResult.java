/*
 * Declares a render result that reports only its format string.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingRenderResult {
   String getFormat();
}
