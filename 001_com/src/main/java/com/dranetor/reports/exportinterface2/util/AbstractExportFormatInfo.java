/*
 * Declares the format info contract and ties the label container to it: each label set through the
 * container is also handed to the subclass's display-name setters, so the subclass receives the
 * same text that getLabel returns.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Base of the format info read from a format resource. The resource's labels become the display
 * names; its descriptions stay in the label container.
 */
abstract class AbstractExportFormatInfo extends AbstractLabelContainer
{
   public abstract String getDisplayName(Locale i_locale);

   public abstract String getLocalizedDisplayName(Locale i_locale);

   public abstract String getIdentifier();

   /**
    * Takes no locale, unlike the inherited getDescription(Locale); the two are separate overloads.
    */
   public abstract String getDescription();

   public abstract String getFileExtension();

   public abstract boolean isEnabled();

   public abstract Set<String> getPropertyNames();

   public abstract IExportProperty getProperty(String i_name);

   public abstract Set<IExportPropertyEntity> getPropertyEntities();

   public abstract Object getAttribute(String i_key);

   public abstract Properties getDefaultProperties();

   abstract void setDisplayName(String i_displayName);

   abstract void setLocalizedDisplayName(String i_localizedDisplayName);

   abstract void setDisplayName(Locale i_locale, String i_displayName);

   abstract void setLocalizedDisplayName(Locale i_locale, String i_localizedDisplayName);

   @Override
   void setDefaultLabel(final String i_label)
   {
      // The container is updated first, so the default label is stored before the subclass
      // receives it.
      super.setDefaultLabel(i_label);
      setDisplayName(i_label);
   }

   @Override
   void setLocalizedLabel(final Locale i_locale, final String i_label)
   {
      // A localized label goes to setDisplayName with the locale, not to setLocalizedDisplayName.
      super.setLocalizedLabel(i_locale, i_label);
      setDisplayName(i_locale, i_label);
   }
}
