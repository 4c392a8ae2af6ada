package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;

import java.util.Iterator;

class PercentileSummary extends CollectingSummary
{
    /**
     * cached result obtained when getValue() is called. Once collecting is finished, this will be
     * used in succeeding getValue() calls.
     */
    private double cachedResult = Double.MAX_VALUE;

    public PercentileSummary(SummaryInfo info)
    {
        super(info);
    }

    /**
     * Returns a CurrencyValue or NumberValue for the summary state, or null
     */
    @Override
    public CrystalValue getValue()
    {
        int level = info.getPosition(); // the percentile value
        return createPercentileValue(level);
    }

    /**
     * Returns 1 if I am higher than obj
     * <p>
     * Returns 0 if I am equal to obj
     * <p>
     * Returns -1 if i am less than obj
     */
    public int compareTo(Object obj)
    {
        int level = info.getPosition();
        return compareAt(obj, level);
    }

    /**
     * 
     * @param percentile the percentile to compute
     * @return the percentile value
     */
    private double computePercentile(int percentile)
    {
        // Double.MAX_VALUE marks a result that has not been computed yet.
        if (cachedResult < Double.MAX_VALUE)
        {
            // once we start returning final results, we don't need to compute
            // it again.
            return cachedResult;
        }
        // Total number of values, with each repeat counted.
        int sum = 0;
        for (Iterator i = values.iterator(); i.hasNext();)
        {
            CountedValue cv = (CountedValue)(i.next());
            sum += cv.getCount();
        }
        // When every count is zero, the result is 0 rather than a rank.
        if (sum == 0)
        {
            return 0;
        }
        // The rank over n values is p/100 × (n + 1), clamped to 1..n. Example: the 25th percentile
        // of 10 values gives 0.25 × 11 = 2.75, so rankInt is 2 and the rank is not exact.
        double rankDouble = percentile / 100.0 * (sum + 1);
        if (rankDouble > sum)
        {
            rankDouble = sum;
        }
        else if (rankDouble < 1)
        {
            rankDouble = 1;
        }
        boolean exactRank = rankDouble == Math.floor(rankDouble);
        int rankInt = (int)rankDouble;
        sum = 0; // number of cumulative entries
        double result = Double.MAX_VALUE;
        for (Iterator i = values.iterator(); i.hasNext();)
        {
            CountedValue cv = (CountedValue)(i.next());
            sum += cv.getCount();
            // The first bin whose cumulative count reaches rankInt holds the rank.
            if (sum >= rankInt)
            {
                double value = ((NumericValue)cv.getValue()).getScaledDouble();
                // A whole rank, or one falling inside the bin, takes the bin's value. Only a
                // fractional rank landing on a bin's last entry averages it with the next bin.
                // Example: 10 and 20 once each at rank 1.5 give (10 + 20) / 2 = 15.
                if (exactRank || sum > rankInt)
                {
                    result = value;
                    break;
                }
                // the rank lies between the top of this bin and the bottom of the next bin,
                // so split the difference
                if (i.hasNext())
                {
                    cv = (CountedValue)(i.next());
                    double nextValue = ((NumericValue)cv.getValue()).getScaledDouble();
                    value = (value + nextValue) / 2.0;
                    result = value;
                    break;
                }
            }
        }
        CrystalAssert.assertTrue(result != Double.MAX_VALUE);
        // While collecting is set, the result is cached and the values are released. Later calls
        // return the cache.
        if (collecting)
        {
            cachedResult = result;
            values = null;
        }
        return result;
    }

    protected CrystalValue createPercentileValue(int level)
    {
        CrystalAssert.assertTrue(collecting || values != null);
        // no values collected yet
        if (collecting == false && values.isEmpty())
        {
            // When not collecting and nothing has been collected, the result is no value rather
            // than zero.
            return null;
        }
        double result = computePercentile(level);

        // 7 is the currency value type
        if (info.getFieldBase().getValueType().getCode() == 7)
        {
            return CurrencyValue.fromScaledDouble(result);
        }
        else
        {
            return NumberValue.fromScaledDouble(result);
        }
    }

    protected int compareAt(Object obj, int level)
    {
        PercentileSummary thatSumm = (PercentileSummary)obj;
        // Summaries without values sort below any with values. Two empty ones are equal. A cached
        // result counts as values.
        if (values == null ? cachedResult == Double.MAX_VALUE : values.isEmpty())
        {
            return (thatSumm.values == null ? thatSumm.cachedResult == Double.MAX_VALUE : thatSumm.values.isEmpty()) ? 0 : -1;
        }
        else if (thatSumm.values == null ? thatSumm.cachedResult == Double.MAX_VALUE : thatSumm.values.isEmpty())
        {
            return 1;
        }
        else
        {
            double mine = computePercentile(level);
            double thats = thatSumm.computePercentile(level);
            return mine == thats ? 0 : (mine > thats ? 1 : -1);
        }
    }
}
