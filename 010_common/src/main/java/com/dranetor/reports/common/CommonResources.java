/*
 * Holds one shared ResourceFactory for the common bundle; loadString fetches the locale's
 * LocalizedStrings from it on every call, then reads the key.
 */
package com.dranetor.reports.common;

import java.util.Locale;

public final class CommonResources {

   private static ResourceFactory factory = new ResourceFactory("com.dranetor.reports.common.common");

   public static ResourceFactory getFactory() {
     return factory;
   }

   public static LocalizedStrings getInstance(Locale locale) {
      return factory.getBundle(locale);
   }

   public static String loadString(Locale locale, String key) {
      return getInstance(locale).getString(key);
   }

   private CommonResources() {
      super();
   }

}
