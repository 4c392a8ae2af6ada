/*
 * Derives a percentage from two other summaries: dependee 0 is the whole and dependee 1 is the
 * part. computeValue stores part / whole * 100 in result, and getValue and compareTo only read
 * that stored value. Values are not accepted or merged directly, because DerivedSummary rejects
 * both.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

class PercentageSummary extends DerivedSummary
{
    private CrystalValue result;

    protected PercentageSummary(SummaryInfo si)
    {
        super(si);
        this.result = null;
    }

    @Override
    protected void computeValue() throws TotallerException
    {
        Summary whole = findDependee(this, 0);
        CrystalValue wholeResult = whole.getValue();
        // A null whole or a whole of zero leaves the result null, and in those cases the part is
        // never looked up.
        if (wholeResult == null)
        {
            result = null;
            return;
        }

        double d1 = ((NumericValue) wholeResult).getDouble();
        if (d1 == 0.0)
        {
            result = null;
            return;
        }

        Summary part = findDependee(this, 1);
        CrystalValue partResult = part.getValue();
        if (partResult == null)
        {
            result = null;
            return;
        }

        // Unlike the scaled accumulators, this uses the plain doubles. For a part of 25 and a
        // whole of 200: 25 / 200 * 100 = 12.5.
        double d2 = ((NumericValue) partResult).getDouble();
        double d3 = d2 / d1 * 100.0;

        if(this.summaryInfo.getField().getValueType() == ValueType.currency)
        {
            result = CurrencyValue.fromDouble(d3);
        }
        else
        {
            result = NumberValue.fromDouble(d3);
        }
    }

    @Override
    public CrystalValue getValue()
    {
        return result;
    }

    @Override
    protected Summary createReset()
    {
        result = null;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        // Compares the stored result with the other summary's value, passing a null comparator.
        return result.compareTo(((Summary) o).getValue(), null);
    }
}
