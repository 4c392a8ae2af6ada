package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.Comparator;
import java.util.List;

/**
 * Utility methods for comparing and combining formula values.
 */
public class FormulaValueUtil {

  /**
   * Typesafe enumeration compared by identity. The private constructor means these five instances
   * are the only ones.
   */
  public static class ComparisonOp {
    /** membership operator: value in range */
    public static final ComparisonOp CONTAINS = new ComparisonOp();
    public static final ComparisonOp STARTS_AT_OR_AFTER = new ComparisonOp();
    public static final ComparisonOp ENDS_AT_OR_BEFORE = new ComparisonOp();
    public static final ComparisonOp STARTS_AFTER = new ComparisonOp();
    public static final ComparisonOp ENDS_BEFORE = new ComparisonOp();

    private ComparisonOp() {
    }
  }

  /**
   * Finds a common type to two given types. Number and currency combine to currency, date and dateTime combine to
   * dateTime; other differing base types have no common type.
   * 
   * If either type is a range type, the return value will also be a range type. If either type is an array type, the
   * return value will also be an array type.
   * 
   * @param formulaValueType1
   *          the first type
   * @param formulaValueType2
   *          the second type
   * @return a common type of the two given types, or <code>null</code> if there is no common type.
   */
  public static FormulaValueType commonType(FormulaValueType formulaValueType1, FormulaValueType formulaValueType2) {
    // Identical types are returned unchanged, range and array flags included, before the base
    // types are compared.
    if (formulaValueType1 == formulaValueType2) {
      return formulaValueType1;
    }

    FormulaValueType baseType1 = formulaValueType1.getBaseFormulaValueType();
    FormulaValueType baseType2 = formulaValueType2.getBaseFormulaValueType();
    FormulaValueType baseTypeCommonType;

    if (baseType1 == baseType2) {
      baseTypeCommonType = baseType1;
    } else if (baseType1 == FormulaValueType.number && baseType2 == FormulaValueType.currency
        || baseType1 == FormulaValueType.currency && baseType2 == FormulaValueType.number) {
      baseTypeCommonType = FormulaValueType.currency;
    } else if (baseType1 == FormulaValueType.date && baseType2 == FormulaValueType.dateTime
        || baseType1 == FormulaValueType.dateTime && baseType2 == FormulaValueType.date) {
      baseTypeCommonType = FormulaValueType.dateTime;
    } else {
      return null;
    }

    // The range flag is applied before the array flag, so mixing a number range with a currency
    // array yields an array of currency ranges.
    if (formulaValueType1.isRange() || formulaValueType2.isRange()) {
      baseTypeCommonType = baseTypeCommonType.getRangeFormulaValueType();
    }
    if (formulaValueType1.isArray() || formulaValueType2.isArray()) {
      baseTypeCommonType = baseTypeCommonType.getArrayFormulaValueType();
    }
    return baseTypeCommonType;
  }

  /**
   * Returns <code>true</code> if formulaValueStartType is convertible to formulaValueEndType. Number converts to
   * currency and date converts to dateTime. A range or array type only converts to a range or array type
   * respectively, and the resulting range type must be valid.
   */
  public static boolean isConvertibleTo(FormulaValueType formulaValueStartType, FormulaValueType formulaValueEndType) {
    if (formulaValueStartType == formulaValueEndType) {
      return true;
    }

    FormulaValueType baseStartType = formulaValueStartType.getBaseFormulaValueType();
    FormulaValueType baseEndType = formulaValueEndType.getBaseFormulaValueType();
    FormulaValueType baseEndTypeWithRange;

    if (baseStartType == baseEndType) {
      baseEndTypeWithRange = baseEndType;
    } else if (baseStartType == FormulaValueType.number && baseEndType == FormulaValueType.currency) {
      baseEndTypeWithRange = FormulaValueType.currency;
    } else if (baseStartType == FormulaValueType.date && baseEndType == FormulaValueType.dateTime) {
      baseEndTypeWithRange = FormulaValueType.dateTime;
    } else {
      return false;
    }

    // A non-range start may convert to a range end, so number converts to a currency range. The
    // range form of the base type must still be a valid type.
    if (formulaValueEndType.isRange()) {
      baseEndTypeWithRange = baseEndTypeWithRange.getRangeFormulaValueType();
      if (!FormulaValueType.isValidValue(baseEndTypeWithRange.value())) {
        return false;
      }
    } else if (formulaValueStartType.isRange()) {
      return false;
    }

    FormulaValueType resultType;
    // A scalar may convert to an array end, so number converts to a currency array. An array start
    // converts only to an array end.
    if (formulaValueEndType.isArray()) {
      resultType = baseEndTypeWithRange.getArrayFormulaValueType();
    } else if (formulaValueStartType.isArray()) {
      return false;
    } else {
      resultType = baseEndTypeWithRange;
    }

    // The end type is rebuilt from its base and compared with the requested type, which rejects
    // any combination the steps above did not produce.
    return resultType == formulaValueEndType;
  }

