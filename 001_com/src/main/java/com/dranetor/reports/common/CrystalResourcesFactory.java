package com.dranetor.reports.common;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;

/**
 * The {@code CrystalResourcesFactory} is a utility class that is used to load the appropriate resource bundles.
 * <p>
 * By default, the {@code CrystalResourcesFactory} will use the default {@link ResourceBundle} class loading to load
 * the bundles. This may be changed by specifying a different {@link ClassLoader} in the constructor.
 *
 * <b>Note:</b> The {@code CrystalResourcesFactory} is thread safe.
 *
 * @see ResourceBundle
 */
public final class CrystalResourcesFactory {
  /**
   * The base name of the resource bundle, a fully qualified class name; this is the basis for all loads attempted
   * through the instance.
   */
  private String baseName;

  /**
   * The classloader used to load the resource bundle.
   */
  private ClassLoader classLoader = null;

  /**
   * A discardable cache of the resource bundles; this cache avoids the reload of the bundles and warms the cache for
   * better performance.
   */
  private Map<Locale, CrystalResources> cache = new ConcurrentHashMap<Locale, CrystalResources>();

  /**
   * The language code used by the fallback locale.
   */
  private static final String FALLBACK_LANGUAGE = "xx";

  /**
   * The {@link Locale} used to look up the fallback bundle.
   */
  private static final Locale FALLBACK_LOCALE = new Locale(FALLBACK_LANGUAGE, "", "");

  /**
   * Creates the {@code CrystalResourcesFactory}.
   * @param baseName the base name of the resource bundle, a fully qualified class name; this is the basis for all
   * loads attempted through the instance.
   */
  public CrystalResourcesFactory(String baseName) {
    this.baseName = baseName;
  }

  /**
   * Creates the {@code CrystalResourcesFactory}.
   * @param baseName the base name of the resource bundle, a fully qualified class name; this is the basis for all
   * loads attempted through the instance.
   * @param classLoader The classloader to use.
   */
  public CrystalResourcesFactory(String baseName, ClassLoader classLoader) {
    this.baseName = baseName;
    this.classLoader = classLoader;
  }

  /**
   * Loads a {@link CrystalResources} object bound to the locale that was set on the thread.
   * <p>
   * If the resource bundle associated with the thread's locale is not loaded at this time, this method may take some
   * time to execute.
   * @return {@link CrystalResources} a localized {@code ResourceBundle} bound to the thread's product locale; null if
   * no resource bundle could be loaded.
   */
  public CrystalResources getInstance() {
    // use the locale set on the thread
    return getInstance(ThreadLocaleInformation.GetProductLocale());
  }

  /**
   * Loads a {@link CrystalResources} object bound to the specified locale.
   * <p>
   * If the resource bundle associated with the specified locale is not loaded at this time, this method may take
   * some time to execute.
   * @param locale the locale to use to load the resource.
   * @return {@link CrystalResources} a localized {@code ResourceBundle} bound to the specified locale; null if no
   * resource bundle could be loaded.
   */
  public CrystalResources getInstance(Locale locale) {
    // fix the language to the ones used by CR
    if (locale.getLanguage().equals("zh")) {
      // The locale must not be null. Chinese collapses to two bundles: TW, HK, MO and MY map to
      // zh_TW, and every other zh locale, including zh with no country, maps to zh_CN.
      if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")
          || locale.getCountry().equals("MO") || locale.getCountry().equals("MY")) {
        locale = Locale.TRADITIONAL_CHINESE;
      }
      else {
        locale = Locale.SIMPLIFIED_CHINESE;
      }
    }

    // try to get the resource bundle from the cache
    CrystalResources resources = cache.get(locale);

    if (resources == null) {
      // it is not bound to "locale" - check if the fallback locale is cached
      resources = cache.get(FALLBACK_LOCALE);
      // Once the fallback bundle is cached, every new locale is bound to it. Later lookups then
      // hit the cache directly without calling loadResources.
      if (resources != null) {
        cache.put(locale, resources);
      }
    }

    // the resource bundle is not in the cache - try to load the resource
    if (resources == null) {
      resources = loadResources(locale);
    }

