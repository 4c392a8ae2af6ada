package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;

import java.util.Comparator;

/**
 * Utility functions for manipulating formula values.
 *
 */
public class FormulaValueUtil {

    /**
     * Represents the comparison operator in a range comparison.
     *
     */
    public static class ComparisonOp
    {
        /**
         * These are identity-compared tokens with no state. The private constructor limits them to
         * these five instances.
         */
        public static final ComparisonOp within = new ComparisonOp();
        public static final ComparisonOp beforeStart = new ComparisonOp();
        public static final ComparisonOp afterEnd = new ComparisonOp();
        public static final ComparisonOp afterStart = new ComparisonOp();
        public static final ComparisonOp beforeEnd = new ComparisonOp();

        /**
         * private constructor to ensure only one instance of each type
         */

        private ComparisonOp() {}
    }


  /**
   * Returns a common type of type1 and type2; null if there is no such.
   *
   */
  public static FormulaValueType commonType(FormulaValueType type1, FormulaValueType type2) {
      // Identical types, including two nulls, return immediately before any base-type lookup.
      if (type1 == type2)
          return type1;

      // Determine a more general base type (one should be greater than the other).
      FormulaValueType type1base = type1.getBaseFormulaValueType();
      FormulaValueType type2base = type2.getBaseFormulaValueType();
      FormulaValueType commonBaseType = type1base;
      if (type1base != type2base) {
          // Number and currency widen to currency in either order. This is symmetric, unlike
          // isAssignableTo.
          if (type1base == FormulaValueType.number && type2base == FormulaValueType.currency
              || type1base == FormulaValueType.currency && type2base == FormulaValueType.number)
          {
              commonBaseType = FormulaValueType.currency;
          }
          else if (type1base == FormulaValueType.date && type2base == FormulaValueType.dateTime
                   || type1base == FormulaValueType.dateTime && type2base == FormulaValueType.date)
          {
              commonBaseType = FormulaValueType.dateTime;
          }
          else {
              // Any other pair of differing base types has no common type. For example, string and
              // number return null.
              return null;
          }
      }

      // If either type is a range, ensure the common type is also a range type.
      if (type1.isRange() || type2.isRange()) {
          // Range and array flags are reapplied to the widened base. For example, number together
          // with a currencyRange gives currencyRange.
          commonBaseType = commonBaseType.getRangeFormulaValueType();
      }

      // If either type is an array, ensure the common type is also an array type.
      if (type1.isArray() || type2.isArray()) {
          commonBaseType = commonBaseType.getArrayFormulaValueType();
      }

      return commonBaseType;
  }


  /**
   * Indicates whether it's valid to assign a value of srcType to an rvalue/lvalue of destType.
   *
   */
  public static boolean isAssignableTo(FormulaValueType srcType, FormulaValueType destType) {
      // Exact matches are always assignable, which covers types with no range or array form as
      // well.
      if (srcType == destType) {
          return true;
      }

      // Determine a more general base type (one should be greater than the other).
      FormulaValueType srcBaseType = srcType.getBaseFormulaValueType();
      FormulaValueType destBaseType = destType.getBaseFormulaValueType();
      FormulaValueType commonBaseType = srcBaseType;
      if (srcBaseType != destBaseType) {
          // Widening is one-way only. A number can go into currency and a date into dateTime, but
          // not the reverse.
          if (srcBaseType == FormulaValueType.number && destBaseType == FormulaValueType.currency) {
              commonBaseType = FormulaValueType.currency;
          }
          else if (srcBaseType == FormulaValueType.date && destBaseType == FormulaValueType.dateTime) {
              commonBaseType = FormulaValueType.dateTime;
          }
          else {
              return false;
          }
      }

      // A range destination promotes the base type to a range; a range source needs a range destination.
      if (destType.isRange()) {
          // Some base types may have no range form. The validity check rejects a promoted code
          // that FormulaValueType does not define.
          commonBaseType = commonBaseType.getRangeFormulaValueType();
          if (!FormulaValueType.isValidValue(commonBaseType.value())) {
              return false;
          }
      }
      else if (srcType.isRange()) {
          // A range cannot be assigned to a scalar destination.
          return false;
      }

      // An array destination promotes the type to an array; an array source needs an array destination.
      if (destType.isArray()) {
          commonBaseType = commonBaseType.getArrayFormulaValueType();
      }
      else if (srcType.isArray()) {
          // An array cannot be assigned to a non-array destination. A scalar can be promoted into
          // an array destination.
          return false;
      }

      // After promotion the result must land exactly on destType. For example, a number assigned
      // to a number range array becomes 12294 and matches.
      return commonBaseType == destType;
  }


