package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.Comparator;

/*
 * Helper class that contains a set of static methods to implement
 * value comparison operations in the language.
 */

public class FormulaComparisons
{
    /*
     * This functionn takes two FormulaValueTypes and if it they have a numeric or
     * date type in common, it returns that common type. For example, if one is
     * number and the other is currency, this will return
     * FormulaValueType.currency. If the arrayness or rangeness of
     * the types is different, this will set the arrayness or rangeness
     * to the maximum of the two. If this is impossible, it is an
     * error and it will return null.
     */
    public static FormulaValueType commonType(
        FormulaValueType type1, FormulaValueType type2)
    {
        // Identical types need no promotion, so an array or range type comes back as it is.
        if (type1 == type2)
            return type1;
        // Promotion is decided on the base types only; rangeness and arrayness are added back
        // afterwards.
        FormulaValueType bt1 = type1.getBaseFormulaValueType();
        FormulaValueType bt2 = type2.getBaseFormulaValueType();
        FormulaValueType type = bt1;
        if (bt1 != bt2)
        {
            // Only number with currency and date with dateTime widen; any other pair of differing
            // base types has no common type.
            if ((bt1 == FormulaValueType.number && bt2 == FormulaValueType.currency)
                || (bt1 == FormulaValueType.currency && bt2 == FormulaValueType.number))
                type = FormulaValueType.currency;
            else if ((bt1 == FormulaValueType.date && bt2 == FormulaValueType.dateTime)
                  || (bt1 == FormulaValueType.dateTime && bt2 == FormulaValueType.date))
                type = FormulaValueType.dateTime;
            else
                return null;
        }
        // Set the rangeness to the maximum

        if (type1.isRange() || type2.isRange())
            type = type.getRangeFormulaValueType();
        // Set the arrayness to the maximum

        if (type1.isArray() || type2.isArray())
            type = type.getArrayFormulaValueType();

        // For example, number and currency-range give currency-range, and date-array with dateTime
        // gives dateTime-array.
        return type;
    }

    /*
     * This is similar to commonType above, except that an assignment
     * is being made. Type1 can be 'promoted' to type2, but not vice versa.
     *
     * Returns true if a value of type1 can be assigned to type2.
     */
    public static boolean isAssignable(
        FormulaValueType type1, FormulaValueType type2)
    {
        // Unlike commonType, this is one-way: currency cannot be assigned to number, nor dateTime
        // to date.
        if (type1 == type2)
            return true;

        FormulaValueType bt1 = type1.getBaseFormulaValueType();
        FormulaValueType bt2 = type2.getBaseFormulaValueType();

        //numbers can be assignded to currencies
        FormulaValueType type = bt1;
        if (bt1 != bt2)
        {
            if (bt1 == FormulaValueType.number && bt2 == FormulaValueType.currency)
                type = FormulaValueType.currency;
            else if (bt1 == FormulaValueType.date && bt2 == FormulaValueType.dateTime)
                type = FormulaValueType.dateTime;
            else
                return false;
        }

        // Set the rangeness to the maximum
        if (type2.isRange())
        {
            // Some base types have no range form; asking for one throws, which here means the
            // assignment is refused.
            try {
                type = type.getRangeFormulaValueType();
            }
            catch (IndexOutOfBoundsException ioobe)
            {
                return false;
            }
        }
        else if (type1.isRange())
            return false;

        // Set the arrayness to the maximum
        if (type2.isArray())
            type = type.getArrayFormulaValueType();
        else if (type1.isArray())
            return false;

        // Rebuilding the promoted type and comparing it with type2 also rejects a range target
        // when the source is a plain array, and so on.
        return type == type2;
    }

    /*
     * This compares two potentially null values that can be compared to one
     * another. In general, this is verly similar to fv1.compareTo(fv2, comparator),
     * except that it allows null values to be compared to other values.
     *
     * A null value is always less than a non-null value, and two null
     * values are equal.
     */
    public static int compareNullable(FormulaValue fv1, FormulaValue fv2,
        Comparator comparator)
    {
        // Null sorts below every non-null value; two nulls compare as 0.
        if (fv1 == null)
            return fv2 == null ? 0 : -1;
        if (fv2 == null)
            return 1;

        return fv1.compareTo(fv2, comparator);
    }

