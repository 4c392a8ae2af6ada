/*
 * Loads localized strings for the formula functions through one shared resource factory bound to a
 * fixed bundle name. It first resolves the locale's resource set, then looks the key up in it.
 */
package com.priterio.reportformulacomponent.formulafunctions;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class FormulaFunctionResources
{
  private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.priterio.reportformulacomponent.formulafunctions.formulafunctions");
  
  public static CrystalResourcesFactory getFactory()
  {
    return factory;
  }
  
  public static CrystalResources getInstance(Locale locale)
  {
    return factory.getInstance(locale);
  }
  
  public static String loadString(Locale locale, String key)
  {
    return getInstance(locale).loadString(key);
  }
  
  private FormulaFunctionResources() {}
}