  /**
   * Compares two potentially null FormulaValues and returns -1, 0 or 1 depending on whether object1 is less than, equal-to or greater than object2.
   *
   */
  public static int compareNullable(FormulaValue object1, FormulaValue object2, Comparator comparator) {
      // Null sorts before any non-null value, and two nulls are equal.
      if (object1 == null) {
          return (object2 == null) ? 0 : -1;
      }
      else if (object2 == null) {
          return 1;
      }
      else {
          return object1.compareTo(object2, comparator);
      }
  }


  /**
   * Returns whether two FormulaValue instances are equal.
   *
   */
  public static boolean equalValues(FormulaValue value1, FormulaValue value2, Comparator comparator) {
      // Two nulls are equal, while null and non-null are not.
      if (value1 == null || value2 == null) {
          return (value1 == value2);
      }
      // Trailing whitespace is ignored for strings only, so "a " equals "a". Other types go
      // straight to compareTo.
      if (value1 instanceof StringValue && value2 instanceof StringValue) {
          // We need to remove trailing whitespace before comparison.
          String string1 = StringUtil.trimTrailingWhitespace(((StringValue) value1).getString());
          String string2 = StringUtil.trimTrailingWhitespace(((StringValue) value2).getString());
          return comparator.compare(string1, string2) == 0;
      }
      return value1.compareTo(value2, comparator) == 0;
  }


  /**
   * Returns whether value1 is less than value2.
   *
   */
  public static boolean isLessThan(FormulaValue value1, FormulaValue value2, Comparator comparator) {
      // This treats null as less than every non-null value, matching compareNullable.
      return (value1 == null)
              ? (value2 != null)
              : (value2 == null) ? false : (value1.compareTo(value2, comparator) < 0);
  }

  /**
   * Returns whether value1 is greater than value2.
   *
   */
  public static boolean isGreaterThan(FormulaValue value1, FormulaValue value2, Comparator comparator) {
      return (value1 == null)
              ? false
              : (value2 == null) ? true : (value1.compareTo(value2, comparator) > 0);
  }

  /**
   * Returns whether value1 is greater than or equal to value2.
   *
   */
  public static boolean isGreaterOrEqual(FormulaValue value1, FormulaValue value2, Comparator comparator) {
      return (value1 == null)
              ? (value2 == null)
              : (value2 == null) ? true : (value1.compareTo(value2, comparator) >= 0);
  }


  /**
   * Returns whether value1 is less than or equal to value2.
   *
   */
  public static boolean isLessOrEqual(FormulaValue value1, FormulaValue value2, Comparator comparator) {
      return (value1 == null)
              ? true
              : (value2 == null) ? false : (value1.compareTo(value2, comparator) <= 0);
  }


    /**
     * Returns whether a value is within a range.
     *
     */
    public static boolean isInRange(FormulaValue value, RangeValue range, Comparator comparator) {
        // A null value or null range matches only when both are null.
        if (value == null || range == null)
            return (value == null && range == null);

        CrystalAssert.a(!value.getFormulaValueType().isRange() && !value.getFormulaValueType().isArray());

        // The range is normalized so that a reversed range such as 10 to 1 is tested as 1 to 10.
        RangeValue normalizedRange = normalizeRange(range, comparator);

        boolean res = true;

        FormulaValue startValue = normalizedRange.getStartValue();
        // A missing start means the range is unbounded below. Otherwise an excluded start rejects
        // an exact match.
        if (startValue != null) {
            int c = value.compareTo(startValue, comparator);
            if (c < 0 || (!normalizedRange.getIncludeStart() && c == 0)) {
                res = false;
            }
        }

        if (res) {
            FormulaValue endValue = normalizedRange.getEndValue();
            // A missing end means the range is unbounded above.
            if (endValue != null) {
                int c = value.compareTo(endValue, comparator);
                if (c > 0 || (!normalizedRange.getIncludeEnd() && c == 0)) {
                    res = false;
                }
            }
        }

        return res;
    }


