/*
 * Holds one shared MessageCatalog for this package and offers static helpers that resolve a
 * locale's messages and look up plain or one-argument strings. RowSetException keys such as
 * UnexpectedFieldType are resolved against this catalog.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.LocalizedMessages;
import com.dranetor.reports.common.MessageCatalog;

import java.util.Locale;

final class DataInterfaceResources
{
  private static MessageCatalog factory = new MessageCatalog("com.dranetor.reports.reportdefinition.datainterface.datainterface");
  
  public static MessageCatalog getFactory()
  {
    return factory;
  }
  
  public static LocalizedMessages getInstance(Locale locale)
  {
    return factory.getMessages(locale);
  }
  
  public static String loadString(Locale locale, String key)
  {
    // Each call resolves the locale's messages through the catalog again before the lookup.
    return getInstance(locale).loadString(key);
  }
  
  public static String loadMessage(Locale locale, String key, String argument)
  {
    return getInstance(locale).loadMessage(key, argument);
  }
  
  /**
   * The private constructor keeps the class purely static.
   */
  private DataInterfaceResources() {}
}
