/*
 * Every render option reports its format string and carries a settable LocaleID.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.LocaleID;

public abstract interface IPromptingRenderOption
{
  public abstract String getFormat();
 
  public abstract LocaleID getLocaleID();
 
  public abstract void setLocaleID(LocaleID localeID);
}
