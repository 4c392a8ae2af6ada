package com.renrotor.prompting.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads and caches resource bundles per locale; the cache is synchronized so concurrent lookups
 * are allowed.
 */
public class PromptingResourcesFactory
{

   // Resource files base name
   private String bundleName;   
   
   // Class loader to use when attempting resource bundle loads
   private ClassLoader classLoader = null;
   
   // Cache of loaded resources
   private Map<Locale, PromptingResources> resourcesCache = Collections
            .synchronizedMap(new HashMap<Locale, PromptingResources>());

   // Pseudo-locale: constants used for selecting/using pseudo-localization
   // facility
   private static final String PSEUDO_LANGUAGE = "xx";
   /**
    * If a bundle exists for this pseudo-locale, it is served for every locale.
    */
   private static final Locale PSEUDO_LOCALE = new Locale(PSEUDO_LANGUAGE, "", "");

   private static PromptingResourcesFactory DEFAULT_FACTORY = new PromptingResourcesFactory(
            "com.renrotor.prompting.exceptions.prompting");
   
   public static PromptingResourcesFactory getDefault()
   {
      return DEFAULT_FACTORY;
   }
   
   public PromptingResourcesFactory(String bundleName)
   {
      this.bundleName = bundleName;
   }
   
   public PromptingResourcesFactory(String bundleName, ClassLoader classLoader)
   {
      this.bundleName = bundleName;
      this.classLoader = classLoader;
   }
   
   // Obtain resources for a Locale (loading them if necessary)
   public PromptingResources getResources(Locale locale)
   {
      // Chinese locales: traditional Chinese for the country codes
      // "TW", "HK", "MO" and "MY", simplified Chinese otherwise.
      if (locale.getLanguage().equals("zh"))
      {
         // Country alone decides the Chinese variant, so for example zh_SG maps to simplified
         // Chinese.
         if (locale.getCountry().equals("TW")
               || locale.getCountry().equals("HK")
               || locale.getCountry().equals("MO")
               || locale.getCountry().equals("MY"))
            locale = Locale.TRADITIONAL_CHINESE;
         else
            locale = Locale.SIMPLIFIED_CHINESE;
      }

      // See if resources in cache

      PromptingResources resources = resourcesCache.get(locale);

      // A cached pseudo-locale bundle wins over loading and is stored under the requested locale
      // too.
      if (resources == null)
      {
         // Check in pseudo-locale cache
         resources = resourcesCache.get(PSEUDO_LOCALE);

         // Check in cache
         if (resources != null)
            resourcesCache.put(locale, resources);
      }

      if (resources == null)
      {
         // Resources not in cache: see if they exist in the system

         resources = loadResources(locale);
      }

      // Return resources (null if none found)

      return resources;
   }
   /**
    * Returns null when no bundle is found at all; the pseudo-locale bundle is tried first.
    */
   private PromptingResources loadResources(Locale locale)
   {
      // Default response is no resources.
      PromptingResources resources = null;

      // Helper vars.
      ResourceBundle helperResourceBundle = null;
      Locale helperLocale;
      
      // Attempt to load resource bundle.
      try
      {
         // Check for pseudo-localization using provided class loader if present
         
         if (classLoader == null)
            helperResourceBundle = ResourceBundle.getBundle(bundleName, PSEUDO_LOCALE);
         else
            helperResourceBundle = ResourceBundle.getBundle(bundleName, PSEUDO_LOCALE,
                                                            classLoader);
         
         // getBundle may fall back to the default or base bundle, so the pseudo-locale counts only
         // when the loaded bundle's locale matches exactly.
         if (helperResourceBundle == null || !helperResourceBundle.getLocale().equals(PSEUDO_LOCALE))
         {
            // Get the resource bundle using Java rules, and provided class loader if present
            
            if (classLoader == null)
               helperResourceBundle = ResourceBundle.getBundle(bundleName, locale);
            else
               helperResourceBundle = ResourceBundle
                        .getBundle(bundleName, locale, classLoader);
         }
      }
      catch (MissingResourceException mre)
      {
         // Any errors, bundle will not be loaded
         return null;
      }

      // Check if we were able to get a bundle
      if (helperResourceBundle != null)
      {
         // Get locale of the bundle as loaded
         helperLocale = helperResourceBundle.getLocale();

         // Check the cache again by the locale of the loaded bundle.
         if (resourcesCache.containsKey(helperLocale))
         {
            // Loaded bundle is already in cache. Use it.
            resources = resourcesCache.get(helperLocale);

            // Also add it to the cache by the desired locale so that
            // the loaded bundle will be found quickly next time.
            resourcesCache.put(locale, resources);

            // Return the loaded resources.
            return resources;
         }

         // Create object to hold loaded resources bundle.
         resources = new PromptingResources(helperResourceBundle);

         // Add resources to cache using requested locale
         resourcesCache.put(locale, resources);

         // Add resources to cache using actual locale if desired
         // locale name doesn't match actual locale.
         if (!helperLocale.equals(locale))
            resourcesCache.put(helperLocale, resources);

         // Return loaded resources.
         return resources;
      }
      else
      {
         // No bundle so no resources.
         return null;
      }
   }
   
}
