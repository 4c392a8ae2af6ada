package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;

/**
 * Provides ways to access values
 */
public abstract class ValueAccessor implements FieldKey
{


   public ValueAccessor()
   {
   }

   /**
    * @return Value of field as a boolean.  Returns false if null.
    */
   public boolean readBoolean( CellValue fd ) throws FormatException
   {
      // A null value gives false; a non-boolean value throws FormatException.
      return readBooleanOrDefault( fd, false );
   }

   /**
    * @param fd   Field to read
    * @param dflt Default value if field is null
    * @return Value of field as a boolean.
    */
   public boolean readBooleanOrDefault( CellValue fd, boolean dflt ) throws FormatException
   {
      // Only BooleanValue is accepted. A null value gives dflt, and any other value type throws.
      Value value = readValue( fd );
      if ( value == null )
      {
         return dflt;
      }
      if ( value instanceof BooleanValue )
      {
         return ((BooleanValue)value).getBoolean();
      }
      else
      {
         throw new FormatException( ReportDefinitionResources.getFactory(), "InvalidValueType" );
      }
   }

   /**
    * @return Value of field as an int.  Returns 0 if null.
    */
   public int readInt( CellValue fd ) throws FormatException
   {
      // A null value gives 0.
      return readIntOrDefault( fd, 0 );
   }

   /**
    * @param fd   Field to read
    * @param dflt Default value if field is null
    * @return Value of field as an int.
    */
   public int readIntOrDefault( CellValue fd, int dflt ) throws FormatException
   {
      // Only NumericValue is accepted. A null value gives dflt, and any other value type throws.
      Value value = readValue( fd );
      if ( value == null )
      {
         return dflt;
      }
      if ( value instanceof NumericValue )
      {
         return ((NumericValue)value).getInt();
      }
      else
      {
         throw new FormatException( ReportDefinitionResources.getFactory(), "InvalidValueType" );
      }
   }

   /**
    * @return Value of field as a double.  Returns 0 if null.
    */
   public double readDouble( CellValue fd ) throws FormatException
   {
      return readDoubleOrDefault( fd, 0 );
   }

   /**
    * @param fd   Field to read
    * @param dflt Default value if field is null
    * @return Value of field as a double.
    */
   public double readDoubleOrDefault( CellValue fd, double dflt ) throws FormatException
   {
      // Only NumericValue is accepted. A null value gives dflt, and any other value type throws.
      Value value = readValue( fd );
      if ( value == null )
      {
         return dflt;
      }
      if ( value instanceof NumericValue )
      {
         return ((NumericValue)value).getDouble();
      }
      else
      {
         throw new FormatException( ReportDefinitionResources.getFactory(), "InvalidValueType" );
      }
   }

   /**
    * @return Value of field as a String.  Returns null if field is null.
    */
   public String readString( CellValue fd ) throws FormatException
   {
      // There is no default here: a null value gives null, and a non-string value throws.
      Value value = readValue( fd );
      if ( value == null )
      {
         return null;
      }
      if ( value instanceof StringValue )
      {
         return ((StringValue)value).getString();
      }
      else
      {
         throw new FormatException( ReportDefinitionResources.getFactory(), "InvalidValueType" );
      }
   }
}
