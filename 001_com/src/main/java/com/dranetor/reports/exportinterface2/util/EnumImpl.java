/*
 * Holds one enumeration value; getValue and toString both return the raw value, so printing shows
 * it rather than a label.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportProperty;

/**
 * One value of an enumeration property, with its labels and descriptions.
 */
class EnumImpl extends AbstractLabelContainer implements IExportProperty.IEnum
{
   EnumImpl(final String i_value, final String i_defaultLabel, final String i_defaultDescription)
   {
      this.value = i_value;
      // Only defaults are set, so every locale gets them until a localized override is added.
      setDefaultLabel(i_defaultLabel);
      setDefaultDescription(i_defaultDescription);
   }

   @Override
   public String getValue()
   {
      return this.value;
   }

   @Override
   public String toString()
   {
      return this.value;
   }

   private final String value;
}
