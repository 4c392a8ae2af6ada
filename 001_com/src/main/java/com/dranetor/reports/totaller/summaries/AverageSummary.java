/*
 * Averages the non-null numeric inputs by keeping a running sum of their scaled doubles and a
 * count of how many were added, dividing only when the value is asked for. Adding, merging and
 * resetting all change this object in place and return it. Merging adds the other summary's sum
 * and count, and a constant or zero summary leaves the average as it is.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

/**
 * Implementation of an average summary.
 */
class AverageSummary extends Summary
{
    private int count = 0;
    private double sum = 0;

    public AverageSummary( SummaryInfo summaryInfo )
    {
        super(summaryInfo);
    }


    protected Summary createSummary( SummaryInfo summaryInfo,
                                       CrystalValue valueToAdd,
                                       CrystalValue oldValueToSubtract )

    {
        if (valueToAdd != null)
        {
            sum += (((NumericValue)valueToAdd).getScaledDouble());
            // Only non-null inputs are counted, so nulls do not drag the average toward zero.
            count++;
        }

        return this;
    }


    protected Summary createMerged( Summary summary )
    {
        if (summary instanceof ConstantSummary || summary instanceof ZeroSummary)
        {
            return this;
        }

        AverageSummary avgSummary = (AverageSummary)summary;
        this.sum += avgSummary.sum;
        this.count += avgSummary.count;

        return this;
    }


    public CrystalValue getValue()
    {
        CrystalValue returnValue = null;
        // With no inputs, null is returned instead of dividing by zero.
        if (count != 0)
        {
            // For example, inputs 2, 3 and 5 give sum 10 and count 3, so the average is about
            // 3.33.
            double average = sum / count;

            // The field's base value type decides whether the average comes back as a currency
            // value or as a plain number.
            if (summaryInfo.getField().getBaseValueType().value() == 7)
            {
                returnValue = CurrencyValue.fromScaledDouble(average);
            }
            else
            {
                returnValue =  NumberValue.fromScaledDouble(average);
            }
        }
        return returnValue;
    }


    protected Summary createReset()
    {
        sum = 0.0;
        count = 0;
        return this;
    }


    public int compareTo( Object o )
    {
        AverageSummary that = (AverageSummary)o;

        // An empty summary ranks below any non-empty one, and two empty summaries are equal.
        if (this.count == 0)
        {
            return (that.count == 0) ? 0 : -1;
        }

        if (that.count == 0)
        {
            return 1;
        }

        double thisAverage = this.sum / this.count;
        double thatAverage = that.sum / that.count;

        // For example, 10/4 against 9/3 compares 2.5 with 3.0 and gives -1.
        return thisAverage == thatAverage ? 0 : (thisAverage > thatAverage ? 1 : -1);
    }

}
