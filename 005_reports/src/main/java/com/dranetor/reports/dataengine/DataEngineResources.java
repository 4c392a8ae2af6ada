/*
 * Holds one shared message catalog for the data engine's resource bundle and resolves
 * locale-specific strings from it.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.MessageCatalog;
import com.dranetor.reports.common.LocalizedStrings;

import java.util.Locale;

public final class DataEngineResources
{
  private static MessageCatalog factory = new MessageCatalog("com.dranetor.reports.dataengine.dataengine");

  public static MessageCatalog getFactory() {
    return factory;
  }

  public static LocalizedStrings getInstance(Locale locale) {
    return DataEngineResources.factory.forLocale(locale);
  }

  /**
   * Looks up messageName in the catalog's strings for the given locale in a single call.
   */
  public static String loadString(Locale locale, String messageName) {
    return getInstance(locale).getString(messageName);
  }

  private DataEngineResources()
  {
  }
}
