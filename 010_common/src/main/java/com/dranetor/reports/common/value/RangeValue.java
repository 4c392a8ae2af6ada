/*
 * Immutable range of two formula values of one scalar type, either end of which may be null for an
 * open end, with flags saying whether each end is included. The private constructor enforces the
 * invariants, and the coercion methods build a new range from coerced endpoints through the same
 * checks, returning null when a non-null endpoint cannot be coerced. equals, hashCode and
 * compareTo all look at the same four fields, with null endpoints ordered first.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;

public final class RangeValue extends FormulaValue
{
   private final FormulaValue startValue;
   private final FormulaValue endValue;
   private final boolean includeStart;
   private final boolean includeEnd;


   public static RangeValue fromStartAndEndValues(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd)
   {
      return new RangeValue(startValue, endValue, includeStart, includeEnd);
   }

   /**
    * Both ends are the same value and included, the only form the constructor accepts when start
    * equals end.
    */
   public static RangeValue fromSingleValue(FormulaValue singleValue)
   {
      return new RangeValue(singleValue, singleValue, true, true);
   }

   /**
    * Checks in order: at least one endpoint present, no boolean, range or array endpoints, equal
    * types when both are present, and full inclusion when the endpoints are equal. A null endpoint
    * reports FormulaValueType.unknown for the type checks.
    */
   private RangeValue(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd)
   {
      if (startValue == null && endValue == null)
      {
         throw new NullPointerException("Both start and end values of a range cannot be null");
      }
      FormulaValueType startType = startValue == null ? FormulaValueType.unknown : startValue.getFormulaValueType();
      FormulaValueType endType = endValue == null ? FormulaValueType.unknown : endValue.getFormulaValueType();
      if (startType.getBaseFormulaValueType() == FormulaValueType.bool ||
            endType.getBaseFormulaValueType() == FormulaValueType.bool)
      {
         throw new IllegalArgumentException("Boolean range values are not allowed");
      }
      if (startType.isRange() || endType.isRange())
      {
         throw new IllegalArgumentException("A range cannot contain ranges as its start or end values");
      }
      if (startType.isArray() || endType.isArray())
      {
         throw new IllegalArgumentException("A range cannot contains arrays as its start or end values");
      }
      if (startValue != null && endValue != null)
      {
         // Start and end values have to be of the same type
         if (startType != endType)
         {
            throw new IllegalArgumentException("The start and end values cannot have different value types");
         }
         // Only [v..v] passes; (v..v], [v..v) and (v..v) are all rejected.
         if (startValue.equals(endValue) && (!includeStart || !includeEnd))
         {
            throw new IllegalArgumentException("If the start and end values of a range are equal, at least one" +
                  " of them must be included");
         }
      }
      this.startValue = startValue;
      this.endValue = endValue;
      // An open (null) end is never recorded as included, whatever the caller passed, so equals
      // and hashCode see one form for each open range.
      this.includeStart = includeStart && startValue != null;
      this.includeEnd = includeEnd && endValue != null;
   }

   public FormulaValue coerceToNumber()
   {
      return this.coerceEndpoints(FormulaValueType.number);
   }

   public FormulaValue coerceToCurrency()
   {
      return this.coerceEndpoints(FormulaValueType.currency);
   }

   public FormulaValue coerceToDate()
   {
      return this.coerceEndpoints(FormulaValueType.date);
   }

   public FormulaValue coerceToTime()
   {
      return this.coerceEndpoints(FormulaValueType.time);
   }

   public FormulaValue coerceToDateTime()
   {
      // Date endpoints become the start or end of their day, depending on whether they are included
      FormulaValueType baseType = this.getFormulaValueType().getBaseFormulaValueType();
      if (baseType == FormulaValueType.dateTime)
      {
         return this;
      }
      else if (baseType == FormulaValueType.date)
      {
         DateTimeValue newStartValue = null;
         if (this.startValue != null)
         {
            // An included start becomes the first moment of its day and an excluded one the end of
            // its day; the end is mirrored below, so [d1..d2] becomes start-of-day d1 through
            // end-of-day d2.
            newStartValue = this.includeStart
                            ? ((DateValue)this.startValue).getStartOfDayDateTimeValue()
                            : ((DateValue)this.startValue).getEndOfDayDateTimeValue();
         }

         DateTimeValue newEndValue = null;
         if (this.endValue != null)
         {
            newEndValue = this.includeEnd
                          ? ((DateValue)this.endValue).getEndOfDayDateTimeValue()
                          : ((DateValue)this.endValue).getStartOfDayDateTimeValue();
         }

         // The include flags are copied unchanged, and the new range goes through the constructor
         // checks again.
         return RangeValue.fromStartAndEndValues(newStartValue, newEndValue, this.includeStart, this.includeEnd);
      }
      else
      {
         return this.coerceEndpoints(FormulaValueType.dateTime);
      }
   }

   public FormulaValue coerceToString()
   {
      return this.coerceEndpoints(FormulaValueType.string);
   }

   /**
    * Returns this when the base type already matches; otherwise each endpoint goes through
    * FormulaValue.coerce, and only a failure on a non-null endpoint makes the whole result null.
    */
   private FormulaValue coerceEndpoints(FormulaValueType typeToCoerceTo)
   {
      if (this.getFormulaValueType().getBaseFormulaValueType() == typeToCoerceTo)
      {
         return this;
      }
      FormulaValue coercedStartValue = FormulaValue.coerce(this.startValue, typeToCoerceTo);
      FormulaValue coercedEndValue = FormulaValue.coerce(this.endValue, typeToCoerceTo);
      if ((coercedStartValue == null && this.startValue != null) ||
            (coercedEndValue == null && this.endValue != null))
      {
         return null;
      }
      return RangeValue.fromStartAndEndValues(coercedStartValue, coercedEndValue, this.includeStart, this.includeEnd);
   }

   public FormulaValue coerceToRange()
   {
      return this;
   }

   public FormulaValue toSingleValue()
   {
      // A single value is reported only when start and end are equal, which the constructor allows
      // only with both ends included; otherwise null.
      if (this.startValue != null && this.startValue.equals(this.endValue))
      {
         return this.startValue;
      }
      return null;
   }

   public FormulaValue getStartValue()
   {
      return this.startValue;
   }

   public FormulaValue getEndValue()
   {
      return this.endValue;
   }

   public boolean getIncludeStart()
   {
      return this.includeStart;
   }

   public boolean getIncludeEnd()
   {
      return this.includeEnd;
   }

   public ValueType getValueType()
   {
      // if this.startValue is null, this.endValue cannot be null
      return (this.startValue != null ? this.startValue.getValueType() : this.endValue.getValueType()).getRangeType();
   }

   public boolean equals(Object other)
   {
      if (other == this)
      {
         return true;
      }

      // Exact class comparison means only another RangeValue can be equal.
      if (other == null || other.getClass() != this.getClass())
      {
         return false;
      }

      RangeValue otherRange = (RangeValue)other;
      if (this.includeStart != otherRange.includeStart ||
            this.includeEnd != otherRange.includeEnd)
      {
         return false;
      }
      // Null checks on each endpoint come first so that a null start only matches another null
      // start.
      if ((this.startValue == null) != (otherRange.startValue == null))
      {
         return false;
      }
      if (this.startValue != null && !this.startValue.equals(otherRange.startValue))
      {
         return false;
      }
      if ((this.endValue == null) != (otherRange.endValue == null))
      {
         return false;
      }
      if (this.endValue != null && !this.endValue.equals(otherRange.endValue))
      {
         return false;
      }

      return true;
   }
   
   /**
    * Requires another RangeValue of the same range ValueType, otherwise throws ClassCastException.
    * Orders by start, then end (null first through compareValues), then includeStart and
    * includeEnd with false before true: [1..5] against (1..5] gives 1, so the range with the
    * excluded start sorts first.
    */
   public int compareTo(Object other, Comparator comparator)
   {
      if (other == this)
      {
         return 0;
      }
      RangeValue rangeOther = (RangeValue)other;
      if (this.getValueType() != rangeOther.getValueType())
      {
         throw new ClassCastException("Can't compare RangeValues with different valueTypes");
      }
      int result;
      // if one of the endpoints is null, it is a special (infinite) range endpoint
      // which is less than any other value, so put the null endpoint first
      result = ComparableValue.compareValues(this.startValue, rangeOther.startValue, comparator);
      if (result != 0)
      {
         return result;
      }
      result = ComparableValue.compareValues(this.endValue, rangeOther.endValue, comparator);
      if (result != 0)
      {
         return result;
      }
      result = compareBooleans(this.includeStart, rangeOther.includeStart);
      if (result != 0)
      {
         return result;
      }
      result = compareBooleans(this.includeEnd, rangeOther.includeEnd);
      return result;
   }


   public int hashCode()
   {
      int hashCode = 17;
      hashCode = hashCode * 37 + (this.startValue == null ? 0 : this.startValue.hashCode());
      hashCode = hashCode * 37 + (this.endValue == null ? 0 : this.endValue.hashCode());
      // Flags map true to 0 and false to 1, matching equals, which also compares the flags
      // directly.
      hashCode = hashCode * 37 + (this.includeStart ? 0 : 1);
      hashCode = hashCode * 37 + (this.includeEnd ? 0 : 1);
      return hashCode;
   }

   public String toString()
   {
      // Square brackets mark included ends and round ones excluded; a null endpoint prints as
      // null, giving r([x..null)) for an included start x and an open end.
      return "r(" + (this.includeStart ? "[" : "(") + this.startValue +
             ".." + this.endValue + (this.includeEnd ? "]" : ")") + ")";
   }
}
