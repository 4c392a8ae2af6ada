/*
 * Two-way map between legacy and new property names. addMapping fills it, and the other methods
 * use it to rename single names or whole Properties sets in either direction.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.ILegacyExporterNameResolver;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LegacyExporterNameResolverImpl implements ILegacyExporterNameResolver
{
   @Override
   public String getLegacyName(final String i_newName)
   {
      // A null name maps to null without a lookup.
      if (null == i_newName)
      {
         return null;
      }
      return this.newNameToLegacyName.get(i_newName);
   }

   @Override
   public String getNewName(final String i_legacyPropertyName)
   {
      if (null == i_legacyPropertyName)
      {
         return null;
      }
      return this.legacyNameToNewName.get(i_legacyPropertyName);
   }

   @Override
   public Properties toLegacyProperties(final Properties i_properties)
   {
      if (null == i_properties)
      {
         return null;
      }
      Properties legacyProperties = new Properties();
      // Copies only names that have a mapping and keeps their values unchanged; for example, with
      // legacy L mapped to new N, {N=5, Z=1} becomes {L=5}.
      for (Enumeration propertyNames = i_properties.propertyNames();
           propertyNames.hasMoreElements();)
      {
         String name = propertyNames.nextElement().toString();
         if (null != name)
         {
            String legacyName = this.newNameToLegacyName.get(name);
            if (null != legacyName)
            {
               legacyProperties.put(legacyName, i_properties.get(name));
            }
         }
      }
      return legacyProperties;
   }

   @Override
   public Properties toNewProperties(final Properties i_legacyProperties)
   {
      if (null == i_legacyProperties)
      {
         return null;
      }
      Properties properties = new Properties();
      // Mirrors toLegacyProperties using the legacy-to-new map; unmapped legacy names are dropped.
      for (Enumeration propertyNames = i_legacyProperties.propertyNames();
           propertyNames.hasMoreElements();)
      {
         String name = propertyNames.nextElement().toString();
         if (null != name)
         {
            String legacyName = this.legacyNameToNewName.get(name);
            if (null != legacyName)
            {
               properties.put(legacyName, i_legacyProperties.get(name));
            }
         }
      }
      return properties;
   }

   public void addMapping(final String i_legacyPropertyName, final String i_newPropertyName)
   {
      // Both directions are written, but remapping one legacy name leaves the old new name's entry
      // behind. After addMapping(a, x) and addMapping(a, y), getNewName(a) is y while
      // getLegacyName(x) is still a.
      this.newNameToLegacyName.put(i_newPropertyName, i_legacyPropertyName);
      this.legacyNameToNewName.put(i_legacyPropertyName, i_newPropertyName);
   }

   private final Map<String, String> newNameToLegacyName = new HashMap<String, String>();
   private final Map<String, String> legacyNameToNewName = new HashMap<String, String>();
}
