/*
 * Static holder for one MessageCatalog named after the formatter package. getInstance resolves
 * locale-specific resources from it, and loadString reads one key. The private constructor
 * prevents instances.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.MessageCatalog;
import com.dranetor.reports.common.MessageResources;

import java.util.Locale;

public final class FormatterResources
{
  private static MessageCatalog factory=new MessageCatalog("com.dranetor.reports.formatter.formatter.formatter");;

  public static MessageCatalog getFactory()
  {
    return factory;
  }

  public static MessageResources getInstance(Locale locale)
  {
    return factory.getResources(locale);
  }

  public static String loadString(Locale locale,String key)
  {
    return getInstance(locale).getString(key);
  }

  private FormatterResources()
  {
  }
}
