/*
 * Declares render settings: a read-only format, plus a settable locale, PVL and page name.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.LocaleID;

public interface IPromptingRenderOption {
   String getFormat();

   LocaleID getLocaleID();
   void setLocaleID(LocaleID localeID);

   LocaleID getPVL();
   void setPVL(LocaleID pvl);

   String getPageName();
   void setPageName(String pageName);
}
