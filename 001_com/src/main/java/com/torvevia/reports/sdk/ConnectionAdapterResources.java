package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Localizable resources.  This resources class is for use by
 * com.torvevia.reports.sdk.jrcadapter;
 * use this class to load stings, or use it to create a CrystalResources
 * instance and see the CrystalResources API for loading resources.
 */
public final class ConnectionAdapterResources
{
  /**
   * This factory can be used to create localized instances of CrystalResources.
   *
   * @return the resource factory for this resource bundle
   */
  public static CrystalResourcesFactory getFactory()
  {
    // The factory is shared by every caller. It is built once, when the class is initialized.
    return factory;
  }

  /**
   * Create a localized instance of CrystalResources for program text and
   * informational messages.
   *
   * @param locale that locale in which resources are wanted
   * @return program text resources localized for <code>locale</code>
   */
  public static CrystalResources getInstance(java.util.Locale locale)
  {
    // Each call asks the factory for resources in the given locale, so callers can choose a
    // different locale per call.
    return factory.getInstance(locale);
  }

  /**
   * Load a string.
   *
   * @param locale locale to localize for
   * @param key    resource name
   * @return ""message" given <code>key</code>
   */
  public static String loadString(java.util.Locale locale, String key)
  {
    // Convenience for a single lookup. It builds or fetches the locale's resources and then reads
    // one key.
    return getInstance(locale).loadString(key);
  }

  //==========================================================================
  // Private ctor and data
  //==========================================================================

  /** Ctor just because this is a class of static members. bundle ctor. */
  private ConnectionAdapterResources()
  {
  }

  // The resource factory for this resource bundle
  private static CrystalResourcesFactory factory =
    new CrystalResourcesFactory(
      "com.torvevia.reports.sdk.jrcadapter");
}
