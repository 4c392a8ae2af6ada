/*
 * Represents text direction as exactly two shared constants, left to right with value 0 and right
 * to left with value 1, and the private constructor allows no other instance. Conversions from an
 * int or from the names LeftToRight and RightToLeft return those constants, and other input raises
 * IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ReadingOrder
{
   static final public int _leftToRight = 0;
   static final public ReadingOrder leftToRight = new ReadingOrder( _leftToRight );
   static final public int _rightToLeft = 1;
   static final public ReadingOrder rightToLeft = new ReadingOrder( _rightToLeft );
   /**
    * The initial value is always replaced in the constructor.
    */
   private int value = _rightToLeft;


   private ReadingOrder( int _value )
   {
      value = _value;
   }


   static public final ReadingOrder from_int( int _value )
   {
      switch (_value) {
         case 0:
            return leftToRight;
         case 1:
            return rightToLeft;
         default:
            throw new IndexOutOfBoundsException();
      }
   }


   static public final ReadingOrder from_string( String _value )
   {
      if (_value.equals( "LeftToRight" ))
         return leftToRight;
      if (_value.equals( "RightToLeft" ))
         return rightToLeft;
      throw new IndexOutOfBoundsException();
   }


   public String toString()
   {
      switch (value) {
         case _leftToRight:
            return "LeftToRight";
         case _rightToLeft:
            return "RightToLeft";
         default:
            return null;
      }
   }


   public int value()
   {
      return value;
   }
}
