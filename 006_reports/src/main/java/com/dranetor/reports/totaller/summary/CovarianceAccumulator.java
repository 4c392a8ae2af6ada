/*
 * Computes the population covariance of paired values, start as x and end as y, divided by 100.
 * Only a pair count and three running sums are kept, so accumulate and merge just add to them and
 * covariance works the figure out on demand.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Computes the covariance of paired start and end values.
 */
class CovarianceAccumulator extends Accumulator
{

    // holds the running sums for calculation on.
    private int count = 0;
    private double sumX = 0.0d;
    private double sumY = 0.0d;
    private double sumXY = 0.0d;

    // standard constructor
    public CovarianceAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException
    {
        // Pairs with a missing value are skipped.
        if ((start != null) && (end != null))
        {
            double xTemp = ((NumericValue) start).getScaledDouble();
            double yTemp = ((NumericValue) end).getScaledDouble();

            count++;
            sumX += xTemp;
            sumY += yTemp;
            sumXY += (xTemp * yTemp);
        }
        return this;
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {
        // The shared empty and zero accumulators carry no pairs, so merging one changes nothing.
        if ((to instanceof EmptyAccumulator) || (to instanceof ZeroAccumulator))
        {
            return this;
        }

        CovarianceAccumulator from = (CovarianceAccumulator) to;
        this.count += from.count;
        this.sumX += from.sumX;
        this.sumY += from.sumY;
        this.sumXY += from.sumXY;
        return this;
    }

    public Value getResult()
    {
        Value holder = null;
        // Null until at least one pair has been accumulated.
        if (count != 0)
        {
            double temp = covariance();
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
        this.count = 0;
        this.sumX = 0.0d;
        this.sumY = 0.0d;
        this.sumXY = 0.0d;
        return this;
    }

    public int compareTo(Object object)
    {
        CovarianceAccumulator other = (CovarianceAccumulator)object;
        int result = 0;
        // An accumulator with no pairs sorts below any with pairs; two empty ones are equal.
        if (this.count == 0)
        {
            result = ((other.count == 0) ? 0 : -1);
        }
        else if (other.count == 0)
        {
            result = 1;
        }
        else
        {
            double cov = covariance();
            double othercov = other.covariance();
            result = (cov == othercov) ? 0 : ((cov > othercov) ? 1 : -1);
        }
        return result;
    }

    // calculates covariance
    private double covariance()
    {
        if (this.count == 0)
        {
            return 0.0D;
        }

        // Divides by count, not count - 1. For pairs (1,2), (2,4), (3,6): (28 - 6 * 12 / 3) / 3 =
        // 4 / 3, about 1.333, then about 0.01333 after the division by 100.
        double retVal = (this.sumXY - ((this.sumX * this.sumY) / this.count)) / this.count;
        retVal /= 100.0D;

        return retVal;
    }
}
