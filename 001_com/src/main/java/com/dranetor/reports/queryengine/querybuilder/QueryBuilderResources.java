package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Access to the query builder's localized resources.
 *
 */
public class QueryBuilderResources
{

  /**
   * One factory, created when the class loads and bound to the querybuilder resource bundle name,
   * is shared by all callers.
   */
  private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.queryengine.querybuilder.querybuilder");

  /** Gets the resource manager factory */
  public static CrystalResourcesFactory getFactory() {
    return factory;
  }

  /**
   * Returns the <code>CrystalResources</code> associated with this
   * <code>CrystalResourcesFactory</code> and the given <code>Locale</code>.
   */
  public static CrystalResources getInstance(Locale locale) {
    return factory.getInstance(locale);
  }

  /**
   * Quickly loads a string resource.
   *
   * @param locale loads the string using this locale
   * @param stringID key of the string resource
   * @return the String resource
   */
  public static String loadString(Locale locale, String stringID)
  {
    // Each call looks up the resources for the locale again, so it suits one-off lookups.
    return getInstance(locale).loadString(stringID);
  }

  /*
   * Prevent creation of this class
   */
  private QueryBuilderResources()
  {
  }
}
