/*
 * Static access to one shared CrystalResourcesFactory for the dataengine resource bundle:
 * getInstance picks the resources for a locale and loadString looks one id up in them; the private
 * constructor prevents instances.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class DataEngineResources
{
  private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.dataengine.dataengine");

  static public CrystalResourcesFactory getFactory()
  {
    return factory;
  }

  static public CrystalResources getInstance(Locale locale)
  {
    return factory.getInstance(locale);
  }

  static public String loadString(Locale locale, String id)
  {
    return getInstance(locale).loadString(id);
  }

  private DataEngineResources() {}
}
