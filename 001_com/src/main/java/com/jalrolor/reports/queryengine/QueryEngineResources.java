package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * This class is used to retrieve language specific strings for the query engine.
 */
public final class QueryEngineResources
{
   /**
    * The CrystalResourcesFactory instance for this package.
    */
   private static CrystalResourcesFactory factory =
      new CrystalResourcesFactory("com.jalrolor.reports.queryengine.queryengine");

   /**
    * Returns the CrystalResourcesFactory for this package.
    */
   public static CrystalResourcesFactory getFactory()
   {
      return factory;
   }

   /**
    * Returns the CrystalResources for a particular locale.
    */
   public static CrystalResources getInstance(Locale locale)
   {
      return factory.getInstance(locale);
   }

   /**
    * Loads the string resource that has the given resource ID for the given locale.
    */
   public static String loadString(Locale locale, String messageID)
   {
      return getInstance(locale).loadString(messageID);
   }

   /**
    * This class is not meant to be constructed.
    */
   private QueryEngineResources()
   {
   }
}
