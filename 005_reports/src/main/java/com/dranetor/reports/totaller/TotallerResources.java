/*
 * Shares one MessageCatalog for the totaller messages: getInstance picks the bundle for a locale,
 * and loadString reads one message from that bundle by key. The private constructor leaves only
 * the static methods.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.MessageBundle;
import com.dranetor.reports.common.MessageCatalog;

import java.util.Locale;

public final class TotallerResources {
   private static MessageCatalog factory = new MessageCatalog("com.dranetor.reports.totaller.totaller");

   public static MessageCatalog getFactory() {
      return factory;
   }

   public static MessageBundle getInstance(Locale locale) {
      return factory.getBundle(locale);
   }

   public static String loadString(Locale locale, String key) {
      return getInstance(locale).getMessage(key);
   }

   private TotallerResources() {
   }
}