  /**
   * Compares two values which can be <code>null</code>. Null values sort as smaller than all non-null values and equal
   * to other null values.
   */
  public static int compareNullable(FormulaValue formulaValue1, FormulaValue formulaValue2, Comparator stringComparator) {
    if (formulaValue1 == null) {
      return formulaValue2 == null ? 0 : -1;
    } else if (formulaValue2 == null) {
      return 1;
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator);
    }
  }

  /**
   * Determines whether two values which can be <code>null</code> are equal. Null values are equal to null values, but
   * not to non-null ones. Trailing blanks of string values are ignored.
   */
  public static boolean equalsValues(FormulaValue formulaValue1, FormulaValue formulaValue2,
      Comparator<String> stringComparator) {
    if (formulaValue1 == null || formulaValue2 == null) {
      return formulaValue1 == formulaValue2; // Null values are only equal to each other.
    } else if (formulaValue1 instanceof StringValue && formulaValue2 instanceof StringValue) {
      // Trailing blanks are trimmed only when both values are StringValue, so "ab " equals "ab".
      // Other types go straight to compareTo.
      String string1 = StringUtil.trimTrailingBlanks(((StringValue) formulaValue1).getString());
      String string2 = StringUtil.trimTrailingBlanks(((StringValue) formulaValue2).getString());
      return stringComparator.compare(string1, string2) == 0;
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator) == 0;
    }
  }

  /**
   * Returns true if and only if formulaValue1 is less than formulaValue2 according to <code>compareNullable</code>
   */
  public static boolean isLessThan(FormulaValue formulaValue1, FormulaValue formulaValue2, Comparator stringComparator) {
    if (formulaValue1 == null) {
      return formulaValue2 != null; // Anything is larger than null except for another null
    } else if (formulaValue2 == null) {
      return false; // Non-null value is larger than null
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator) < 0;
    }
  }

  /**
   * Returns true if and only if formulaValue1 is greater than formulaValue2 according to <code>compareNullable</code>
   */
  public static boolean isGreaterThan(FormulaValue formulaValue1, FormulaValue formulaValue2, Comparator stringComparator) {
    if (formulaValue1 == null) {
      return false; // Null is never greater than anything
    } else if (formulaValue2 == null) {
      return true; // A non-null value is larger than null
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator) > 0;
    }
  }

  /**
   * Returns true if and only if formulaValue1 is greater than or equal to formulaValue2 according to
   * <code>compareNullable</code>.
   */
  public static boolean isGreaterOrEqual(FormulaValue formulaValue1, FormulaValue formulaValue2,
      Comparator stringComparator) {
    if (formulaValue1 == null) {
      return formulaValue2 == null;
    } else if (formulaValue2 == null) {
      return true;
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator) >= 0;
    }
  }

  /**
   * Returns true if and only if formulaValue1 is less than or equal to formulaValue2 according to
   * <code>compareNullable</code>.
   */
  public static boolean isLessOrEqual(FormulaValue formulaValue1, FormulaValue formulaValue2, Comparator stringComparator) {
    // A null value is less than or equal to anything, including another null.
    if (formulaValue1 == null) {
      return true;
    } else if (formulaValue2 == null) {
      return false;
    } else {
      return formulaValue1.compareTo(formulaValue2, stringComparator) <= 0;
    }
  }

  /**
   * Returns <code>true</code> if formulaValue is in rangeValue.
   * 
   * @param formulaValue
   *          the value to find containing ranges for. Must be non-array value without a range type.
   * @param rangeValue
   *          the rangeValue to search in.
   * @param stringComparator
   *          a comparator for comparing string values.
   * @return true if and only if formulaValue is in rangeValue or both are <code>null</code>
   */
  public static boolean isInRange(FormulaValue formulaValue, RangeValue rangeValue, Comparator stringComparator) {
    // A null value with a null range counts as contained. A null on only one side never does.
    if (formulaValue == null || rangeValue == null) {
      return formulaValue == null && rangeValue == null;
    }

    CrystalAssert.ASSERT(!formulaValue.getFormulaValueType().isRange() && !formulaValue.getFormulaValueType().isArray());

    // Reversed bounds are put in order first, so a flagged range from 10 to 1 behaves as 1 to 10.
    rangeValue = normalize(rangeValue, stringComparator);

    boolean inRange = true;
    FormulaValue rangeStart = rangeValue.getStartValue();
    // A missing start leaves the range unbounded below. For a range (1, 5], value 1 compares equal
    // to the excluded start and is out.
    if (rangeStart != null) {
      int startComparison = formulaValue.compareTo(rangeStart, stringComparator);
      if (startComparison < 0 || !rangeValue.getIncludeStart() && startComparison == 0) {
        inRange = false;
      }
    }

    // The end is checked only when the start check passed.
    if (inRange) {
      FormulaValue rangeEnd = rangeValue.getEndValue();
      if (rangeEnd != null) {
        int endComparison = formulaValue.compareTo(rangeEnd, stringComparator);
        if (endComparison > 0 || !rangeValue.getIncludeEnd() && endComparison == 0) {
          inRange = false;
        }
      }
    }

    return inRange;
  }

  /**
   * Compares a value with a RangeValue using the given comparison operator. CONTAINS is handled by
   * <code>isInRange</code>; for the other operators <code>null</code> values are decided without comparing.
   * 
   * @param op
   *          comparison operator
   * @param formulaValue
   *          value on lhs of comparison
   * @param rangeValue
   *          value on rhs of comparison
   * @param stringComparator
   *          a comparator for comparing string values.
   * @return true if <tt>formulaValue</tt> relates to <tt>rangeValue</tt> as specified by comparison type
   *         <tt>op</tt>
   */
  public static boolean compareToRange(ComparisonOp op, FormulaValue formulaValue, RangeValue rangeValue,
      Comparator stringComparator) {
    // CONTAINS takes the isInRange path, which handles nulls differently from the other operators
    // below.
    if (op == ComparisonOp.CONTAINS) {
      return isInRange(formulaValue, rangeValue, stringComparator);
    }
    CrystalAssert.ASSERT(op == ComparisonOp.STARTS_AT_OR_AFTER || op == ComparisonOp.ENDS_AT_OR_BEFORE
        || op == ComparisonOp.STARTS_AFTER || op == ComparisonOp.ENDS_BEFORE);

    // Handle null values
    if (formulaValue == null) {
      // The null answers match the rule for non-null values: a null value lies below everything
      // and a null range lies below every value. In each case, STARTS_AFTER and ENDS_BEFORE give
      // the opposite result of STARTS_AT_OR_AFTER and ENDS_AT_OR_BEFORE.
      if (rangeValue == null) {
        // Both are null
        return op == ComparisonOp.STARTS_AFTER || op == ComparisonOp.ENDS_BEFORE;
      } else {
        // Only the value is null
        return op == ComparisonOp.STARTS_AT_OR_AFTER || op == ComparisonOp.ENDS_BEFORE;
      }
    } else if (rangeValue == null) {
      // Only the range is null
      return op == ComparisonOp.ENDS_AT_OR_BEFORE || op == ComparisonOp.STARTS_AFTER;
    }
    CrystalAssert.ASSERT(!formulaValue.getFormulaValueType().isRange() && !formulaValue.getFormulaValueType().isArray());

    rangeValue = normalize(rangeValue, stringComparator);

    // Stays true when ENDS_BEFORE has no end or STARTS_AFTER has no start.
    boolean okay = true;

    // True only when every point of the range lies above formulaValue. For [5,9], 3 gives true and
    // 5 gives false. For (5,9], 5 gives true.
    if (op == ComparisonOp.STARTS_AT_OR_AFTER) {
      FormulaValue startValue = rangeValue.getStartValue();
      if (startValue == null) {
        okay = false; // a range without a start has no start to compare with
      } else {
        int compareVal = formulaValue.compareTo(startValue, stringComparator);
        if (compareVal > 0) {
          okay = false;
        }
        if (compareVal == 0 && rangeValue.getIncludeStart() == true) {
          okay = false;
        }
      }
    } else if (op == ComparisonOp.ENDS_BEFORE) {
      FormulaValue endvalue = rangeValue.getEndValue();
      if (endvalue != null) {
        int compareVal = formulaValue.compareTo(endvalue, stringComparator);
        if (compareVal > 0) {
          okay = false;
        }
        if (compareVal == 0 && rangeValue.getIncludeEnd() == false) {
          okay = false;
        }
      }
    } else if (op == ComparisonOp.ENDS_AT_OR_BEFORE) {
      FormulaValue endvalue = rangeValue.getEndValue();
      if (endvalue == null) {
        okay = false;
      } else {
        int compareVal = formulaValue.compareTo(endvalue, stringComparator);
        if (compareVal < 0) {
          okay = false;
        }
        if (compareVal == 0 && rangeValue.getIncludeEnd() == true) {
          okay = false;
        }
      }
    } else if (op == ComparisonOp.STARTS_AFTER) {
      FormulaValue startValue = rangeValue.getStartValue();
      if (startValue != null) {
        int compareVal = formulaValue.compareTo(startValue, stringComparator);
        if (compareVal < 0) {
          okay = false;
        }
        if (compareVal == 0 && rangeValue.getIncludeStart() == false) {
          okay = false;
        }
      }
    }
    return okay;
  }

  /**
   * Returns <code>true</code> if formulaValue is in any of the ranges, or equals any of the other values, in the given
   * rangeArray.
   * 
   * @param formulaValue
   *          the value to find containing ranges for. Must be non-array value without a range type.
   * @param rangeArray
   *          the rangeArray to search in.
   * @param stringComparator
   *          a comparator for comparing string values.
   * @return true if any RangeValue in rangeArray contains formulaValue (using isInRange(formulaValue, rangeValue,
   *         stringComparator)) or any other element equals it. If the array is <code>null</code> or empty it will
   *         return false.
   */
  public static boolean isInArray(FormulaValue formulaValue, ArrayValue rangeArray, Comparator<String> stringComparator) {
    // A null array gives false even for a null value. An empty array also gives false, because the
    // loop never runs.
    if (rangeArray == null) {
      return false;
    }
    CrystalAssert.ASSERT(formulaValue == null
        || !formulaValue.getFormulaValueType().isRange() && !formulaValue.getFormulaValueType().isArray());

    // See if any of the elements contain or equal formulaValue
    int rangeArrayLength = rangeArray.getLength();
    for (int i = 0; i < rangeArrayLength; i++) {
      FormulaValue currentRange = rangeArray.get(i);
      // Range elements are tested for containment and all other elements for equality. A null
      // element therefore matches a null value, while a range element never does.
      if (currentRange instanceof RangeValue) {
        if (isInRange(formulaValue, (RangeValue) currentRange, stringComparator)) {
          return true;
        }
      } else {
        if (FormulaValueUtil.equalsValues(formulaValue, currentRange, stringComparator)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns a new range with the start and end values and their inclusion flags swapped if both are
   * present and its start is greater than its end; otherwise returns the given range.
   */
  public static RangeValue normalize(RangeValue rangeValue, final Comparator stringComparator) {
    if (rangeValue == null) {
      return null;
    }

    FormulaValue startValue = rangeValue.getStartValue();
    FormulaValue endValue = rangeValue.getEndValue();
    boolean includeStart = rangeValue.getIncludeStart();
    boolean includeEnd = rangeValue.getIncludeEnd();

    // Swap endpoints and inclusion flags if start > end
    if (startValue != null && endValue != null) 
    {
      boolean startBiggerThanEnd = startValue.compareTo(endValue, stringComparator) > 0;

      // Swap
      if (startBiggerThanEnd) {
        // Each inclusion flag moves with its endpoint, so start 10 included and end 1 excluded
        // become start 1 excluded and end 10 included. A new range is built and the argument is
        // left as it was.
        return RangeValue.fromStartAndEndValues(endValue, startValue, includeEnd, includeStart);
      }
    }

    return rangeValue;
  }

  /**
   * Compares the ends (ENDS_AT_OR_BEFORE) or the starts (STARTS_AT_OR_AFTER) of two Range Values. A null range is
   * treated as starting and ending before any other range.
   * 
   * @param op
   *          comparison operator
   * @param rangeValue1
   *          value on lhs of comparison
   * @param rangeValue2
   *          value on rhs of comparison
   * @param stringComparator
   *          a comparator for comparing string values.
   * @return for ENDS_AT_OR_BEFORE, true if <tt>rangeValue1</tt> ends after <tt>rangeValue2</tt>; for
   *         STARTS_AT_OR_AFTER, true if <tt>rangeValue1</tt> starts before <tt>rangeValue2</tt>
   */
  public static boolean compareRanges(ComparisonOp op, RangeValue rangeValue1, RangeValue rangeValue2,
      Comparator stringComparator) {
    CrystalAssert.ASSERT(op == ComparisonOp.STARTS_AT_OR_AFTER || op == ComparisonOp.ENDS_AT_OR_BEFORE);

    // null always starts first
    if (rangeValue1 == null) {
      // A null first range starts before any non-null range and never ends after anything. Two
      // nulls give false for both operators.
      return op == ComparisonOp.STARTS_AT_OR_AFTER && rangeValue2 != null;
    }
    // null never ends last
    else if (rangeValue2 == null) {
      // A non-null range always ends after a null one and never starts before it.
      return op == ComparisonOp.ENDS_AT_OR_BEFORE;
    }

    // Normalize rangeValue values
    rangeValue1 = FormulaValueUtil.normalize(rangeValue1, stringComparator);
    rangeValue2 = FormulaValueUtil.normalize(rangeValue2, stringComparator);

    FormulaValue startValue1 = rangeValue1.getStartValue();
    FormulaValue startValue2 = rangeValue2.getStartValue();
    FormulaValue endValue1 = rangeValue1.getEndValue();
    FormulaValue endValue2 = rangeValue2.getEndValue();
    boolean hasStart1 = startValue1 != null;
    boolean hasEnd1 = endValue1 != null;
    boolean includeStart1 = rangeValue1.getIncludeStart();
    boolean includeEnd1 = rangeValue1.getIncludeEnd();
    boolean hasStart2 = startValue2 != null;
    boolean hasEnd2 = endValue2 != null;
    boolean includeStart2 = rangeValue2.getIncludeStart();
    boolean includeEnd2 = rangeValue2.getIncludeEnd();

    if (op == ComparisonOp.ENDS_AT_OR_BEFORE) {
      // a range without an end ends after any range with an end
      if (!hasEnd1) {
        // An open end lies after any closed end. Two open ends give false.
        return hasEnd2;
      }
      // a range with an end never ends after a range without one
      else if (hasEnd2 == false) {
        return false;
      } else {
        int compareVal = endValue1.compareTo(endValue2, stringComparator);
        if (compareVal > 0) {
          return true;
        }
        // With equal end values, an included end lies after an excluded one, so [1,5] ends after
        // [1,5). Equal ends with the same flag give false.
        if (compareVal == 0 && includeEnd1 == true && includeEnd2 == false) {
          return true;
        }
        return false;
      }
    } else {
      // a range without a start starts before any range with a start
      if (!hasStart1) {
        return hasStart2;
      }
      // a range with a start never starts before a range without one
      else if (!hasStart2) {
        return false;
      } else {
        int compareVal = startValue1.compareTo(startValue2, stringComparator);
        if (compareVal < 0) {
          return true;
        } else {
          // With equal start values, an included start lies before an excluded one, so [1,5]
          // starts before (1,5].
          if (compareVal == 0 && includeStart1 == true && includeStart2 == false) {
            return true;
          }
          return false;
        }
      }
    }
  }

  /**
   * For a multi-value parameter: the descriptions of <code>curValue</code> shaped like it, an array of
   * strings, or of string ranges when <code>isRange</code> is set. The descriptions come in the order
   * of the values: one per single value and, for a range, one per bound that is present (start
   * first); a missing description gives an empty string. A current value that is not an array gives
   * a single value.
   */
  public static Object changeToCrystalValue(List descriptions, Object curValue, boolean isRange) {
    int[] next = {0};
    if (!(curValue instanceof ArrayValue)) {
      return toDescription(descriptions, next, curValue, isRange);
    }
    FormulaValue[] values = ((ArrayValue) curValue).getArray();
    FormulaValue[] result = new FormulaValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = toDescription(descriptions, next, values[i], isRange);
    }
    return isRange ? ArrayValue.fromMixedRangeArray(result, FormulaValueType.stringRange)
                   : ArrayValue.fromArray(result, FormulaValueType.string);
  }

  /**
   * For a range parameter: the range of the descriptions of the bounds of <code>curValue</code>,
   * including the same bounds. A current value that is not a range gives its first description.
   */
  public static Object changeToRangeValue(List descriptions, Object curValue) {
    return toDescription(descriptions, new int[] {0}, curValue, true);
  }

  private static FormulaValue toDescription(List descriptions, int[] next, Object value, boolean isRange) {
    if (isRange && value instanceof RangeValue) {
      RangeValue range = (RangeValue) value;
      StringValue start = range.getStartValue() == null ? null : nextDescription(descriptions, next);
      StringValue end = range.getEndValue() == null ? null : nextDescription(descriptions, next);
      return RangeValue.fromStartAndEndValues(start, end, range.getIncludeStart(), range.getIncludeEnd());
    }
    return nextDescription(descriptions, next);
  }

  private static StringValue nextDescription(List descriptions, int[] next) {
    if (next[0] >= descriptions.size()) {
      return StringValue.empty;
    }
    Object description = descriptions.get(next[0]++);
    return description == null ? StringValue.empty : StringValue.fromString(description.toString());
  }


  /**
   * The value with the given ancestors attached (hierarchical parameter values): member, string and
   * number values are rebuilt as hierarchical values; other values, or no ancestors, give the value
   * unchanged.
   */
  public static FormulaValue getFormulaValueFromFormulaValueAndAncestors(FormulaValue value, List<FormulaValue> ancestors) {
    if (value == null || ancestors == null || ancestors.isEmpty()) {
      return value;
    }
    if (value instanceof MemberValue) {
      return MemberValue.fromHierarchicalValues((MemberValue) value, ancestors);
    }
    if (value instanceof StringValue) {
      return StringValue.fromString(((StringValue) value).getString(), ancestors);
    }
    if (value instanceof NumberValue) {
      return NumberValue.fromDouble(((NumberValue) value).getDouble(), ancestors);
    }
    return value;
  }

}
