/*
 * Type-safe enumeration of nine alignment codes, 0 to 8, each backed by one shared constant; they
 * cover horizontal modes plus decimal and vertical top, centre and bottom. fromAttributeSet reads
 * a Swing text attribute set and passes the chosen code through fromInt, so a valid code always
 * yields one of the shared constants. value() and toString give the code and a label back.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public final class AlignmentType
{
   public static final int _defaultAlign = 0;
   public static final int _left = 1;
   public static final int _centred = 2;
   public static final int _right = 3;
   public static final int _justified = 4;
   public static final int _decimal = 5;
   public static final int _top = 6;
   public static final int _vCentred = 7;
   public static final int _bottom = 8;

   public static final AlignmentType defaultAlign = new AlignmentType(_defaultAlign);
   public static final AlignmentType left = new AlignmentType(_left);
   public static final AlignmentType centred = new AlignmentType(_centred);
   public static final AlignmentType right = new AlignmentType(_right);
   public static final AlignmentType justified = new AlignmentType(_justified);
   public static final AlignmentType decimal = new AlignmentType(_decimal);
   public static final AlignmentType top = new AlignmentType(_top);
   public static final AlignmentType vCentred = new AlignmentType(_vCentred);
   public static final AlignmentType bottom = new AlignmentType(_bottom);

   private final int value;

   private AlignmentType(int _value)
   {
      this.value = _value;
   }

   /**
    * Converts from StyleConstants enum to this enum
    */
   public static AlignmentType fromAttributeSet(AttributeSet attributeSet)
   {
      // Starts from code 0, so any alignment value not matched below yields defaultAlign.
      int _v = _defaultAlign;
      // Only the four horizontal Swing alignments are mapped; for example ALIGN_CENTER gives code
      // 2 and so the centred constant. The decimal and vertical codes 5 to 8 are never produced
      // here.
      switch (StyleConstants.getAlignment(attributeSet))
      {
         case StyleConstants.ALIGN_LEFT:
            _v = _left;
            break;
         case StyleConstants.ALIGN_CENTER:
            _v = _centred;
            break;
         case StyleConstants.ALIGN_RIGHT:
            _v = _right;
            break;
         case StyleConstants.ALIGN_JUSTIFIED:
            _v = _justified;
            break;
      }
      return fromInt(_v);
   }


   /**
    * Codes 0 to 8 return shared constants that can be compared with ==. Other codes go to
    * CrystalAssert and, if that call returns, produce a new instance equal to none of the
    * constants.
    */
   public static AlignmentType fromInt(int _value)
   {
      switch (_value)
      {
         case _defaultAlign:
            return defaultAlign;
         case _left:
            return left;
         case _centred:
            return centred;
         case _right:
            return right;
         case _justified:
            return justified;
         case _decimal:
            return decimal;
         case _top:
            return top;
         case _vCentred:
            return vCentred;
         case _bottom:
            return bottom;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new AlignmentType(_value);
         }
      }
   }

   public static boolean isValidValue(int _value)
   {
      // A range check is enough because the nine codes are contiguous; for example 8 is valid
      // while 9 and -1 are not.
      return (_value >= 0 && _value <= 8) ? true : false;
   }

   public int value()
   {
      return this.value;
   }

   /**
    * Code 0 prints "default" rather than its field name. Unlike fromInt, an unknown code prints
    * "?" without an assertion.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _defaultAlign:
            return "default";
         case _left:
            return "left";
         case _centred:
            return "centred";
         case _right:
            return "right";
         case _justified:
            return "justified";
         case _decimal:
            return "decimal";
         case _top:
            return "top";
         case _vCentred:
            return "vCentred";
         case _bottom:
            return "bottom";
         default:
            return "?";
      }
   }
}