    /**
     * Returns whether a value matches a range criterion. The criterion can be either as beyond the start or the end value or within the range.
     *
     */
    public static boolean matchesRange(ComparisonOp op, FormulaValue value, RangeValue range, Comparator comparator)
    {
        if (op == ComparisonOp.within) {
            return isInRange(value, range, comparator);
        }

        CrystalAssert.a(op == ComparisonOp.beforeStart || op == ComparisonOp.afterEnd || op == ComparisonOp.afterStart || op == ComparisonOp.beforeEnd);

        // A null value is treated as below every value. It counts as before the start and before
        // the end, but never after either. When both are null, only the non-strict afterStart and
        // beforeEnd hold.
        if (value == null) {
            if (range == null) {
                return (op == ComparisonOp.afterStart || op == ComparisonOp.beforeEnd);
            }

            return (op == ComparisonOp.beforeStart || op == ComparisonOp.beforeEnd);
        }
        else if (range == null) {
            // A non-null value against a null range counts as after, mirroring the null-value
            // case.
            return (op == ComparisonOp.afterEnd || op == ComparisonOp.afterStart) ;
        }

        CrystalAssert.a(!value.getFormulaValueType().isRange() && !value.getFormulaValueType().isArray());

        RangeValue normalizedRange = normalizeRange(range, comparator);

        boolean res = true;

        if (op == ComparisonOp.beforeStart) {
            FormulaValue startValue = normalizedRange.getStartValue();
            // With no start the range is unbounded below, so nothing can lie before it.
            if (startValue == null) {
                res = false;
            }
            else {
                int c = value.compareTo(startValue, comparator);
                if (c > 0) {
                    res = false;
                }
                if(c == 0) {
                    // At the start bound, the value is before the range only when the start is
                    // excluded.
                    res = normalizedRange.getIncludeStart()? false : res;
                }
            }
        }
        else if (op == ComparisonOp.beforeEnd) {
            FormulaValue endValue = normalizedRange.getEndValue();
            // With no end the range is unbounded above, so every value is before its end and res
            // stays true.
            if (endValue != null) {
                int c = value.compareTo(endValue, comparator);
                if (c > 0) {
                    res = false;
                }
                if(c == 0) {
                    // An excluded end rejects an exact match at the end bound.
                    res = normalizedRange.getIncludeEnd()? res : false;
                }
            }
        }
        else if (op == ComparisonOp.afterEnd) {
            FormulaValue endValue = normalizedRange.getEndValue();
            // With no end, nothing can lie after it.
            if (endValue == null) {
                res = false;
            }
            else {
                int c = value.compareTo(endValue, comparator);
                if (c < 0) {
                    res = false;
                }
                if(c == 0) {
                    // At the end bound, the value is after the range only when the end is
                    // excluded.
                    res = normalizedRange.getIncludeEnd()? false : res;
                }
            }
        }
        else if (op == ComparisonOp.afterStart) {
            FormulaValue startValue = normalizedRange.getStartValue();
            if (startValue != null) {
                int c = value.compareTo(startValue, comparator);
                if (c < 0) {
                    res = false;
                }
                if(c == 0) {
                    // An excluded start rejects an exact match at the start bound.
                    res = normalizedRange.getIncludeStart() ? res : false;
                }
            }
        }

        return res;
    }


