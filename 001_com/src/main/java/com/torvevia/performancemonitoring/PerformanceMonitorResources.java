/*
 * Gives the performance monitor package one resource factory, built from a fixed base name, plus
 * helpers that fetch a locale's resources and load a string by id. Every member is static and the
 * constructor is private, so the class cannot be instantiated from outside.
 */
package com.torvevia.performancemonitoring;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * resources for the performance monitor mbean.
 */
public final class PerformanceMonitorResources
{
   private static final CrystalResourcesFactory factory =
      new CrystalResourcesFactory("com.torvevia.performancemonitoring.performancemonitor");

   public static CrystalResourcesFactory getFactory()
   {
      return factory;
   }

   public static CrystalResources getResources(Locale locale)
   {
      return factory.getInstance(locale);
   }

   public static String getString(Locale locale, String id)
   {
      return getResources(locale).loadString(id);
   }

   private PerformanceMonitorResources()
   {
   } 
}
