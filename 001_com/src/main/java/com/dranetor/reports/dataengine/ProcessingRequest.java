/*
 * A mutable record of one processing checkpoint. It holds a data position, a context position, a
 * formula snapshot, the summaries and several flags that the data engine reads and sets as it
 * moves through sections. Its defaults are position START, level 1, count 1, enabled, not
 * suppressed, not pending and no context. Summaries are built either fresh from summary infos or
 * by merging copies of existing summaries.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProcessingRequest
{
    private DataPosition position = DataPosition.START;
    /**
     * Stays null until set; isContextMissing reports that case.
     */
    private DataContext.DataContextPosition contextPosition = null;
    private GlobalFormulaState.Snapshot formulaSnapshot = null;
    /**
     * Null until setSummaries runs or replaceSummaries gets a non-empty list.
     */
    private ArrayList<Summary> summaries = null;
    private boolean enabled = true;
    private boolean suppressed = false;
    private int level = 1;
    private boolean retrying = false;

    /**
     * Held apart from the position's own section instance; the two are set independently.
     */
    private SectionInstance currentSection = null;
    private int count = 1;
    private boolean detail;
    private boolean pending = false;

    /**
     * Discards any earlier summaries and creates one new summary per info, in list order.
     */
    void setSummaries ( final List<SummaryInfo> summaryList )
    {
        summaries = new ArrayList<Summary>();
        for ( Iterator<SummaryInfo> i = summaryList.iterator(); i.hasNext(); )
        {
            SummaryInfo summaryInfo = i.next();
            Summary summary = Summary.create( summaryInfo, true );
            summaries.add( summary );
        }
	}

    /**
     * Returns the internal list itself, so changes made by a caller affect this request.
     */
    ArrayList<Summary> getSummaries()
    {
        return summaries;
    }

    void replaceSummaries( List<Summary> newSummaries ) throws TotallerException
	{
		// An empty replacement leaves the current summaries, or null, in place.
		if ( newSummaries.size() == 0 )
		{
			return;
		}

	    summaries = new ArrayList<Summary>();
		for ( int i = 0, count = newSummaries.size(); i < count; i++ )
		{
			Summary o = newSummaries.get( i );
            // Builds a new summary for each source with forSummary and merges the source into it,
            // so the stored objects are not the caller's instances.
            Summary newOjb = Summary.forSummary( o, false ).mergeWith( o );

            summaries.add( newOjb );
		}
	}

    DataPosition getPosition()
    {
        return position;
    }

    void setPosition( DataPosition aPosition )
    {
        this.position = aPosition;
    }

    DataContext.DataContextPosition getContextPosition()
    {
        return contextPosition;
    }

    void setContextPosition( DataContext.DataContextPosition contextPosition )
    {
        this.contextPosition = contextPosition;
    }

    void setFormulaSnapshot( GlobalFormulaState.Snapshot _globalSym )
    {
        formulaSnapshot = _globalSym;
    }

    GlobalFormulaState.Snapshot getFormulaSnapshot()
    { 
        return formulaSnapshot;
    }
    
    boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled( boolean _enabled )
    {
        this.enabled = _enabled;
    }

    boolean isSuppressed()
    {
        return suppressed;
    }

    void setSuppressed(boolean _suppressed)
    {
        this.suppressed = _suppressed;
    }

    SectionInstance getCurrentSection()
    {
        return currentSection;
    }

    void setCurrentSection( SectionInstance currentSection )
    {
        this.currentSection = currentSection;
    }


    int getLevel()
    {
        return this.level;
    }
    void setLevel( int _level )
    {
        this.level = _level;
    }

    /**
     * Keeps the section instance and swaps only the index, e.g. a position at index 3 becomes the
     * same section at index 7.
     */
    void setPositionIndex( int index )
    {
        // A new DataPosition is created, so any earlier reference to the old position keeps its
        // index.
        position = new DataPosition( position.getSectionInstance(), index );
    }

    boolean isRetrying()
    {
        return this.retrying;
    }

    void setRetrying( boolean _isRetrying )
    {
        this.retrying = _isRetrying;
    }

    int getCount()
    {
        return count;
    }

    void setCount( int i )
    {
        this.count = i;
    }

    public boolean isDetail()
    {
        return detail;
    }

    public void setDetail( boolean detail )
    {
        this.detail = detail;
    }

    /**
     * True by default, since contextPosition starts as null.
     */
    public boolean isContextMissing()
    {
       return contextPosition == null;
    }

    public boolean isPending()
    {
        return pending;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }
}
