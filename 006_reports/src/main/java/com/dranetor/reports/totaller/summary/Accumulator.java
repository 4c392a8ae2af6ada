package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

/** Accumulators hold the state of a summary calculation and implement its
 *  accumulate and merge steps.
 */
public abstract class Accumulator implements Comparable
{
    // the current summary being processed.
    protected SummaryContext context = null;

    // protected constructor
    protected Accumulator(SummaryContext context)
    {
        // Null for the shared EmptyAccumulator and ZeroAccumulator instances, which use the
        // context passed to each call instead.
        this.context = context;
    }

    /**
     * Accumulates start and end values.
     *
     *
     * @param start Start value to accumulate.
     * @param end End value to accumulate
     * @param context summary context
     * @return the accumulator holding the result.
     */
    public abstract Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException;

    /**
     * Merges the passed in accumulator into the current one.
     *
     *
     * @param accumulator the accumulator to be merged.
     * @return the accumulator holding the merged result.
     */
    public abstract Accumulator merge(Accumulator accumulator) throws TotallerException;

    /**
     * Return the value of the summary.
     *
     *
     * @return the formula value holder object that contains the result, may be null.
     */
    public abstract Value getResult();

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onStart()
    {
    }

    /**
     * Called to reset the accumulator.
     *
     * @return the accumulator to use after the reset.
     */
    public abstract Accumulator reset();

    /**
     * Compares the current accumulator to the supplied one.
     * @return -1, 0 or 1 depending on if "this" object less than, equal to,
     *         or greater than the passed object.
     */
    abstract public int compareTo(Object o);

    /**
     * @param current the accumulator to resolve.
     * @param element if true, an empty accumulator is created.
     * @return the resolved accumulator.
     */
    public static Accumulator resolve(Accumulator current, boolean element) throws TotallerException
    {
        // A real accumulator is not copied. A new one is made for the same context, and it is
        // empty when element is true. The shared empty and zero accumulators are returned as they
        // are.
        Accumulator accumulator;
        if ((!(current instanceof EmptyAccumulator)) &&
            (!(current instanceof ZeroAccumulator)))
        {
            // current must not be null here; every accumulator built by create has a non-null
            // context.
            accumulator = Accumulator.create(current.context, element);
        }
        else
        {
            accumulator = current;
        }

        return accumulator;
    }

    /**
     * Create and initialize a new accumulator for the summary's operation.
     *
     *
     * @param summary the summary context.
     * @param empty if true, the shared empty accumulator is returned.
     * @return the newly created accumulator.
     */
    public static Accumulator create(SummaryContext summary, boolean empty)
                              throws TotallerException
    {
        Comparator2 kind = summary.getKind();

        Accumulator accumulator = null;
        if (empty)
        {
            accumulator = emptyFor(summary);
        }
        else
        {
            accumulator = null;
            // Codes 2 and 7, 3 and 8, 4 and 5, and 15 and 16 share one class each.
            // TopNAccumulator, for one, tells its two kinds apart through the context's kind.
            switch (kind.getCode())
            {
                case 0:
                    {
                        accumulator = new SumAccumulator(summary);
                        break;
                    }
                case 1:
                    {
                        accumulator = new AverageSummary(summary);
                        break;
                    }
                case 2:
                case 7:
                    {
                        accumulator = new VarianceSummary(summary);
                        break;
                    }
                case 3:
                case 8:
                    {
                        accumulator = new StandardDeviationSummary(summary);
                        break;
                    }
                case 4:
                case 5:
                    {
                        accumulator = new MinMaxSummary(summary);
                        break;
                    }
                case 6:
                    {
                        accumulator = new CountAccumulator(summary);
                        break;
                    }
                case 9:
                    {
                        accumulator = new DistinctCountSummary(summary);
                        break;
                    }
                case 10:
                    {
                        accumulator = new CorrelationAccumulator(summary);
                        break;
                    }
                case 11:
                    {
                        accumulator = new CovarianceAccumulator(summary);
                        break;
                    }
                case 12:
                    {
                        accumulator = new WeightedAverageSummary(summary);
                        break;
                    }
                case 13:
                    {
                        accumulator = new MedianSummary(summary);
                        break;
                    }
                case 14:
                    {
                        accumulator = new PercentileSummary(summary);
                        break;
                    }
                case 15:
                case 16:
                    {
                        accumulator = new TopNAccumulator(summary);
                        break;
                    }
                case 17:
                    {
                        accumulator = new ModeAccumulator(summary);
                        break;
                    }
                case 18:
                    {
                        accumulator = new RankedAccumulator(summary);
                        break;
                    }

                // Any other code, including any code above 18, is rejected with
                // UnexpectedSummaryType.
                default :
                    throw new TotallerException(TotallerResources.getFactory(),
                                                "UnexpectedSummaryType");
            }
        }

        return accumulator;
    }

    /**
     * @return the empty accumulator to provide initial state to the ValueAccumulator member.
     */
    public static Accumulator emptyFor(SummaryContext context)
    {
        // kinds that are zero when empty start with a zero result, others with null.
        return context.hasZeroWhenEmpty() ? EmptyAccumulator.ZERO : EmptyAccumulator.EMPTY;
    }

    /**
     * @return the zero accumulator to provide initial state to the ValueAccumulator member.
     */
    public static Accumulator zeroFor(SummaryContext context)
    {
        // type code 7 selects the currency zero
        return (context.getField().getDefaultFormat().getTypeCode() == 7) ?
                                                            ZeroAccumulator.CURRENCY_ZERO : ZeroAccumulator.NUMBER_ZERO;
    }

    /**
     * EmptyAccumulator and ZeroAccumulator call this on each accumulator they create, before its
     * first accumulate or merge.
     */
    public void prepare()
    {
        // do nothing. Subclasses override to provide specific initialization processing
    }
}
