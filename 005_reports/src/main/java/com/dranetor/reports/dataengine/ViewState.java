/*
 * Holds the settings of one view: its sort mode and position state, a formula-state snapshot, a
 * list of summaries, and display flags with page and repeat counts. The summaries are built from
 * summary states by loadSortItems or from existing summaries by refreshSortItems. Each replaces
 * the whole list, except that an empty input leaves refreshSortItems' list as it was. Everything
 * else is a plain field with a getter and a setter.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryState;

import java.util.ArrayList;
import java.util.List;

class ViewState {
	
    /**
     * Starts at PageKey.beginning, while isDefaultSort looks for PageKey.ending, so a new view
     * does not count as default sort.
     */
    private PageKey sortMode = PageKey.beginning;
    private RecordCursor.PositionState sortSpec = null;

    private GlobalFormulaState.Snapshot groupSpec = null;

    /**
     * Null until one of the two loaders runs.
     */
    private ArrayList sortedItems = null;

    /**
     * Creates a Summary for each of the given summary states.
     */
    void loadSortItems(List summaryStates) throws TotallerException {
        // Each state becomes a new Summary through Summary.create with true, in input order.
        sortedItems = new ArrayList();
        int cnt = summaryStates.size();
        for (int i = 0; i < cnt; i++) {
            Summary summary =
                Summary.create((SummaryState) summaryStates.get(i), true);
            sortedItems.add(summary);
        }
    }

    ArrayList getSortedItems() {
        return sortedItems;
    }

    void refreshSortItems(List summaryStates) throws TotallerException {
        // An empty list leaves the current summaries, possibly null, unchanged.
        if (summaryStates.size() == 0) {
            return;
        }
        sortedItems = new ArrayList();
        int length = summaryStates.size();
        for (int i = 0; i < length; i++) {
            // Every element must already be a Summary, or the cast throws ClassCastException. Each
            // one is wrapped with false, prepared, then merged with itself, and the merge result
            // is stored.
            Summary saved = (Summary) summaryStates.get(i);
            Summary wrapper = Summary.wrap(saved, false);
            wrapper.prepare();
            Summary merged = wrapper.merge(saved);
            sortedItems.add(merged);
        }
    }

    private boolean showDetails = true;
    private boolean keepTogether = false;
    /**
     * The page limit and the repeat count below both default to 1.
     */
    private int pageLimit = 1;

    int getPageLimit() 
        { return pageLimit; }
        
    void setPageLimit(int pLimit)    
        {pageLimit = pLimit;}
           
    void setSortDirection(int pageSortDirection){
        // Keeps the current position and replaces only the direction.
        sortMode = new PageKey(sortMode.getPosition(),pageSortDirection);
        
    }
    
    private boolean suppressBlank = false;

    private int repeatCount = 1;

    private boolean marked;

    boolean isDefaultSort() {
        // True only when the sort mode equals PageKey.ending.
        return sortMode.equals(PageKey.ending);
    }

    void setGroupSpec(GlobalFormulaState.Snapshot newState) {
        groupSpec = newState;
    }

    GlobalFormulaState.Snapshot getGroupSpec() {
        return groupSpec;
    }


    PageKey getSortMode() {
        return sortMode;
    }

    void setSortMode(PageKey newSortMode) {
        sortMode = newSortMode;
    }
    
    RecordCursor.PositionState getSortSpec() {
        return sortSpec;
    }

    void setSortSpec(RecordCursor.PositionState newSortSpec) {
        sortSpec = newSortSpec;
    }

    boolean isShowDetails() {
        return showDetails;
    }

    void setShowDetails(boolean newShowDetails) {
        showDetails = newShowDetails;
    }

    boolean isKeepTogether() {
        return keepTogether;
    }

    void setKeepTogether(boolean newKeepTogether) {
        keepTogether = newKeepTogether;
    }

    
    boolean isSuppressBlank() {
        return suppressBlank;
    }

    void setSuppressBlank(boolean newSuppressBlank) {
        suppressBlank = newSuppressBlank;
    }

    int getRepeatCount() {
        return repeatCount;
    }

    void setRepeatCount(int newRepeatCount) {
        repeatCount = newRepeatCount;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean newMarked) {
        marked = newMarked;
    }
}
