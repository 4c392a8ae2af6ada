/*
 * Static converters from a property's string value to a typed value. Each one first checks that
 * the property's declared value type matches the method and throws IllegalArgumentException
 * otherwise.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportProperty;

public class ExportPropertyEvaluationHelper
{
   public static int evaluateInteger(final IExportProperty i_property,
                                     final String i_value)
      throws IllegalArgumentException
   {
      if (i_property.getValueType() != IExportProperty.ExportPropertyValueType.INTEGER)
      {
         throw new IllegalArgumentException();
      }
      // A malformed number throws NumberFormatException, which is itself an
      // IllegalArgumentException, so a caller catching that type sees both failures.
      return Integer.parseInt(i_value);
   }

   public static double evaluateDecimal(final IExportProperty i_property,
                                        final String i_value)
      throws IllegalArgumentException
   {
      if (i_property.getValueType() != IExportProperty.ExportPropertyValueType.DECIMAL)
      {
         throw new IllegalArgumentException();
      }
      // Double.parseDouble trims surrounding whitespace and accepts forms such as 1e3; a null
      // value throws NullPointerException.
      return Double.parseDouble(i_value);
   }

   public static boolean evaluateBoolean(final IExportProperty i_property,
                                         final String i_value)
      throws IllegalArgumentException
   {
      if (i_property.getValueType() != IExportProperty.ExportPropertyValueType.BOOLEAN)
      {
         throw new IllegalArgumentException();
      }
      // Never throws because of the value: only true, in any letter case, gives true, and anything
      // else, null included, gives false.
      return Boolean.parseBoolean(i_value);
   }

   public static IExportProperty.IEnum evaluateEnumeration(final IExportProperty i_property,
                                                           final String i_value,
                                                           final boolean i_caseSensitive)
      throws IllegalArgumentException
   {
      if (i_property.getValueType() != IExportProperty.ExportPropertyValueType.ENUMERATION)
      {
         throw new IllegalArgumentException();
      }
      // The first enum in getEnums order whose value matches wins. With no match, the result is
      // null rather than an exception.
      if (i_caseSensitive)
      {
         for (IExportProperty.IEnum enumValue:i_property.getEnums())
         {
            if (enumValue.getValue().compareTo(i_value) == 0)
            {
               return enumValue;
            }
         }
      }
      else
      {
         for (IExportProperty.IEnum enumValue:i_property.getEnums())
         {
            if (enumValue.getValue().compareToIgnoreCase(i_value) == 0)
            {
               return enumValue;
            }
         }
      }
      return null;
   }


}
