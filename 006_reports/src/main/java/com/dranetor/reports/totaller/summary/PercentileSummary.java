package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.summaries.CountedValue;

import java.util.Iterator;

/**
 * Summary that computes percentiles.
 */
class PercentileSummary extends CountedSummary {

    /**
     * If computePercentile returned a result when we had a complete set of values,
     * then we cache the result in here and return this value from then on.
     * Once we have a cached result we throw away the set of values.
     */
    private double cachedPercentile = Double.MAX_VALUE;

    public PercentileSummary(SummaryContext context) {
        super(context);
    }

    /**
     * Call the protected getPercentile with the range type from context.
     */
    public Value getResult() {
        return getPercentile(context.getRangeType());
    }

    /**
     * Call the protected comparePercentile with the range type from context.
     */
    public int compareTo(Object o) {
        return comparePercentile(o, context.getRangeType());
    }

    private double computePercentile(final int rt) {

        // Double.MAX_VALUE marks "not cached yet", so a real percentile equal to MAX_VALUE would
        // never be taken from the cache.
        if (cachedPercentile < Double.MAX_VALUE) {
            return cachedPercentile;
        }

        // count the total number of items
        int total = 0;
        // Each CountedValue stands for getCount() equal values, so the item total is the sum of
        // counts, not the list size.
        for (Iterator i = values.iterator(); i.hasNext();) {
            CountedValue cv = (CountedValue) i.next();
            total += cv.getCount();
        }
        if (total == 0) {
            return 0;
        }

        // work out which item in the list contains the percentile
        double index = (((double) rt)/100) * (((double) total) + 1.0D);
        // Clamp to the valid item range 1..total. For example, rt 90 with 4 items gives 4.5,
        // clamped to 4, and rt 10 gives 0.5, clamped to 1.
        if (index > total) {
            index = total;
        } else if (index < 1) {
            // an index below 1 would not include the first item in the list of values
            index = 1;
        }

        // integer item e.g. 3 means item 3; fractional index e.g. 3.5 means midpoint
        // between the 3rd and 4th items
        boolean ii = (index == Math.floor(index));
        int ii2 = (int) index;

        // now find the index item
        int count = 0;
        double value = Double.MAX_VALUE;
        for (Iterator i = values.iterator(); i.hasNext();) {
            CountedValue cv = (CountedValue) i.next();
            count += cv.getCount();
            // Skip entries until the running count reaches the wanted item number ii2.
            if (count < ii2) {
                continue;
            }

            double current = ((NumericValue) cv.getValue()).getScaledDouble();
            // If this entry's count runs past ii2, it also holds item ii2 + 1, so both neighbours
            // are the same value and no averaging is needed.
            if (ii || count > ii2) {
                value = current;
                break;
            }
            // fractional index
            if (i.hasNext()) {
                Value nextValue = ((CountedValue) i
                            .next()).getValue();
                double value2 = ((NumericValue) nextValue)
                                        .getScaledDouble();
                value = (current + value2) / 2.0D;
                break;
            }
        }

        // The loop must have found a value. Reaching here with MAX_VALUE means the counts and the
        // total disagree.
        CrystalAssert.check(value != Double.MAX_VALUE);

        // if the values are complete then we can cache the result and discard
        // the set of values.
        if (finished) {
            // we have a finished set of values
            cachedPercentile = value;

            // drop the list so its memory can be reclaimed
            values = null;
        }

        return value;
    }

    /**
     * This protected version of getPercentile takes the range type as an argument
     * so that it can be used where the range type hasn't been stored in the
     * context. This is the case with MedianSummary.
     *
     * @param rt the percentile to compute
     * @return the percentile
     */
    protected Value getPercentile(final int rt) {

        // Before onStart the list must exist. After caching, the list may be null and the cached
        // value is used instead.
        CrystalAssert.check((finished)? true : values != null);
        // An empty, unfinished summary has no percentile and yields null. A finished empty one
        // yields 0 from computePercentile.
        if (!finished && values.isEmpty()) {
            return null;
        }

        double result = computePercentile(rt);

        // return result
        if (context.getField().getValueType().getTypeCode() == 7) {
            return CurrencyValue.fromScaledDouble(result);
        } else {
            return NumberValue.fromScaledDouble(result);
        }
    }

    /**
     * This protected version of comparePercentile takes the range type as an argument
     * so that it can be used where the range type hasn't been stored in the
     * context. This is the case with MedianSummary.
     *
     * @param o an object to be compared.
     * @param rt the percentile to compare
     * @return a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     */
    protected int comparePercentile(final Object o, final int rt) {

        PercentileSummary other = (PercentileSummary) o;

        // Null percentiles always sort first
        if (values == null ? cachedPercentile == Double.MAX_VALUE : values.isEmpty()) {
            return (other.values == null ? other.cachedPercentile == Double.MAX_VALUE : other.values.isEmpty()) ? 0 : -1;
        } else if (other.values == null ? other.cachedPercentile == Double.MAX_VALUE : other.values.isEmpty()) {
            return 1;
        }

        // compute the percentiles for comparison
        double p1 = computePercentile(rt);
        // Both sides may cache their result and drop their lists here if they are finished.
        double p2 = other.computePercentile(rt);

        return (p1 == p2) ? 0 : ((p1 > p2) ? 1 : -1);
    }

}
