package com.dranetor.reports.exportinterface2.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds a default label and description and their per-locale overrides, as the export format
 * resource gives them. A lookup with a null locale, or one without an override, gets the default.
 */
abstract class AbstractLabelContainer
{
   void setDefaultLabel(final String i_label)
   {
      this.defaultLabel = i_label;
   }

   void setDefaultDescription(final String i_description)
   {
      this.defaultDescription = i_description;
   }

   void setLocalizedLabel(final Locale i_locale, final String i_label)
   {
      this.labels.put(i_locale, i_label);
   }

   void setLocalizedDescription(final Locale i_locale, final String i_description)
   {
      this.descriptions.put(i_locale, i_description);
   }

   public String getLabel(final Locale i_locale)
   {
      return lookup(this.labels, i_locale, this.defaultLabel);
   }

   public String getDescription(final Locale i_locale)
   {
      return lookup(this.descriptions, i_locale, this.defaultDescription);
   }

   private static String lookup(final Map<Locale, String> i_map, final Locale i_locale, final String i_default)
   {
      final String res = (null == i_locale) ? null : i_map.get(i_locale);
      return (null != res) ? res : i_default;
   }

   private String defaultLabel;
   private String defaultDescription;
   private final Map<Locale, String> labels = new HashMap<Locale, String>();
   private final Map<Locale, String> descriptions = new HashMap<Locale, String>();
}
