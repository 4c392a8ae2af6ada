/*
 * A render result exposes only its format; IPromptingHTMLRenderResult adds the HTML.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingRenderResult
{
  public abstract String getFormat();
}
