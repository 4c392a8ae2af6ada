package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiver;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.ISummaryLookup;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Base for a group of the totaller. It keeps the group's condition values, its record range, the
 * data receivers and the event listeners. Indexes are -1 until they are set.
 */
abstract class GroupNode implements ISummaryLookup {

    protected int groupIndex = -1;
    protected int firstRecordIndex = -1;
    protected int recordCount = 0;

    private int summaryIndex = -1;
    private CrystalValue currentValue;
    private CrystalValue lastValue;

    /**
     * Shared unmodifiable sentinel. processRow and updateKeys test it by identity to see that
     * receivers are not created yet, and to avoid calling clear() on it.
     */
    private static final List<IDataReceiver> emptyReceivers
        = Collections.unmodifiableList( new ArrayList<IDataReceiver>() );
    // WARNING! not threadsafe
    private List<IDataReceiver> dataReceivers = emptyReceivers;

    /**
     * Stays null until the first addListener, so finishGroup must check for null.
     */
    private ArrayList<ITotallerEventListener> eventListeners = null;
    /** flag indicating if the group has finished (been closed) and nothing more will be added to it. */
    protected boolean finished = false;

    /**
     * Constructs a node with a group condition value.
     * @param value Condition field value (new value of the condition field)
     * for this node.
     * @param lastvalue The value of last condition field (for two field group)
     */
    GroupNode( CrystalValue value, CrystalValue lastvalue )
    {
        this.currentValue = value;
        this.lastValue = lastvalue;
    }

    /**
     * Notification that the group will be started.
     */
    void startGroup()
    {
        // do nothing
    }


    /** Gets the Totaller object.
     * @return Totaller object. */
    public abstract Totaller getTotaller();

    public abstract SubtotalInfo getSubtotalInfo();

    public SummaryManager getSummaryManager()
    {
        return this.getTotaller().getSummaryManager();
    }

    public int getGroupLevel()
    {
        return getSubtotalInfo().getGroupLevel();
    }

    public TotallerInfo getTotallerInfo()
    {
        return getTotaller().getInfo();
    }

    int getGroupIndex()
    {
        return groupIndex;
    }

    /** @return the number of rows on the group
     */
    int getRecordCount()
    {
        return recordCount;
    }

    /** @return the first row on the group
     */
    int getFirstRecordIndex()
    {
        return firstRecordIndex;
    }

    /** @return the last heir row on the group
     */
    int getLastRecordIndex()
    {
        // With first record 10 and 3 records this gives 12. With no records yet it gives
        // firstRecordIndex - 1.
        return firstRecordIndex + ( recordCount - 1 );
    }

    /** Gets the current value of the condition field for this group.
     * That is, the new value of the condition field that started the group.
     * @return Crystal value object. */
    public CrystalValue getCurrentValue()
    {
        return currentValue;
    }

    /**
     * only set the current value !
     * @param value
     */
    void setCurrentValue( CrystalValue value )
    {
        this.currentValue = value;
    }

    /** Gets the last value of the condition field for this group.
     * That is the last value of the condition field in this group.
     * @return Crystal value object. */
    public CrystalValue getLastValue()
    {
        return lastValue;
    }

    public int getSummaryIndex()
    {
        return summaryIndex;
    }

    /**
     * @param heirRecordIndex
     *            The index of the first record of the group.
     */
    void setFirstRecordIndex( int heirRecordIndex )
    {
        this.firstRecordIndex = heirRecordIndex;
    }

    void setGroupIndex( int groupIndex )
    {
        this.groupIndex = groupIndex;
    }

    /** The lookup key of the summaries is the summary index. */
    public int getLookupKey()
    {
        return getSummaryIndex();
    }

    public void setLookupKey(int key)
    {
        setSummaryIndex(key);
    }

    public void setSummaryIndex( int index )
    {
        this.summaryIndex = index;
    }

    /** Flag indicating if the group has subgroups below it.
     * Another group with a higher group level. */
    boolean hasSubgroups()
    {
        return false;
    }

    /**
     * whether the child group node is a self-join node, like an union of Origin and Flat node.
     */
    boolean isHierarchical()
    {
        return false;
    }

    boolean isSuppressed()
    {
        return false; // do nothing
    }