    /**
     * Returns whether a value matches some value in an array.
     *
     */
    public static boolean containsValue(FormulaValue value, ArrayValue array, Comparator comparator) {
        // A null array contains nothing, including null.
        if (array == null)
            return false;

        CrystalAssert.a(value == null || (!value.getFormulaValueType().isRange() && !value.getFormulaValueType().isArray()));

        int length = array.getLength();
        for (int i = 0; i < length; ++i) {
            FormulaValue elementValue = array.get(i);
            // Range elements match by containment and other elements by equalValues, so arrays can
            // mix points and ranges.
            if (elementValue instanceof RangeValue) {
                if (isInRange(value, (RangeValue)elementValue, comparator))
                    return true;
            }
            else {
                if (equalValues(value, elementValue, comparator))
                    return true;
            }
        }

        return false;
    }


   /**
    * Normalizes a range value so that its start is not greater than its end.
    *
    */
   public static RangeValue normalizeRange(RangeValue range, Comparator comparator) {
        if (range == null) {
            return null;
        }

        FormulaValue startValue = range.getStartValue();
        FormulaValue endValue = range.getEndValue();
        boolean includeStart = range.getIncludeStart();
        boolean includeEnd = range.getIncludeEnd();

        // Only fully bounded, reversed ranges are swapped. The include flags travel with their
        // endpoints, so [10,1) becomes (1,10]. Half-open ranges are returned unchanged.
        if (startValue != null && endValue != null && startValue.compareTo(endValue, comparator) > 0) {
            return RangeValue.fromStartAndEndValues(endValue, startValue, includeEnd, includeStart);
        }

        return range;
    }


    /**
     * Compares two ranges; returns true if the given range (range1) is beyond the criterion range (range2).
     *
     */
    public static boolean compareRanges(ComparisonOp op, RangeValue range1, RangeValue range2, Comparator comparator) {
        // Only beforeStart and afterEnd are supported here.
        CrystalAssert.a(op == ComparisonOp.beforeStart || op == ComparisonOp.afterEnd);

        // A null range is treated as lying before any non-null range, and is never after one.
        if (range1 == null) {
            return (op == ComparisonOp.beforeStart && range2 != null);
        }
        // A non-null range counts as after a null criterion range but never before it.
        if (range2 == null) {
            return (op == ComparisonOp.afterEnd);
        }

        RangeValue normalizedRange1 = normalizeRange(range1, comparator);
        RangeValue normalizedRange2 = normalizeRange(range2, comparator);

        FormulaValue startValue1 = normalizedRange1.getStartValue();
        FormulaValue startValue2 = normalizedRange2.getStartValue();
        FormulaValue endValue1 = normalizedRange1.getEndValue();
        FormulaValue endValue2 = normalizedRange2.getEndValue();

        boolean isStartValue1 = (startValue1 != null);
        boolean isEndValue1 = (endValue1 != null);
        boolean isIncludeStartValue1 = normalizedRange1.getIncludeStart();
        boolean isIncludeEndValue1 = normalizedRange1.getIncludeEnd();

        boolean isStartValue2 = (startValue2 != null);
        boolean isEndValue2 = (endValue2 != null);
        boolean isIncludeStartValue2 = normalizedRange2.getIncludeStart();
        boolean isIncludeEndValue2 = normalizedRange2.getIncludeEnd();

        if (op == ComparisonOp.afterEnd) {
            if (isEndValue1) {
                if (!isEndValue2) {
                    return false;
                }
                int c = endValue1.compareTo(endValue2, comparator);
                if (c > 0) {
                    return true;
                }
                if (c == 0) {
                    // On equal ends, range1 reaches further only if it includes the end and range2
                    // does not. For example, [1,5] is after the end of [1,5).
                    return (isIncludeEndValue1 && !isIncludeEndValue2);
                }
                return false;
            }
            // range1 has no end, so it extends beyond range2 exactly when range2 has an end.
            return (isEndValue2);
        }
        else {
            if (isStartValue1) {
                if (!isStartValue2) {
                    return false;
                }
                int c = startValue1.compareTo(startValue2, comparator);
                if (c < 0) {
                    return true;
                }
                if (c == 0) {
                    // On equal starts, range1 starts earlier only if it includes the start and
                    // range2 does not.
                    return (isIncludeStartValue1 && !isIncludeStartValue2);
                }
                return false;
            }
            // range1 has no start, so it extends before range2 exactly when range2 has a start.
            return (isStartValue2);
        }
    }

}
