package com.dranetor.reports.common;

import com.dranetor.reports.common.value.NumberValue;

/**
 * This class provides facilities for helping round numbers
 */
public class NumberRounding
{

     private static final double LN_10 = Math.log(10);
     /**This is the maximum number of digits supported for numbers
      */
     public static final int MAX_DIGITS = 15;

     /**This is the maximum value supported for numbers
      */
     public static final long MAX_VALUE = (long) Math.pow(10,MAX_DIGITS)-1;

     /**This is the minimum value supported for numbers
      */
     public static final long MIN_VALUE = -MAX_VALUE;

     /**This is the maximum value of the safe range
      */
     public static final long MAX_SAFE_VALUE = (long) Math.pow(10,13)-1;

     /**This is the minimum value of the safe range
      */
     public static final long MIN_SAFE_VALUE = -MAX_SAFE_VALUE;

     public static final int MAX_UNSIGNED_SHORT_VALUE = 65535;

     public static final int MAX_SHORT_VALUE = 32767;

     /**
      * Convert to an int, throwing IndexOutOfBoundsException if the value is not whole
      */
     public static int toInt(NumberValue value) {
          // NumberValue doubles are treated as unscaled here, unlike toRoundedInt, which works
          // from the scaled value.
          final double x = value.getDouble();
          /* Can't just cast to int here, 'cause it might truncate so let's be a bit
          * cleverer than that.
          */
          double y = (x>0) ? Math.floor(x) : Math.ceil(x);
          if (y!=x)
          {
               // Any fraction throws, so 2.5 fails but -3.0 gives -3; values beyond the int range
               // are clamped by the cast.
               throw new IndexOutOfBoundsException();
          }
          else
          {
               return (int)y;
          }
     }


     /**
      * Convert number values to integers, rounding the scaled value in double space
      * and converting it from hundredths.
      */
     public static int toRoundedInt(NumberValue value){
          // The scaled value is in hundredths; places 0 uses a factor of 100, so 12345 (123.45)
          // rounds to 12300, and dividing gives 123.
          double rounded = roundToPlaces(value.getScaledDouble(), 0);
          return (int) (rounded / 100);
     }

     public static double roundToPlaces(double d, int places)
     {
          // places counts decimal digits of the unscaled value and the input is in hundredths, so
          // the factor is 10^(2-places).
          double scaleFactor = powerOfTen(places);

          // scale
          d = d/scaleFactor;
          // round half away from zero, with a small tolerance above .5
          if (d>0)
          {
               // The small bias pushes values just under .5 from binary error up; 2.4999999999
               // becomes 3.
               d = Math.floor(d+.5000000001);
          }
          else
          {
               d = Math.ceil(d-.5000000001);
          }
          // rescale
          d = d*scaleFactor;
          return d;
     }


     /**
      * Rounds a number away from zero to the given number of places. Works in
      * floating point space, so the result may carry rounding errors.
      */
     public static double truncateToPlaces(double d, int places){
          double scaleFactor = powerOfTen(places);

          d = d/scaleFactor;
          // Zero and positive values go up and negatives go down, so this rounds away from zero
          // instead of truncating.
          if (d>=0)
          {
               d=Math.ceil(d);
          }
          else
          {
               d=Math.floor(d);
          }
          d = d*scaleFactor;
          return d;
     }

     /**
      * Returns 10 raised to (2 - exp): e.g. powerOfTen(0) = 100, powerOfTen(3) = 0.1
      */
     public static double powerOfTen(int exp)
     {
          double power = 1;
          // For exp below 2 the result is greater than 1 or equal; for exp of 2 or more it is at
          // most 1. Repeated multiplication can build up floating error for large counts.
          if( exp < 2 )
          {
               for( int i = 2 ; i > exp ; i-- )
               {
                    power *= 10.0;
               }
          }
          else
          {
               for( int i = 2 ; i < exp ; i++ )
               {
                    power /= 10.0;
               }
          }

          return power;

     }

     /**
      * Returns the decimal exponent of the number
      * e.g. - decimalExponent(1.2345) = 0
      * decimalExponent(0.002) = -3
      * decimalExponent(12.345) = 1
      * decimalExponent(123.45) = 2
      */
     public static final int decimalExponent(double number)
     {
          // Zero or negative input gives NaN or -Infinity from log; callers must pass a positive
          // number.
          double d = Math.log(number) / LN_10;
          int exp = (int )Math.floor(d);
          //Hack to correct some precision rounding errors where exps like 4.9999999
          if (d > 0 && number >= Math.pow(10, exp+1))
          {
               exp = exp+1;
          }
          else if (d < 0 && number < Math.pow(10, exp))
          {
               exp = exp-1;
          }
          return exp;
     }

     /**
      * Returns true if the value is within the maximum range for number
      */
     public static boolean isWithinMaxRange(long value)
     {
          return (MIN_VALUE <= value)
          && (value <= MAX_VALUE);
     }


     /**
      * Returns true if the value is within the safe range
      */
     public static boolean isWithinSafeRange(long value)
     {
          return (MIN_SAFE_VALUE <= value)
          && (value <= MAX_SAFE_VALUE);
     }

     /**
      * Returns true if d is a whole number within the max range
      */
     public static boolean isIntegerInRange(double d)
     {
          // Casting NaN gives 0, which is not equal to NaN, so NaN returns false; infinities clamp
          // to the long limits and fail the range check.
          long l = (long) d;
          // the value must survive the conversion to long unchanged
          if (l==d)
          {
               return isWithinMaxRange(l);
          }

          return false;
     }

     /**
      * Returns a number that has been rounded to 15 significant figures.
      * Zero is returned unchanged.
      */
     public static double roundSignificant(double d) {
          double rounded;
          if (d==0) {
               rounded = 0D;
          } else {
               boolean isNegative = d<0;
               if (isNegative) {
                    d = -d;
               }

               // Keeps 15 significant digits. For 123.456 the exponent is 2, so the factor is
               // 10^12 and the result keeps 12 decimals.
               int maxDigits = (MAX_DIGITS-1) - decimalExponent(d);
               double factor = Math.pow(10,maxDigits);
               // Works on the absolute value, so rounding is half away from zero for negatives as
               // well.
               rounded = Math.floor(d*factor + .5)/factor;

               if (isNegative) {
                    rounded = -rounded;
               }
          }
          return rounded;
     }


     /**
      * Truncates a positive or negative number towards zero.
      */
     public static double truncate(double x)
     {
          if( x >= 0 )
          {
               return Math.floor(x);
          }
          else
          {
               return Math.ceil(x);
          }
     }

     /**
      * Scales the number by powerOfTen(trim), rounds it to 15 significant figures,
      * truncates it and scales it back.
      * @see #roundSignificant(double)
      */
     public static double roundScaled(double d, int trim)
     {
          double factor = powerOfTen(trim);
          // Divides by the factor, then truncates toward zero; trim 2 leaves the value unscaled,
          // while trim 0 drops the last two digits of a value in hundredths.
          return truncate(roundSignificant(d/factor)) * factor;
     }


     /**
      * Returns the decimal portion of the specified <code>double</code>.  For
      * example, the <code>double</code> value 62.97 will be 0.97.
      */
     public static double fractionPart(double number) {
          // Keeps the sign, so -62.97 gives about -0.97, with floating error.
          return number - truncate(number);
     }
}
