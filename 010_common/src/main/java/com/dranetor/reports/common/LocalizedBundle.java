package com.dranetor.reports.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Loads and caches localized strings per locale for one resource bundle.
 * <p>
 * Note: the returned strings may belong to a different locale than the one
 * requested when no bundle exists for that locale.
 */
public final class LocalizedBundle {
    /** Base name of the resource bundle. */
    private String baseName;

    /**
     * Null means ResourceBundle.getBundle is called without an explicit loader.
     */
    private ClassLoader loader = null;

    /** Hashmap to keep cached ResourceBundles */
    private Map cache = Collections.synchronizedMap(new HashMap());

    /** Single default language (also default locale) for any bundles. */
    private static final String DEFAULT_LANGUAGE = "xx";

    /**
     * Fixed locale under which the shared default bundle is looked up and cached.
     */
    private static final Locale DEFAULT_LOCALE = new Locale(DEFAULT_LANGUAGE, "", ""); 

    /** Creates a bundle of localized strings.
     * @param baseName the base name of the resource bundle.
     */
    public LocalizedBundle(String baseName) {
        this.baseName = baseName;
    }

    public LocalizedBundle(String baseName, ClassLoader classLoader) {
        this.baseName = baseName;
        this.loader = classLoader;
    }

     /**
      * Returns the localized strings for the specified locale.  A cached
      * bundle for the default locale is used for any locale.
      * @param locale the application locale for which a bundle is desired
      * @return the localized strings, or null if no bundle can be found
      */
     public LocalizedStrings getBundle(Locale locale) {
         // Once the default bundle is cached, any locale without its own entry is mapped to it,
         // even if a bundle for that locale exists.
         LocalizedStrings bundle = (LocalizedStrings)cache.get(locale);
         if (bundle == null) {
             bundle = (LocalizedStrings)cache.get(DEFAULT_LOCALE);
             if (bundle != null) cache.put(locale, bundle);
         }
         if (bundle == null) {
             // Reached only before the default bundle is cached; the result may be null.
             bundle = loadBundle(locale);
         }
         return bundle;
     }

    private LocalizedStrings loadBundle(Locale locale) {
        ResourceBundle bundle = null;
        try {
            if (loader == null)
                bundle = ResourceBundle.getBundle(baseName, DEFAULT_LOCALE);
            else
                bundle = ResourceBundle.getBundle(baseName, DEFAULT_LOCALE, loader);
            // getBundle falls back through the JVM default locale and the base bundle, so the
            // result can carry another locale. Only an exact DEFAULT_LOCALE match is kept;
            // otherwise the requested locale is loaded instead.
            if (bundle == null || !bundle.getLocale().equals(DEFAULT_LOCALE)) {
                if (loader == null)
                    bundle = ResourceBundle.getBundle(baseName, locale);
                else
                    bundle = ResourceBundle.getBundle(baseName, locale, loader);
            }

        } catch (MissingResourceException mre) {
            // The failure is logged and null is returned. Nothing is cached, so the next call
            // tries again.
            String message = "Unable to locate the resource bundle " + baseName + ".";
            Logger.getLogger("com.dranetor.reports.common").error(message, mre);
        }
        if (bundle != null) {
            Locale loc = bundle.getLocale();
            // Keeps one LocalizedStrings per resolved locale: a request for fr_CA that resolves to
            // fr reuses or registers the fr wrapper under both keys. The map is synchronized per
            // call only, so two threads may build separate wrappers; the later put wins.
            if (cache.containsKey(loc)) {
                LocalizedStrings localizedBundle = (LocalizedStrings)cache.get(loc);
                cache.put(locale, localizedBundle);
                return localizedBundle;
            } else {
                LocalizedStrings newLocalizedBundle = new LocalizedStrings(bundle);
                cache.put(locale, newLocalizedBundle);
                if (!loc.equals(locale)) cache.put(loc, newLocalizedBundle);
                return newLocalizedBundle;
            }

        } else {
            return null;
        }
    }
}