    protected abstract FormulaValue getFirstFormula() throws TotallerException;

    protected abstract FormulaValue getLastFormula() throws TotallerException;

    /** Used for debugging. */
    void logNode( String msg, boolean shortNotation, boolean indent )
    {
        final Logger logger = getTotallerInfo().getLogger();
        // Null values print as "Null" in the log line.
        final String sz1 = ( currentValue == null ) ? "Null" : currentValue.toString();
        final String sz2 = ( lastValue == null ) ? "Null" : lastValue.toString();

        final int level = getGroupLevel();
        String space = "";
        final String tab = "    ";
        if ( indent )
        {
            for ( int i = 0; i < level; i++ )
                space += tab;
        }

        String text = space + msg + "  [" + level + "] " + sz1;
        if ( this.lastValue != null )
            text += " " + sz2;
        // The long form adds the group index, the first record and the record count.
        if ( !shortNotation )
            text += "  SO " + this.groupIndex + " PT " + this.firstRecordIndex + "  # " + this.recordCount;

        logger.debug( text );
    }

    /**
     * Method used to retrieve a summary field value.
     *
     * @param dpomfield
     *            The field to search for
     * @return Summary field value Crystal Value object
     * @throws TotallerException
     */
    CrystalValue getSummaryValue( IAdvancedSummaryField dpomfield )
        throws TotallerException
    {
        return getSummaryManager().getValue( this, dpomfield );
    }

    Summary getSummary( IAdvancedSummaryField dpomfield )
        throws TotallerException
    {
        return getSummaryManager().getSummaryForField( this, dpomfield );
    }

    /**
     * @param row
     *            An Row to process
     */
    public void processRow( IRow row ) throws TotallerException
    {
        // data receivers are created lazily on the first row
        if ( this.dataReceivers == emptyReceivers )
            initDataReceivers();

        final SubtotalInfo subtotalInfo = getSubtotalInfo();

        // The count is raised before summaries run, so the first row of the group sees recordCount
        // == 1.
        recordCount++;

        // Summaries are fed here only at levels that are not inner and only when there are new
        // summaries.
        if ( subtotalInfo.isInnerLevel() == false && subtotalInfo.hasNewSummaries() )
        {
            // True only for the group's first row, so summary state starts fresh for each group.
            final boolean clean = ( recordCount == 1 );
            getSummaryManager().processRow( this, row, clean );
        }

        // notify interested data receivers
        try
        {
            // The row is already counted and summarised when receivers run, so a failing receiver
            // still leaves it counted.
            notifyOneMoreRecord( row );
        }
        catch ( final DataProcessingException e )
        {
            throw new TotallerException( "JRC00003613", "", e );
        }
    }

    // When isDataReceiver is set, a listener that is already registered is not added again.
    public void addListener( final ITotallerEventListener listener, final boolean isDataReceiver )
    {
        if ( this.eventListeners == null )
            this.eventListeners = new ArrayList<ITotallerEventListener>();
        // Duplicates, tested with equals(), are dropped only for data receivers. Other listeners
        // added twice get GROUP_FINISHED twice.
        if ( isDataReceiver )
        {
            for ( final Object element : this.eventListeners )
            {
                if ( listener.equals( element ) )
                    return;
            }
        }
        this.eventListeners.add( listener );
    }

    /** @return true if the group has been closed and will recieve no more records */
    public boolean isFinished()
    {
        return finished;
    }
    /**
     * Notification that the group will be closed (finished)
     */
    void finishGroup() throws TotallerException
    {
        //Catch the case of being called multiple times
        if ( finished )
            return;
        // The flag is set before any work. A repeated or re-entrant call returns at once, even if
        // a step below threw the first time.
        finished = true;

        // The lookup is evaluated while the condition values are still present.
        getSummaryManager().evaluateLookup( this );

        // Level 0 always keeps its condition values. Other levels drop them unless totaller info
        // asks to keep them, and getters and compareWith then see null.
        if ( getGroupLevel() != 0 && !getTotallerInfo().needToKeepConditionFieldValues() )
        {
            this.currentValue = null;
            this.lastValue = null;
        }

        try
        {
            // Receivers are told first. If one of them throws, listeners never get GROUP_FINISHED.
            notifyNoMoreRecords();
        }
        catch ( final DataProcessingException e )
        {
            throw new TotallerException( "JRC00003614", "", e );
        }

        // fire the end event to our listeners
        if ( this.eventListeners != null )
        {
            for ( final ITotallerEventListener element : this.eventListeners )
            {
                final ITotallerEventListener listener = element;
                listener.onEvent( TotallerEvent.ZERO );
            }
        }
    }

