package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * <p>Constant Summaries serve as prototypical "null object"
 * summaries for accumulating values until something significant
 * is discovered.</p>
 *
 */
final class ConstantSummary extends Summary
{
    /**
     * A constant summary which yields <code>null</code> as result,
     */
    public final static ConstantSummary NULL_RESULT = new ConstantSummary(false);

    /**
     * A constant summary which yields <code>NumberValue.zero</code>
     * as result (the special treatment of zero, means we reuse the
     * number zero instance).
     */
    public final static ConstantSummary ZERO_RESULT = new ConstantSummary(true);

    /**
     * Chooses the empty result: zero when true, null when false.
     */
    private final boolean zeroOnEmpty;

    private ConstantSummary(boolean zeroOnEmpty)
    {
        super(null);
        this.zeroOnEmpty = zeroOnEmpty;
    }

    @Override
    protected Summary createSummary(SummaryInfo summaryInfo,
                                 CrystalValue val1,
                                 CrystalValue val2) throws TotallerException
    {
        if (val1 != null)
        {
            // When skip-zero is set, a numeric zero does not start a real summary; a remove-object
            // marker for its type is returned instead.
            if (summaryInfo.skipsZeroValues() && 
            		val1.getValueType().isNumeric() &&
            		((NumericValue)val1).getScaledDouble() == 0)
            {
            	if (val1.getValueType().value() == 7)
            		return ZeroSummary.CURRENCY_ZERO;
            	else
            		return ZeroSummary.NUMBER_ZERO;
            }
            else
            {
                // transition from constant to value-based summary
                return Summary.create(summaryInfo, false).summarize(summaryInfo, val1, val2);
            }
        }
        else
        {
            return this;
        }
    }

    @Override
    protected Summary createMerged(Summary other) throws TotallerException
    {
        // Two constants merge to this constant; result and type stay as they are.
        if (other instanceof ConstantSummary)
        {
            return this;
        }
        else
        {
            // We never add the second summary straight
            // into the first one, but instead we create an
            // independent third one to hold the result.
            return Summary.forSummary(other, false).mergeWith(other);
        }
    }

    @Override
    public CrystalValue getValue()
    {
        return (zeroOnEmpty) ? NumberValue.zero : null;
    }

    @Override
    protected Summary createReset()
    {
        // Nothing to clear; both instances are shared and hold no state.
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        Summary s = (Summary)o;
        // Sorts before any summary with a result and equal to one without.
        return (s.getValue() == null) ? 0 : -1;
    }

    @Override
    protected Summary createFetchSummary(SummaryInfo summaryInfo,
                              Summary summaries)
    {
        // Preparing also needs a concrete summary, so one is created first.
        return Summary.create(summaryInfo, false).summarizeFetch(summaryInfo, summaries);
    }
}
