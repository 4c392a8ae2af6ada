/*
 * Supplies the one condition formula type that a picture object uses, named Location with value 0.
 * The private constructor means location is the only instance, so from_int and from_string return
 * that same object for 0 or "Location" and reject everything else.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public class PictureFormatConditionFormulaType extends ConditionFormulaType
{
   static final public int _location = 0;
   static final public PictureFormatConditionFormulaType location = new PictureFormatConditionFormulaType( _location );
   private int value = _location;


   private PictureFormatConditionFormulaType( int _value )
   {
      value = _value;
   }


   static public final PictureFormatConditionFormulaType from_int( int _value )
   {
      switch (_value) {
         case 0:
            return location;
         default:
            throw new IndexOutOfBoundsException();
      }
   }


   static public final PictureFormatConditionFormulaType from_string( String _value )
   {
      // Other strings raise IllegalArgumentException, while a null string raises
      // NullPointerException from the equals call.
      if (_value.equals( "Location" ))
         return location;
      throw new IllegalArgumentException();
   }


   public String toString()
   {
      switch (value) {
         case _location:
            return "Location";
         default:
            return null;
      }
   }


   public int value()
   {
      return value;
   }
}
