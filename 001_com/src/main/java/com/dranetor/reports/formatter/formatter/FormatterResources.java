/*
 * Static access point to the formatter's localized resources: one shared factory built from a
 * fixed bundle name, from which callers get per-locale resources or load a single string by its
 * ID.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class FormatterResources {
   private static final CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.formatter.formatter.formatter");

   public static CrystalResourcesFactory getFactory() {
      return factory;
   }

   public static CrystalResources getInstance(Locale locale) {
      return factory.getInstance(locale);
   }

   public static String loadString(Locale locale, String stringID) {
      return getInstance(locale).loadString(stringID);
   }

   /**
    * The private constructor keeps this static holder from being instantiated.
    */
   private FormatterResources() {
   }
}