    return resources;

  }

  /**
   * Loads the resource bundles, bind them to the locale, store them in the cache, and return them to the client.
   * <p>
   * The fallback bundle is tried first; if it is not available, the bundle for the requested locale is loaded. If no
   * bundle can be loaded, null will be returned.
   * <p>
   * <b>Note:</b> It is assumed that locale is not in the cache.
   * @param locale the locale associated with the target resources.
   * @return a {@link CrystalResources} associated with the fallback locale, if available; a
   * {@link CrystalResources} associated with the specified locale, if available; null otherwise.
   */
  private CrystalResources loadResources(Locale locale) {
    // initialize the resources
    ResourceBundle bundle = null;

    try {
      // try to load the fallback bundle
      if (classLoader == null) {
        // The fallback bundle is tried before the requested locale. When it is present it serves
        // every locale.
        bundle = ResourceBundle.getBundle(baseName, FALLBACK_LOCALE);
      }
      else {
        bundle = ResourceBundle.getBundle(baseName, FALLBACK_LOCALE, classLoader);
      }

      // if not loaded - try to load the requested locale resource bundle
      if (bundle == null || !bundle.getLocale().equals(FALLBACK_LOCALE)) {
        if (classLoader == null) {
          // getBundle never returns null. When no candidate bundle exists it throws
          // MissingResourceException, which is caught below.
          bundle = ResourceBundle.getBundle(baseName, locale);
        }
        else {
          bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
        }
      }
    }
    catch (MissingResourceException e) {
      // No bundle at all was found. The failure is logged and null is returned, so
      // getLocalizedMessage falls back to the message name.
      String message = "Unable to locate the resource bundle " + baseName + ".";
      LogManager.getLogger("com.dranetor.reports.common").error(message, e);
    }

    // bind the resource bundle to the type of locale
    if (bundle != null) {
      // This can differ from the requested locale. For example, a request for fr_CA that finds
      // only the fr bundle reports fr, and a request that finds only the base bundle reports
      // Locale.ROOT.
      Locale loadedLocale = bundle.getLocale();

      // A later request for fr_BE that also resolves to fr reuses the fr_CA instance. Locales
      // sharing a bundle therefore share one CrystalResources and its format cache.
      if (cache.containsKey(loadedLocale)) {
        // there may be a locale that is already bound to a crystal resource
        CrystalResources resources = cache.get(loadedLocale);

        // try to save this in the cache
        cache.put(locale, resources);

        return resources;
      }
      else {
        // The entry is stored under both the requested and the loaded locale. The next getInstance
        // for either locale is then a plain cache hit.
        CrystalResources resources = new CrystalResources(bundle);

        // the loaded bundle may belong to a different locale than the requested one
        if (!loadedLocale.equals(locale)) {
          // bind to the requested locale
          cache.put(locale, resources);
        }

        // bind as the loaded locale - this marks the locale as bound
        cache.put(loadedLocale, resources);

        return resources;
      }

    }
    else {
      // not able to load any resource bundle
      return null;
    }

  }

  /**
   * Loads a message associated with the {@code name} and substitutes in the supplied {@code value}.
   * @param locale the locale in which the message should be returned.
   * @param name the name of the message to load.
   * @param arguments the value with which to configure the message with.
   * @return the localized message associated with the {@code key} bound to the specified {@code locale}, formatted to
   * include the arguments in {@code values}.
   */
  public String getLocalizedMessage(Locale locale, String name, Object arguments) {
    // load the message from the locale
    String message = null;
    // A null name skips the lookup and returns null.
    if (name != null) {
      // get the properly bound resource
      CrystalResources resources = getInstance(locale);

      if (resources == null) {
        // No bundle could be loaded, so the raw name is returned.
        return name;
      }

      // load the message
      message = resources.loadMessage(name, localizeArguments(arguments, locale));
    }

    // could not find the message
    if (message == null || message.length() == 0) {
      // An empty message also falls back to the name.
      message = name;
    }

    return message;
  }

  /**
   * Ensures that the arguments are localized. Delegates the localization of the individual arguments to
   * {@link #localizeArgument(Object, Locale)}.
   * @param arguments the arguments to localize.
   * @param locale the locale to localize them to.
   * @return a localized set of arguments.
   * @see #localizeArgument(Object, Locale)
   */
  private static Object[] localizeArguments(Object arguments, Locale locale) {
    // Null arguments make loadMessage return the unformatted string.
    if (arguments == null) {
      return null;
    }
    else if (arguments instanceof Object[]) {
      // Each element is localized into a new array, so the caller's array is left unchanged.
      // Nested arrays are not descended into.
      Object[] retVal = (Object[]) arguments;
      Object[] objectArray = new Object[retVal.length];

      // handle each of the arguments
      for (int i = 0; i < retVal.length; i++) {
        objectArray[i] = localizeArgument(retVal[i], locale);
      }

      return objectArray;
    }

    // A single non-array argument becomes a one-element argument list.
    return new Object[] { localizeArgument(arguments, locale) };
  }

  /**
   * Calls the proper localization routine for an argument in the list of arguments.
   * @param arg the object to be localized.
   * @param locale the locale to which to localize the object to.
   * @return a localized {@linkplain Object}.
   */
  private static Object localizeArgument(Object arg, Locale locale) {
    // A CrystalException is localized to the requested locale. Other throwables only supply their
    // own getLocalizedMessage.
    if (arg instanceof CrystalException) {
      arg = ((CrystalException) arg).getLocalizedMessage(locale);
    }
    else if (arg instanceof Throwable) {
      arg = ((Throwable) arg).getLocalizedMessage();
    }

    // Other argument types are left for MessageFormat to format.
    return arg;
  }
}
