/*
 * Computes a correlation of paired values, with start as x and end as y, scaled so that a perfect
 * positive correlation gives 100. accumulate and merge only add to five running sums and a pair
 * count, so partial accumulators can be combined in any order. getResult and compareTo work the
 * figure out from the sums through computeCorrelation each time it is asked for.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.holders.BooleanHolder;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

class CorrelationAccumulator extends Accumulator
{

    // the running sums.
    private int count = 0;
    private double sumX = 0.0D;
    private double sumXSquared = 0.0D;
    private double sumY = 0.0D;
    private double sumYSquared = 0.0D;
    private double sumXY = 0.0D;

    // standard constructor.
    public CorrelationAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException
    {
        // A pair is counted only when both values are present; a row missing either value leaves
        // every sum unchanged.
        if ((start != null) && (end != null))
        {
            double xTemp = ((NumericValue) start).getScaledDouble();
            double yTemp = ((NumericValue) end).getScaledDouble();

            count++;
            sumX += xTemp;
            sumXSquared += (xTemp * xTemp);
            sumY += yTemp;
            sumYSquared += (yTemp * yTemp);
            sumXY += (xTemp * yTemp);
        }
        return this;
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {

        // The shared empty and zero accumulators hold no pairs, so merging one changes nothing.
        if ((to instanceof EmptyAccumulator) || (to instanceof ZeroAccumulator))
        {
            return this;
        }

        CorrelationAccumulator from = (CorrelationAccumulator) to;
        this.count += from.count;
        this.sumX += from.sumX;
        this.sumXSquared += from.sumXSquared;
        this.sumY += from.sumY;
        this.sumYSquared += from.sumYSquared;
        this.sumXY += from.sumXY;

        return this;
    }

    public Value getResult()
    {
        Value holder = null;
        // Null when no pair has been accumulated.
        if ((count != 0) && !isUndefined())
        {
            double temp = computeCorrelation(null);
            // type code 7 is a currency summary
            if (context.getField().getDefaultFormat().getTypeCode() == 7)
            {
                holder = CurrencyValue.fromScaledDouble(temp);
            }
            else
            {
                holder = NumberValue.fromScaledDouble(temp);
            }
        }
        return holder;
    }

    public Accumulator reset()
    {
        count = 0;
        sumX = 0.0d;

        sumXSquared = 0.0d;
        sumY = 0.0d;
        sumYSquared = 0.0d;
        sumXY = 0.0d;

        return this;
    }

    public int compareTo(Object object)
    {
        CorrelationAccumulator other = (CorrelationAccumulator)object;

        boolean isUndefinedVal = isUndefined();
        boolean isOtherUndefinedVal = other.isUndefined();

        int result = 0;
        // Undefined accumulators, which have no pairs, sort below every defined one; two undefined
        // ones are equal.
        if (isUndefinedVal)
        {
            result = (isOtherUndefinedVal ? 0 : -1);
        }
        else if (isOtherUndefinedVal)
        {
            result = 1;
        }
        else
        {
            double cor = computeCorrelation(null);
            double otherCor = other.computeCorrelation(null);
            result = (cor == otherCor) ? 0 : ((cor > otherCor) ? 1 : -1);
        }
        return result;
    }

    // makes a determination if the calculation is undefined or not.
    private boolean isUndefined()
    {
        BooleanHolder isUndefined = new BooleanHolder();
        computeCorrelation(isUndefined);
        return isUndefined.getValue();
    }

    private double computeCorrelation(BooleanHolder isUndefined)
    {
        if (isUndefined != null)
        {
            // The flag stays true only on the count-zero return below; every later path clears it.
            isUndefined.setValue(true);
        }

        if (count == 0)
        {
            return 0.0D;
        }

        double data1 = (sumXSquared - ((sumX * sumX) / count));
        double data2 = (sumYSquared - ((sumY * sumY) / count));

        // Both factors are sums of squared deviations, so only rounding can make their product
        // negative; abs keeps sqrt from returning NaN.
        double denominator = Math.sqrt(Math.abs(data1 * data2));

        if (0.0D == denominator)
        {
            if (isUndefined != null)
            {
                isUndefined.setValue(false);
            }
            // A constant x or y makes the denominator zero: if both are constant the result is
            // 100, if only one is, it is 0.
            return (0.0D == data1 && 0.0D == data2) ? 100.0D : 0.0D;
        }

        // For pairs (1,2), (2,4), (3,6): sumX 6, sumXSquared 14, sumY 12, sumYSquared 56, sumXY
        // 28, so data1 is 2, data2 is 8, the denominator is 4 and the numerator 28 - 24 = 4,
        // giving 1, then 100.
        double retVal = ((this.sumXY - (this.sumX * this.sumY / this.count)) / denominator);
        retVal *= 100.0D;
        if (isUndefined != null)
        {
            isUndefined.setValue(false);
        }

        return retVal;
    }
}