    /*
     * This is implemented in terms of compareTo, but is used to compare values
     * soley for the purpose of equality testing. For StringValues, the strings
     * are converted before they are passed to the comparator.
     *
     * Two null values are equal; a null value is never equal to a non-null one.
     */
    public static boolean valuesEqual(FormulaValue fv1, FormulaValue fv2, Comparator comparator)
    {
        if (fv1 == null || fv2 == null)
            return fv1 == fv2;
        // Strings are put in comparison form before the comparator sees them, so equality may be
        // looser than compareTo.
        if (fv1 instanceof StringValue && fv2 instanceof StringValue)
        {
            String s1 = ((StringValue)fv1).getString();
            String s2 = ((StringValue)fv2).getString();
            return comparator.compare(StringUtil.trimTrailingBlanks(s1), StringUtil.trimTrailingBlanks(s2)) == 0;
        }
        return fv1.compareTo(fv2, comparator) == 0;
    }

    // These implements the <, >, <= and >= comparisons.
    // Special rules for null values apply. A null value is less than
    // any non-null value. Two null values are not less than or greater than,
    // but are greater than or equal and less than or equal to one another.
    public static boolean isLessThan(FormulaValue fv1, FormulaValue fv2, Comparator comparator)
    {
        // A null is less than any non-null value but not less than another null.
        if (fv1 == null)
            return fv2 != null;
        if (fv2 == null)
            return false;
        return fv1.compareTo(fv2, comparator) < 0;
    }

    /**
     * Mirrors isLessThan: a null is never greater, and any non-null value is greater than a null.
     */
    public static boolean isGreaterThan(FormulaValue fv1, FormulaValue fv2, Comparator comparator)
    {
        if (fv1 == null)
            return false;
        if (fv2 == null)
            return true;
        return fv1.compareTo(fv2, comparator) > 0;
    }

    /**
     * Two nulls count as equal here, so the result is true; a null against a non-null gives false.
     */
    public static boolean isGreaterOrEqual(FormulaValue fv1, FormulaValue fv2, Comparator comparator)
    {
        if (fv1 == null)
            return fv2 == null;
        if (fv2 == null)
            return true;
        return fv1.compareTo(fv2, comparator) >= 0;
    }

    /**
     * A null is less than or equal to anything, including another null.
     */
    public static boolean isLessOrEqual(FormulaValue fv1, FormulaValue fv2, Comparator comparator)
    {
        if (fv1 == null)
            return true;
        if (fv2 == null)
            return false;
        return fv1.compareTo(fv2, comparator) <= 0;
    }

    /*
     * This takes a FormulaValue and determines if it is in the
     * given range value. If both are null, this returns true; if
     * only one of them is null, this returns false.
     *
     * This function does *not* handle array values or range values
     * as the FormulaValue.
     *
     * This function *does* handle ranges with infinite start or
     * end values (which is the same as specifying a null for
     * the start or end value).
     */
    public static boolean isInRange(
        FormulaValue fv, RangeValue rv, Comparator comparator)
    {
        // Only two nulls match; a null value is never in a real range and nothing is in a null
        // range.
        if (fv == null || rv == null)
            return fv == null && rv == null;

        // Arrays and ranges as the tested value are the caller's job, for example through
        // isInArray.
        Assertions.check(! fv.getFormulaValueType().isRange()
            && ! fv.getFormulaValueType().isArray());

        // Get the rangeValue to compare against.
        // Make sure that the RangeValue hasn't been weirdly
        // constructed.
        RangeValue rv2 = normalizeRange(rv, comparator);

        // Compare the top of the range value.
        boolean inRange = true;
        // A null start means the range is open below, so this edge passes.
        FormulaValue startValue = rv2.getStartValue();
        if (startValue != null)
        {
            int compare = fv.compareTo(startValue, comparator);
            // Hitting an excluded start exactly counts as outside; for example 5 is not in (5 to
            // 10].
            if (compare < 0 || (! rv2.getIncludeStart() && compare == 0))
                inRange = false;
        }

        // Compare the bottom of the range value.
        if (inRange)
        {
            // Skipped once the start check fails, since the result cannot change.
            FormulaValue endValue = rv2.getEndValue();
            if (endValue != null)
            {
                int compare = fv.compareTo(endValue, comparator);
                if (compare > 0 || (!rv2.getIncludeEnd() && compare == 0))
                    inRange = false;
            }
        }

        return inRange;
    }

