/*
 * Defines the contract that every summary follows and the factory that builds them. accumulate,
 * merge and reset return the Summary the caller should keep, which may be a different object from
 * the receiver. The EmptySummary and ZeroSummary placeholders replace themselves with a real
 * summary, and SumSummary.reset can hand back EmptySummary. Real summaries come from create, then
 * get prepare, and only then accumulate.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

public abstract class Summary implements Comparable
{
    /**
     * Shared configuration read by the subclasses; the two placeholder classes set it to null.
     */
    protected SummaryState context = null;

	protected Summary(SummaryState context) {
        this.context = context;
    }
	
    public abstract Summary accumulate(SummaryState state, CrystalValue thisVal, CrystalValue prevVal)
    throws TotallerException;
    
    public abstract Summary merge(Summary summary) throws TotallerException;

    public abstract CrystalValue getValue();

    public void finish()
    {
    }

    public abstract Summary reset();

    public abstract int compareTo(Object object);

    /**
     * Placeholders pass through unchanged; any other summary yields a new one from create using
     * the same state, with isChanged passed on.
     */
    public static Summary wrap(Summary summary, boolean isChanged) throws TotallerException
    {
        if(summary instanceof EmptySummary || summary instanceof ZeroSummary)
            return summary;
        else
            return create(summary.context, isChanged);
    }
    
    public static Summary create(SummaryState summarystate, boolean isChanged)
    throws TotallerException
    {
       final Comparator2 summarytype = summarystate.getSummaryType();
       // With isChanged set no real summary is built. COUNT and DISTINCT_COUNT start from the zero
       // placeholder and so report 0 before any input; every other type starts from EmptySummary
       // and reports null.
       if (isChanged)
       {
          return (summarytype == Comparator2.COUNT || summarytype == Comparator2.DISTINCT_COUNT) ? ZeroSummary.numberZero : EmptySummary.instance;       
       }
       Summary summary = null;
       // Several codes share one class; PercentileSummary, for one, checks its state for
       // NTH_LARGEST. A code outside those listed throws TotallerException.
       switch (summarytype.getCode())
       {
	       case 0:
	       summary = new SumSummary(summarystate);
	       break;

	       case 1:
	       summary = new AverageSummary(summarystate);
	       break;
	
	       case 2:
	       case 7:
	       summary = new VarianceSummary(summarystate);
	       break;
	
	       case 3:
	       case 8:
	       summary = new StandardDeviationSummary(summarystate);
	       break;
	
	       case 4:
	       case 5:
	       summary = new MaxMinSummary(summarystate);
	       break;
	
	       case 6:
	       summary = new CountSummary(summarystate);
	       break;
	
	       case 9:
	       summary = new DistinctCountSummary(summarystate);
	       break;
	
	       case 10: // correlation
	       summary = new CorrelationSummary(summarystate);
	       break;
	
	       case 11: // covariance
	       summary = new CovarianceSummary(summarystate);
	       break;
	
	       case 12:
	       summary = new WeightedAverageSummary(summarystate);
	       break;
	
	       case 13:
	       summary = new MedianSummary(summarystate);
	       break;
	
	       case 14:
	       summary = new PercentileValueSummary(summarystate);
	       break;
	
	       case 15:
	       case 16:
           summary = new PercentileSummary(summarystate);
           break;
	       
	       case 17: //mode
	           summary = new ModeSummary(summarystate);
	           break;
	           
           case 18:
               summary = new RankSummary(summarystate);
               break;
	      
	       default: // bad summary type
	       final TotallerException e = new TotallerException(TotallerResources.getFactory(), "UnexpectedSummaryType");
	       throw e;
       }
       return summary;
    }
    
    /**
     * Hook called after create and before the first accumulate; it does nothing here.
     */
    public void prepare()
    {
    }
}
