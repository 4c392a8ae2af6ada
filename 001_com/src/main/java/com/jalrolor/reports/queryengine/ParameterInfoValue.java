/*
 * Wraps an IParameter as a CrystalValue so that a parameter reference can stand in a value list
 * beside ordinary values. Ordering goes by the parameter's qualified name, while equality goes by
 * which parameter object is wrapped. The store and encoded-size methods assert false, as the
 * wrapper is not meant to be written out.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

public  class ParameterInfoValue extends CrystalValue
{
   private IParameter parameter;

   private ParameterInfoValue(IParameter parameter)
   {
      this.parameter = parameter;
   }

   public static ParameterInfoValue of(IParameter parameter)
   {
      return new ParameterInfoValue(parameter);
   }

   public IParameter getParameter()
   {
      return parameter;
   }

   public ValueType getValueType()
   {
      // A missing parameter yields a null type, not unknownType.
      return parameter == null? null: parameter.getValueType();
   }

   /**
    * Compare parameters based on their qualified name only.
    */
   public int compareInfo(Object o2)
   {
      // The cast fails for any other value class. A null parameter counts as an empty name and so
      // sorts first; a parameter "p" on a table aliased "T" compares as "T.p".
      ParameterInfoValue other = (ParameterInfoValue) o2;
      String thisName = (parameter == null)? "": parameter.getFullName();
      String otherName = (other.parameter == null)? "": other.parameter.getFullName();
      return thisName.compareTo(otherName);
   }

   public int compareTo(Object other, Comparator comparator)
   {
      return this.compareInfo(other);
   }

   public boolean equals(Object o)
   {
      if (o == null || !o.getClass().equals(this.getClass()))
      {
         return false;
      }
      ParameterInfoValue other = (ParameterInfoValue) o;
      // Identity test: two wrappers of distinct parameters with the same full name are unequal,
      // though compareInfo returns 0 for them.
      return parameter == other.parameter;
   }

   public int hashCode()
   {
      return parameter == null? 0: parameter.hashCode();
   }

   public String toString()
   {
      return parameter == null? "": parameter.toString();
   }

   /**
    * Like FieldValue, a parameter reference is never stored: it only stands in a value list.
    */
   public void store(ValueType outValueType, ExtendedDataOutput edo) throws IOException
   {
      assert false;
      // Throwing here makes store fail even when assertions are disabled.
      throw new IOException();
   }

   public void storeToArchive(ValueType outValueType, IOutputArchive outArchive) throws ArchiveException
   {
      assert false;
   }

   public int getEncodedSize(ValueType outValueType)
   {
      assert false;
      return -1;
   }

   public int getEncodedSizeForArchive(ValueType outValueType)
   {
      assert false;
      return -1;
   }
}
