package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;

/**
 * Class that stores information about some sort of an aggregation (summary) of a set of values.
 * Keep in mind that all summary objects are mutable. It's obviously very important that mutator
 * methods return the updated object.
 */
public abstract class Summary implements Comparable
{

    protected SummaryInfo info = null;

    /**
     * Constructor.
     * 
     * @param info the info object this summary belongs to
     */
    protected Summary(SummaryInfo info)
    {
        this.info = info;
    }

    /**
     * Accumulate the value into the Summary.
     * 
     * @param summaryInfo the info object of the summary to be accumulated
     * @param dataValue the value to use for the accumulation
     * @param followingSortValue the value that follows in sort order, null if no such value
     *            exists.
     * @return the new Summary resulting from the accumulation
     */
    public abstract Summary accumulate(SummaryInfo summaryInfo, CrystalValue dataValue, CrystalValue followingSortValue) throws TotallerException;

    /**
     * Merge other summaries into the current one
     * 
     * @param summary other current summary.
     * @return the new Summary resulting from the merge
     */
    public abstract Summary merge(Summary summary) throws TotallerException;

    /**
     * Get the value of the summary.
     * 
     * @return the value
     */
    public abstract CrystalValue getValue();

    /**
     * Lets the Summary know that all values have been accumulated and that the Summary can now
     * purge any information not needed anymore.
     */
    public void finish()
    {
        // Default implementation does nothing.
    }

    /**
     * Clear the Summary, as if it was a a newly created object, and returns the result.
     * 
     * @return the new Summary resulting from the reset
     */
    public abstract Summary reset();

    /**
     * return 1 if I am higher than obj, 0 if I am equal to obj, and -1 if i am less than obj. obj
     * will be same class as me
     */
    public abstract int compareTo(Object o);

    /**
     * @param summary
     * @param empty
     * @return the summary itself if it is a NullSummary or NumericZeroSummary, otherwise a new
     *         Summary created for its info depending on the value of empty
     * @throws TotallerException when the summary type does not match any of the known types.
     */
    public static Summary wrap(Summary summary, boolean empty) throws TotallerException
    {
        Summary returnValue;
        // NullSummary and NumericZeroSummary pass through unchanged. Any other summary is replaced
        // by a new one built from its info, and its accumulated state is not carried over.
        if ((summary instanceof NullSummary) || (summary instanceof NumericZeroSummary))
        {
            returnValue = summary;
        }
        else
        {
            // need to create new content
            returnValue = Summary.create(summary.info, empty);
        }
        return returnValue;

    }

    /**
     * @param summaryInfo
     * @param empty
     * @return an empty Summary if empty is true, otherwise a new Summary for the operation of the
     *         info
     * @throws TotallerException when the operation does not match any of the known types.
     */
    public static Summary create(SummaryInfo summaryInfo, boolean empty) throws TotallerException
    {

        SummaryOperation operation = summaryInfo.getOperation();
        Summary summary = null;

        // An empty request ignores the operation code and returns one of the shared null or zero
        // summaries from createEmpty.
        if (empty)
        {
            summary = createEmpty(summaryInfo);
        }
        else
        {
            Object returnValue = null;
            // Some codes share a class: 2 and 7, 3 and 8, 4 and 5, and 15 and 16. MaxMinSummary
            // chooses maximum or minimum from the info's operation each time it accumulates.
            switch (operation.getCode())
            {
            case 0:
                summary = new SumSummary(summaryInfo);
                break;
            case 1:
                summary = new AverageSummary(summaryInfo);
                break;
            case 2:
            case 7:
                summary = new VarianceSummary(summaryInfo);
                break;
            case 3:
            case 8:
                summary = new StandardDeviationSummary(summaryInfo);
                break;
            case 4:
            case 5:
                summary = new MaxMinSummary(summaryInfo);
                break;
            case 6:
                summary = new CountSummary(summaryInfo);
                break;
            case 9:
                summary = new DistinctCountSummary(summaryInfo);
                break;
            case 10:
                summary = new CorrelationSummary(summaryInfo);
                break;
            case 11:
                summary = new CovarianceSummary(summaryInfo);
                break;
            case 12:
                summary = new AverageSummary2(summaryInfo);
                break;
            case 13:
                summary = new MedianSummary(summaryInfo);
                break;
            case 14:
                summary = new PercentileSummary(summaryInfo);
                break;
            case 15:
            case 16:
                summary = new NthValueSummary(summaryInfo);
                break;
            case 17:
                summary = new ModeSummary(summaryInfo);
                break;
            case 18:
                summary = new RankedValueSummary(summaryInfo);
                break;
            // Any code outside 0 to 18 throws here instead of yielding a null summary.
            default:
                throw new TotallerException(TotallerResources.getFactory(), "UnexpectedSummaryType");
            }

        }
        return summary;
    }

    /**
     * Count and distinct count read zero over an empty group, and every other operation reads
     * null. Both results are static instances shared by every caller.
     */
    public static Summary createEmpty(SummaryInfo summaryInfo)
    {
        Summary summary;
        if (summaryInfo.isSpecialCount())
        {
            summary = NullSummary.ZERO_SUMMARY;
        }
        else
        {
            summary = NullSummary.NULL_SUMMARY;
        }
        return summary;
    }

    /**
     * Returns a shared zero of the field's value type, currency or number, whatever operation the
     * info holds.
     */
    public static Summary createNoOp(SummaryInfo summaryInfo)
    {
        // 7 is the currency value type
        if (summaryInfo.getFieldBase().getValueType().getCode() == 7)
        {
            return NumericZeroSummary.currencyInstance;
        }
        else
        {
            return NumericZeroSummary.numberInstance;
        }
    }

    /**
     * Notification hook for Summary types.
     */
    public void onGroupEnd()
    {
        // default behavior is nothing
    }
}
