/*
 * Gives border styles as four shared instances, each holding one int code from 0 to 3. The
 * constructor is private, so these are the only instances, and callers can compare them with ==.
 * fromValue maps a code back to its instance, and getValue returns the code.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Border style values.
 */
public final class BorderStyle
{
   public final static int KIND_0 = 0;
   public final static int KIND_1 = 1;
   public final static int KIND_2 = 2;
   public final static int KIND_3 = 3;

   public final static BorderStyle KIND_0_VALUE = new BorderStyle( KIND_0 );
   public final static BorderStyle KIND_1_VALUE = new BorderStyle( KIND_1 );
   public final static BorderStyle KIND_2_VALUE = new BorderStyle( KIND_2 );
   public final static BorderStyle KIND_3_VALUE = new BorderStyle( KIND_3 );

   /**
    * The initializer is always overwritten by the constructor argument.
    */
   private int value = KIND_0;

   private BorderStyle( int value )
   {
      this.value = value;
   }

   /**
    * Any code outside 0 to 3 throws IndexOutOfBoundsException instead of returning null; for
    * example, fromValue(2) returns KIND_2_VALUE.
    */
   public final static BorderStyle fromValue( int theValue ) throws IndexOutOfBoundsException
   {
      switch( theValue )
      {
         case KIND_0:
            return KIND_0_VALUE;
         case KIND_1:
            return KIND_1_VALUE;
         case KIND_2:
            return KIND_2_VALUE;
         case KIND_3:
            return KIND_3_VALUE;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public int getValue()
   {
      return value;
   }
}