    // The following RangeOperator class and values represent the
    // different ways a value can be compared against a range value,
    // each one looking at the whole range or at one of its edges.
    public static class RangeOperator {
        /**
         * The private constructor limits the operators to the five constants, so they can be
         * compared with ==.
         */
        private RangeOperator() {}

        // The value lies inside the range.
        public static final RangeOperator single = new RangeOperator();

        // The value does not lie past the end of the range.
        public static final RangeOperator startBound = new RangeOperator();

        // The value does not lie before the start of the range.
        public static final RangeOperator endBound = new RangeOperator();

        // The value lies before the start of the range.
        public static final RangeOperator startExclusive = new RangeOperator();

        // The value lies past the end of the range.
        public static final RangeOperator endExclusive = new RangeOperator();
    }

    // This function is similar to isInRange, except it only looks at the
    // edge of the range that the operator selects. A null value and a null
    // range are treated as lying below any other value.
    public static boolean isInRangeByOperator(RangeOperator operator,
        FormulaValue fv, RangeValue rv, Comparator c)
    {
        // Only single looks at both edges; every other operator tests one edge.
        if (operator == RangeOperator.single)
            return isInRange(fv, rv, c);

        Assertions.check(operator == RangeOperator.startBound ||
            operator == RangeOperator.endBound ||
            operator == RangeOperator.startExclusive ||
            operator == RangeOperator.endExclusive);

        // Special case 'null' as a left operand.
        if (fv == null)
            return rv == null? operator == RangeOperator.endBound
                || operator == RangeOperator.startBound :
                operator == RangeOperator.startExclusive
                || operator == RangeOperator.startBound;

        // Special case 'null' as a right operand.
        if (rv == null)
            return operator ==  RangeOperator.endExclusive ||
                operator == RangeOperator.endBound;

        Assertions.check(! fv.getFormulaValueType().isRange()
            && ! fv.getFormulaValueType().isArray());

        // Make sure that the RangeValue hasn't been weirdly
        // constructed.
        RangeValue rv2 = normalizeRange(rv, c);

        boolean inRange = true;
        if (operator == RangeOperator.startBound)
        {
            // An open end cannot be passed, so startBound holds.
            FormulaValue endValue = rv2.getEndValue();
            if (endValue != null)
            {
                int compare = fv.compareTo(endValue, c);
                if (compare > 0)
                    inRange = false;
                if (compare == 0 && !rv2.getIncludeEnd())
                    inRange = false;
            }
        }
        else if (operator == RangeOperator.endExclusive)
        {
            FormulaValue endValue = rv2.getEndValue();
            // An open end can never be passed, so endExclusive fails.
            if (endValue == null)
                inRange = false;
            else
            {
                int compare = fv.compareTo(endValue, c);
                if (compare < 0)
                    inRange = false;
                // Equal to an included end means still inside, so not past it.
                if (compare == 0 && rv2.getIncludeEnd())
                    inRange = false;
            }
        }
        else if (operator == RangeOperator.endBound)
        {
            FormulaValue startValue = rv2.getStartValue();
            if (startValue != null)
            {
                int compare = fv.compareTo(startValue, c);
                if (compare < 0)
                    inRange = false;
                if (compare == 0 && !rv2.getIncludeStart())
                    inRange = false;
            }
        }
        else if (operator == RangeOperator.startExclusive)
        {
            FormulaValue startValue = rv2.getStartValue();
            // An open start can never be preceded.
            if (startValue == null)
                inRange = false;
            else
            {
                int compare = fv.compareTo(startValue, c);
                if (compare > 0)
                    inRange = false;
                // Equal to an included start means inside, not before it.
                if (compare == 0 && rv2.getIncludeStart())
                    inRange = false;
            }
        }

        return inRange;
    }

