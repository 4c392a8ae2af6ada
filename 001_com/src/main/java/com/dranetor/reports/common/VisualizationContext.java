/*
 * An immutable pair of a field name and a data value that compares and hashes by both fields, so
 * it can act as a key. toString gives only the data value.
 */
package com.dranetor.reports.common;

public final class VisualizationContext
{
    private final String dataValue;
    private final String fieldName;

   /**
    * Both arguments must be non-null and the name must be non-empty. The asserts check this only
    * when assertions are enabled, and equals and hashCode dereference both fields.
    */
   public VisualizationContext(String fieldName, String dataValue)
   {
      assert fieldName != null && dataValue != null;
      assert fieldName.length() > 0;

      this.fieldName = fieldName;
      this.dataValue = dataValue;
   }

   public String getDataValue()
   {
      return dataValue;
   }

   public String getFieldName()
   {
      return fieldName;
   }

   @Override
   public boolean equals(Object o)
   {
      if( o == this )
      {
         return true;
      }
      else if( o == null || !this.getClass().equals(o.getClass()) )
      {
         return false;
      }
      else
      {
         final VisualizationContext other = (VisualizationContext)o;
         return fieldName.equals(other.fieldName) && dataValue.equals(other.dataValue);
      }
   }

   @Override
   public int hashCode()
   {
      // Computes 17 × (37 × 17 + name hash) + value hash, so contexts that are equal always hash
      // alike.
      int result = 17;      
      result = 37 * result + fieldName.hashCode();
      result = 17 * result + dataValue.hashCode();
      
      return result;
   }

   @Override
   public String toString()
   {
      return dataValue;
   }
}
