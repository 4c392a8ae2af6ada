/*
 * Type-safe enumeration of the nine border properties a condition formula can target, built as a
 * final class with a private constructor and one shared instance per property. Each instance
 * carries an index from 0 to 8 that matches the int constants. from_int and from_string map
 * numbers and names to the shared instances, while value and toString map back, so instances can
 * be compared by identity.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class BorderConditionFormulaType extends ConditionFormulaType
{
   /**
    * Set only by the private constructor; the initial 0 is always overwritten.
    */
   private int index = 0;
   /**
    * Int codes equal to value() of the matching instance, for use in switch statements.
    */
   public static final int _leftLineStyle = 0;
   public static final int _rightLineStyle = 1;
   public static final int _topLineStyle = 2;
   public static final int _bottomLineStyle = 3;
   public static final int _hasDropShadow = 4;
   public static final int _backgroundColor = 5;
   public static final int _borderColor = 6;
   public static final int _tightHorizontal = 7;
   public static final int _tightVertical = 8;

   /**
    * Only these nine instances exist, since the constructor is private and is called only here.
    */
   public static final BorderConditionFormulaType leftLineStyle = new BorderConditionFormulaType( 0 );
   public static final BorderConditionFormulaType rightLineStyle = new BorderConditionFormulaType( 1 );
   public static final BorderConditionFormulaType topLineStyle = new BorderConditionFormulaType( 2 );
   public static final BorderConditionFormulaType bottomLineStyle = new BorderConditionFormulaType( 3 );
   public static final BorderConditionFormulaType hasDropShadow = new BorderConditionFormulaType( 4 );
   public static final BorderConditionFormulaType backgroundColor = new BorderConditionFormulaType( 5 );
   public static final BorderConditionFormulaType borderColor = new BorderConditionFormulaType( 6 );
   public static final BorderConditionFormulaType tightHorizontal = new BorderConditionFormulaType( 7 );
   public static final BorderConditionFormulaType tightVertical = new BorderConditionFormulaType( 8 );

   private BorderConditionFormulaType( int index )
   {
      this.index = index;
   }

   /**
    * Returns the shared instance for 0 to 8; any other value, such as 9 or -1, throws
    * IndexOutOfBoundsException.
    */
   public static final BorderConditionFormulaType from_int( int value )
   {
      switch ( value )
      {
         case 0:
            return leftLineStyle;
         case 1:
            return rightLineStyle;
         case 2:
            return topLineStyle;
         case 3:
            return bottomLineStyle;
         case 4:
            return hasDropShadow;
         case 5:
            return backgroundColor;
         case 6:
            return borderColor;
         case 7:
            return tightHorizontal;
         case 8:
            return tightVertical;
         default:
            throw new java.lang.IndexOutOfBoundsException();
      }
   }

   /**
    * Names are matched case-sensitively and are the same strings toString returns, so
    * from_string(t.toString()) gives back t. The name here is "BackgroundColor", not the
    * "BackColor" element used by Border. Unknown names throw IllegalArgumentException, and a null
    * name throws NullPointerException.
    */
   public static final BorderConditionFormulaType from_string( String name )
   {
      if ( name.equals( "LeftLineStyle" ) )
      {
         return leftLineStyle;
      }
      else if ( name.equals( "RightLineStyle" ) )
      {
         return rightLineStyle;
      }
      else if ( name.equals( "TopLineStyle" ) )
      {
         return topLineStyle;
      }
      else if ( name.equals( "BottomLineStyle" ) )
      {
         return bottomLineStyle;
      }
      else if ( name.equals( "HasDropShadow" ) )
      {
         return hasDropShadow;
      }
      else if ( name.equals( "BackgroundColor" ) )
      {
         return backgroundColor;
      }
      else if ( name.equals( "BorderColor" ) )
      {
         return borderColor;
      }
      else if ( name.equals( "TightHorizontal" ) )
      {
         return tightHorizontal;
      }
      else if ( name.equals( "TightVertical" ) )
      {
         return tightVertical;
      }
      else
      {
         throw new java.lang.IllegalArgumentException();
      }
   }

   /**
    * The default branch returns null but is not reached, since every instance has an index from 0
    * to 8.
    */
   public String toString()
   {
      switch ( this.index )
      {
         case 0:
            return "LeftLineStyle";
         case 1:
            return "RightLineStyle";
         case 2:
            return "TopLineStyle";
         case 3:
            return "BottomLineStyle";
         case 4:
            return "HasDropShadow";
         case 5:
            return "BackgroundColor";
         case 6:
            return "BorderColor";
         case 7:
            return "TightHorizontal";
         case 8:
            return "TightVertical";
         default:
            return null;
      }
   }

   /**
    * Same number as the matching int constant; for example, tightHorizontal.value() is 7.
    */
   public int value()
   {
      return this.index;
   }
}