    /*
     * This takes a FormulaValue and determines if it matches any member
     * of the given ArrayValue. A null ArrayValue matches nothing. Members
     * that are ranges are checked with isInRange, all others with
     * valuesEqual.
     */
    public static boolean isInArray(
        FormulaValue fv, ArrayValue av, Comparator comparator)
    {
        if (av == null)
            return false;

        Assertions.check(fv == null ||
            (! fv.getFormulaValueType().isRange()
            && ! fv.getFormulaValueType().isArray()));

        for (int i = 0, len = av.getLength(); i < len; ++i)
        {
            FormulaValue fv2 = av.get(i);
            if (fv2 instanceof RangeValue)
            {
                if (isInRange(fv, (RangeValue)fv2, comparator))
                    return true;
            }
            else if (valuesEqual(fv, fv2, comparator))
                return true;
        }

        return false;
    }

    /*
     * This takes a RangeValue and canonicalizes it so that the
     * starting value of the RangeValue is less than or equal to the ending
     * value of the RangeValue.
     *
     * This normalizes ranges by flipping the start and end values and the
     * include flags so that this property is held. A range that already
     * holds it is returned unchanged.
     */
    public static RangeValue normalizeRange(RangeValue rv, Comparator c)
    {
        // Null passes through; callers check for null before this point.
        if (rv == null)
            return null;

        FormulaValue startValue = rv.getStartValue();
        FormulaValue endValue = rv.getEndValue();
        boolean includeStart = rv.getIncludeStart();
        boolean includeEnd = rv.getIncludeEnd();
        // A range open at either end cannot be reversed, so it is kept.
        if (startValue != null && endValue != null)
        {
            // Swaps the include flags together with the ends; for example [10 to 5) becomes (5 to
            // 10].
            if (startValue.compareTo(endValue, c) > 0)
                return RangeValue.fromStartAndEndValues(
                                    endValue, startValue, includeEnd, includeStart);
            return rv;
        }
        else
            return rv;
    }

    // Compares the start edges (startExclusive) or the end edges
    // (endExclusive) of two ranges: true when the edge of rv1 lies
    // before (start) or past (end) the same edge of rv2.
    public static boolean rangeOverlapsByOperator(RangeOperator operator,
        RangeValue rv1, RangeValue rv2, Comparator c)
    {
        // Only the exclusive edge operators have a meaning for two ranges.
        Assertions.check(operator == RangeOperator.startExclusive ||
            operator == RangeOperator.endExclusive);

        // Special case 'null' as a left operand.
        if (rv1 == null)
            return operator ==  RangeOperator.startExclusive && rv2 != null;

        // Special case 'null' as a right operand.
        if (rv2 == null)
            return operator == RangeOperator.endExclusive;

        // Make sure that the RangeValues hasn't been weirdly constructed.
        rv1 = normalizeRange(rv1, c);
        rv2 = normalizeRange(rv2, c);

        FormulaValue startValue1 = rv1.getStartValue();
        FormulaValue startValue2 = rv2.getStartValue();
        FormulaValue endValue1 = rv1.getEndValue();
        FormulaValue endValue2 = rv2.getEndValue();

        boolean hasStartValue1 = startValue1 != null;
        boolean hasEndValue1 = endValue1 != null;
        boolean includeStart1 = rv1.getIncludeStart();
        boolean includeEnd1 = rv1.getIncludeEnd();

        boolean hasStartValue2 = startValue2 != null;
        boolean hasEndValue2 = endValue2 != null;
        boolean includeStart2 = rv2.getIncludeStart();
        boolean includeEnd2 = rv2.getIncludeEnd();

        // endExclusive: rv1 ends later than rv2. An open end is later than any closed end, and two
        // open ends are equal.
        if (operator == RangeOperator.endExclusive)
        {
            if (hasEndValue1)
            {
                if (!hasEndValue2)
                    return false;

                int compare = endValue1.compareTo(endValue2, c);
                if (compare > 0)
                    return true;
                // At the same end value, an included end lies just past an excluded one.
                if (compare == 0)
                    return includeEnd1 && !includeEnd2;
                return false;
            }
            return hasEndValue2;
        }

        // startExclusive: rv1 starts earlier. An open start is earlier than any closed start, and
        // two open starts are equal.
        if (hasStartValue1)
        {
            if (!hasStartValue2)
                return false;

            int compare = startValue1.compareTo(startValue2, c);
            if (compare < 0)
                return true;
            // At the same start value, an included start lies just before an excluded one.
            if (compare == 0)
                return includeStart1 && !includeStart2;
            return false;
        }
        return hasStartValue2;
    }
}
