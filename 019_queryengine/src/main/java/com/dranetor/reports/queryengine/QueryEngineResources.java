package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Provides access to the localized resources of the query engine.
 */

public final class QueryEngineResources
{

  private static CrystalResourcesFactory factory;

  // note this class cannot be instantiated
  private QueryEngineResources()
  {
  }

  static
  {
    // Assigned once, when the class is initialized; every getFactory, getInstance and loadString
    // call shares this one factory for the queryengine bundle name.
    factory = new CrystalResourcesFactory( "com.dranetor.reports.queryengine.queryengine" );
  }

  /**
   * returns the resource factory for the query engine bundle
   */
  public static CrystalResourcesFactory getFactory()
  {
    return factory;
  }

  public static CrystalResources getInstance( Locale locale )
  {
    return getFactory().getInstance(locale);
  }

  /**
   * loads the string for the given key from the bundle of the given locale.
   */
  public static String loadString(Locale locale, String key)
  {
    return getInstance(locale).loadString(key);
  }

}
