package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * This class is used to retrieve language specific strings for the given
 * package.
 */
public final class TotallerResources
{
   /**
    * The CrystalResourcesFactory instance for this package.
    */
   private static CrystalResourcesFactory factory =
      new CrystalResourcesFactory("com.jalrolor.reports.totaller.totaller");

   /**
    * Returns the CrystalResourcesFactory for this package.
    *
    * @return The CrystalResourcesFactory for this package.
    */
   public static CrystalResourcesFactory getFactory()
   {
      // Return it.
      return factory;
   }

   /**
    * Returns the CrystalResources for a particular locale.
    *
    * @param locale  The locale for the CrystalResources requested.
    *
    * @return The CrystalResources requested.
    */
   public static CrystalResources getInstance(Locale locale)
   {
      // Get the CrystalResources instance for this factory and return it.
      return factory.getInstance(locale);
   }

   /**
    * Loads the string resource that has the given resource ID for the given
    * locale.
    *
    * @param locale     The locale of the string to load.
    * @param messageID  The ID of the string resource to load.
    * @return           A String containing the message text.
    */
   public static String loadString(Locale locale, String messageID)
   {
      // Get the CrystalResources instance for the given locale.
      CrystalResources resources = getInstance(locale);

      // Return the string.
      return resources.loadString(messageID);
   }

   /**
    * This class is not meant to be constructed.
    */
   private TotallerResources()
   {
   }
}
