/*
 * Keeps the saved state of a group of summaries: a data position, an optional context position and
 * formula snapshot, the summary objects themselves, and several flags and counters. Most members
 * only store and return values. The exceptions rebuild the summary list from definitions or from
 * earlier summaries, move the record index inside the current section instance, and treat a state
 * with no context position as top level.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.Summary;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state kept for a summary: its data position, context position,
 * formula snapshot, summary copies and flags.
 */
class SummaryState {
	
	private DataPosition position= DataPosition.firstPosition;
	private DataContext.DataContextPosition contextPosition= null;
	private GlobalFormulaState.Snapshot formulaSnapshot= null;
	/**
	 * Null until setSummaries, or updateSummaries with a non-empty list, fills it; getSummaries
	 * hands out this same list, not a copy.
	 */
	private ArrayList summaries= null;
	private boolean enabled= true;
	private boolean	started= false;
	/**
	 * Both index and count start at 1, not 0.
	 */
	private int index= 1;
	private boolean sticky= false;
	private int count= 1;
	private boolean synced;

    /**
     * Replaces any earlier list with one new Summary per SummaryInfo in the input, built with
     * Summary.create(info, true) and kept in input order.
     */
    void setSummaries( List sums ) 
	throws TotallerException 
	{
		summaries= new ArrayList();
        final int size = sums.size( );
        for ( int i = 0; i < size; i++ )
		{
			SummaryInfo info = (SummaryInfo)sums.get( i );
			Summary summ = Summary.create( info, true );
	        summaries.add(summ);
		}
    }

    ArrayList getSummaries() {
    	return summaries; 
	}
    
    
    /**
     * Unlike setSummaries, the input holds Summary objects rather than SummaryInfo. An empty input
     * returns at once and keeps the current list.
     */
    void updateSummaries( List sums )
    throws TotallerException
    {
    	if ( sums.size() == 0 )
    		return;
    	
    	summaries = new ArrayList();
        final int size = sums.size( );
        for ( int i = 0; i < size; i++ )
		{
        	Summary oldSummary = (Summary)sums.get( i );
        	
        	// Each old summary is wrapped, its wrapper is closed with onGroupEnd, and the wrapper
        	// is then merged with the old summary. The merged result takes that summary's place in
        	// the new list.
        	Summary wrapper = Summary.wrap( oldSummary, false );
        	wrapper.onGroupEnd();
	        Summary newSummary = wrapper.merge( oldSummary );
	        summaries.add(newSummary);
		}
    }

    DataPosition getPosition() {
    	return position; 
    }
	
    void setPosition( DataPosition v ) {
    	position= v; 
	}

    DataContext.DataContextPosition getContextPosition() {
    	return contextPosition; 
	}
    
    void setContextPosition( DataContext.DataContextPosition v ) {
    	contextPosition= v; 
	}

	void setFormulaSnapshot( GlobalFormulaState.Snapshot v ) {
		formulaSnapshot= v; 
	}
	
	GlobalFormulaState.Snapshot getFormulaSnapshot() {
		return formulaSnapshot; 
	}

    boolean isEnabled() {
    	return enabled; 
	} 
	
	void setEnabled( boolean v ) { 
		enabled= v; 
	}
	
	boolean isStarted() { 
		return started; 
	} 
	
	void setStarted( boolean v ) { 
		started= v; 
	}
	
	int getIndex() { 
		return index; 
	} 
	
	void setIndex( int v ) {
		index= v; 
	}
	
	/**
	 * Keeps the current section instance and swaps only the record index. A position at section S
	 * and record 4, given 9, becomes S and 9.
	 */
	void setRecordIndex( int v ) {
		position = new DataPosition(position.getSectionInstance(), v);
	}
	
	boolean isSticky() {
		return sticky; 
	} 
	
	void setSticky( boolean v ) {
		sticky= v; 
	}
	
	int getCount() {
		return count;
	}
	
	void setCount( int count ) {
		this.count = count;
	}
	
	public boolean isSynced() {
		return synced;
	}
	
	public void setSynced(boolean synced) {
		this.synced = synced;
	}
	
	/**
	 * True for as long as no context position has been set, or after it is set back to null.
	 */
	public boolean isTopLevel() {
		return contextPosition == null;
	}
}
