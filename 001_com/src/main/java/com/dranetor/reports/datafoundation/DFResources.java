/*
 * Gives static access to one shared resource factory for the data foundation bundle, plus
 * per-locale resources and strings loaded through it; DFQuery passes the factory when building
 * DFException messages.
 */
package com.dranetor.reports.datafoundation;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public class DFResources
{
  private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.datafoundation.datafoundation");
  
  public static CrystalResourcesFactory getFactory()
  {
    return factory;
  }
  
  public static CrystalResources getResources(Locale loc)
  {
    return factory.getInstance(loc);
  }
  
  public static String getString(Locale loc, String id)
  {
    return getResources(loc).loadString(id);
  }
  
  private DFResources() {}
}
