package com.dranetor.reports.totaller.totallerinfo;

import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.dranetor.reports.common.EqualsUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class SubtotalInfo {
    TotallerInfo totallerInfo;

    private ArrayList<SummaryInfo> summaries = new ArrayList<>();

    // Indexes of the summaries that become active at this subtotal level.
	private ArrayList<Integer> newSummaryIndexes = null;
	
	private boolean innerLevel = false; 

    private boolean retainOnEmpty = true;

    // Cleared by the cross-tab and analysis-object totaller infos on each subtotal they create,
    // beside their totaller-level subtotalEnabled = false. Nothing in the tree reads it yet.
    private boolean enabled = true;

    private ConditionCrystalValueComparator  comparator     = null;

    /**
     * Returned by getMaxTopN as the upper limit on Top N summary results.
     */
    private static final int MAX_TOP_N = 4000;

    protected SubtotalInfo() 
    {
    }
    
    public TotallerInfo getTotallerInfo() 
    {
        return totallerInfo;
    }

    public abstract int getGroupLevel();

    public boolean isIncluded() 
    {
        
        return true;    
    }

    public int getSummaryCount() 
    {
        return this.summaries.size();
    }

    public boolean hasSummaries()
    {
        return !this.summaries.isEmpty();
    }

    public SummaryInfo getSummary(int index) 
    {
        return this.summaries.get(index);
    }
    
    public List getSummaries()
    {
        return this.summaries;
    }

    /**Find the index of a summary in the summaries array by comparing
     * the original fields of the summary fields.
     * 
     * @param summaryField the summary to look for.
     * @return The index of the summary (or -1 if the summary can't be found).
     */
    public int indexOfSummary(ISummaryField summaryField)
    {
    	int totSummaries = summaries.size();
    	for(int i=0; i<totSummaries;i++)
    	{
    		SummaryInfo currentSummary = getSummary(i);
    		if ( EqualsUtil.areEqual(currentSummary.getField().getOriginalField(),
                                         summaryField.getOriginalField()) ) {
    			return i;
    		}
    	}
    	
    	return -1; //Can't find the summary in the summaries array.
    }
    
    /**
     * @param index index of a summary in the summaries array
     */
    void addNewSummaryIndex(int index) {
        this.newSummaryIndexes.add(index);
    }
    
    /**
     * Get a list describing the summary indexes from the summary array that
     * become active at this sub-group level.
     */
	public List<Integer> getNewSummaryIndexes() {
		return this.newSummaryIndexes;
	}
	
	/**
	 * Do any summaries become active at this subtotal level?
	 */
	public boolean hasNewSummaries() {
		//Inner subtotal groups have no new summaries.
		if(this.isInnerLevel())
			return false;
		else
			return (this.newSummaryIndexes.size() > 0);
	}
	
	public boolean isInnerLevel() {
	    return this.innerLevel;
	}

    public boolean isHierarchical() {
        return false;
    }

    public ConditionCrystalValueComparator getComparator() 
    {
        // Created on first use with the totaller's collator, so totallerInfo must be set before
        // this is called.
        if (this.comparator == null) {
            this.comparator = new ConditionCrystalValueComparator(getTotallerInfo().getComparator());
        }
        return this.comparator;
    }

    /**
     * Returns true if the group sort direction is Descending order.
     * 
     * @return true if sort direction is descending
     */
    public abstract boolean isDescendingOrder();

    public List<IDataReceiverFactory> getDataReceiverFactories() {
        int groupLevel = getGroupLevel();
        return this.totallerInfo.getReceiverFactoriesAt(groupLevel);
    }

    SummaryInfo addSummary(IAdvancedSummaryField summaryField, boolean returnAllSimpleDetailRecords, Comparator totallerFactoryComparator) 
    {
        SummaryInfo summaryInfo = totallerInfo.createSummary( getGroupLevel(), 
            summaryField, returnAllSimpleDetailRecords, totallerFactoryComparator);
        this.summaries.add(summaryInfo);
        return summaryInfo;

    }

    /**
     * Initialize this object and all fields from the method parameters
     * 
     * @param subtotalFieldComparator
     * @param totallerInfo
     * @param summaryFieldInfos
     */
    protected void initialize(Comparator subtotalFieldComparator, TotallerInfo totallerInfo, List<TotallerInfo.SummaryFieldInfo> summaryFieldInfos) {

        this.totallerInfo = totallerInfo;
        // A level below the threshold is inner. For example, with threshold 3, levels 1 and 2 are
        // inner and level 3 is not.
        this.innerLevel = this.getGroupLevel() < this.totallerInfo.getInnerLevelThreshold();

        // Summaries are added in list order, so a summary's index matches its position in
        // summaryFieldInfos.
        for (TotallerInfo.SummaryFieldInfo summaryFieldInfo : summaryFieldInfos) {
            addSummary(summaryFieldInfo.summaryField, summaryFieldInfo.flag,
                subtotalFieldComparator);
        }
    }

    /**Figure out which summaries become active in this subtotal group.
     */
    void buildNewSummaryIndexes()
    {
    	collectNewSummaries(totallerInfo.getTopMostLevel());
    }   
	
    /**
     * Collect the indexes of the detail summaries; the level argument is not used.
     */
    private void collectNewSummaries(int topMostLevel)
    {
    	// May run only once per instance.
    	CrystalAssert.ASSERT(this.newSummaryIndexes == null);
    	newSummaryIndexes = new ArrayList<>();
    	
    	for(int i=0; i< this.summaries.size(); i++) {
    		SummaryInfo currentSummary = summaries.get(i);
    		// Only DETAIL summaries are collected; summaries with any other calculation method
    		// never count as new.
    		if (currentSummary.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD )
    			newSummaryIndexes.add(new Integer(i));
    	}
    }
    
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param b Set the retainOnEmpty member variable.
	 */
	public void setRetainOnEmpty(boolean b) {
		retainOnEmpty = b;
	}
	/**
	 * Return value of member "retainOnEmpty"
	 * @return retainOnEmpty member variable.
	 */
	public boolean isRetainOnEmpty() {
		return retainOnEmpty;
	}
    /**
     * @return the maximal number of topN summary results allowed
     */
	public int getMaxTopN() {
		return MAX_TOP_N;
	}

    /**
     * Number of summary slots an in-memory row of summary sets holds.
     */
    private static final int TABLE_CAPACITY = 4096;

    public int getTableCapacity() {
        return TABLE_CAPACITY;
    }

    /**
     * Identifies this subtotal among the subtotals of its totaller: its group level.
     */
    public int getId() {
        return getGroupLevel();
    }

	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder("NSummaries:" + this.summaries.size());
        int i = 0;
        for (SummaryInfo summaryInfo : this.summaries)
        {
            sb.append(", Summary "+i+": "+summaryInfo.getField().getFormulaForm());
            i++;
        }
        
        return sb.toString();
    }
}