    /**
     * set data receivers via a factory from the group.
     * This method is called lazyly when the first row is received.
     */
    private void initDataReceivers()
    {
        final List<IDataReceiverFactory> dataReceiverFactories = getSubtotalInfo().getDataReceiverFactories();
        if ( dataReceiverFactories == null )
        {
            // A separate empty list, not the sentinel, so processRow does not retry initialisation
            // on later rows.
            this.dataReceivers = Collections.emptyList();
            return;
        }

        // One receiver per factory, in factory order, created once for this node.
        this.dataReceivers = new LinkedList<IDataReceiver>();

        for ( final IDataReceiverFactory factory : dataReceiverFactories )
        {
            final IDataReceiver dataReceiver = factory.createDataReceiver();
            this.dataReceivers.add( dataReceiver );
        }
    }

    /** helper method */
    private void notifyNoMoreRecords() throws DataProcessingException
    {
        for ( final IDataReceiver dataReceiver : this.dataReceivers )
        {
            dataReceiver.noMoreRecords();
        }
    }

    /** helper method */
    private void notifyOneMoreRecord( final IRow records ) throws DataProcessingException
    {
        for ( final IDataReceiver dataReceiver : this.dataReceivers )
        {
            dataReceiver.oneMoreRecord( records );
        }
    }

    /**
     * let data receivers update their keys and clear themselves
     */
    void updateKeys() throws TotallerException
    {
        // The key is the group path at this node's level that holds its first record.
        final GroupPath groupPath = this.getTotaller().getGroupPath( getGroupLevel(), firstRecordIndex );
        try
        {
            for ( final IDataReceiver element : this.dataReceivers )
            {
                final IDataReceiver dataReceiver = element;
                dataReceiver.updateKey( groupPath );
            }
        }
        catch ( final DataProcessingException e )
        {
            throw new TotallerException( "JRC00003615", "", e );
        }
        // Must check against emptyReceiver since we don't want to clear an immutable
        // object.
        if ( this.dataReceivers != emptyReceivers )
            this.dataReceivers.clear();
    }

    /**
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     * the specified object. The comparison order obeys how groups sort.
     */
    public int compareWith( CrystalValue newValue, CrystalValue newlastValue )
    {
        CrystalValue newvalueA = this.currentValue;
        CrystalValue oldvalueA = newValue;
        CrystalValue newvalueB = this.lastValue;
        CrystalValue oldvalueB = newlastValue;

        // Descending order swaps the operands rather than negating the result, so null handling
        // and ties reverse with it.
        if ( getSubtotalInfo().isDescendingOrder() )
        {
            newvalueA = newValue;
            oldvalueA = this.currentValue;
            newvalueB = newlastValue;
            oldvalueB = this.lastValue;
        }

        // A null first value sorts before any non-null value in ascending order, and after it in
        // descending order because of the swap.
        if ( newvalueA == null )
            return ( oldvalueA == null ) ? 0 : -1; // no need to check for descending order, as I have switch the values
        if ( oldvalueA == null )
            return 1;

        final ConditionCrystalValueComparator comparator = getSubtotalInfo().getComparator();

        int compare = comparator.compare( newvalueA, oldvalueA );

        // The second condition value only breaks ties on the first. Two nulls are equal.
        if ( compare == 0 )
        {
            if ( newvalueB == null )
                compare = ( oldvalueB == null ) ? 0 : -1;
            else
                compare = comparator.compare( newvalueB, oldvalueB );
        }

        return compare;
    }

    protected boolean isLastGroup()
    {
        // The last group is the one with no next group in the totaller: the innermost group level
        // (levels run from 0, the report level, to getLevelCount() - 1).
        return getGroupLevel() == getTotallerInfo().getLevelCount() - 1;
    }

}
