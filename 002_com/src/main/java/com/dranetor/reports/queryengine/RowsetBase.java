/*
 * Gives query-engine rowsets a shared cursor: subclasses supply record reading and repositioning
 * through the abstract hooks, while this base tracks a numeric position, empty and null-record
 * modes, and a tree of child rowsets. Every cursor move calls handlePositionChange, which
 * invalidates each child so that child rebuilds its parent filter from the parent's new row. A
 * child's filter starts as an ILinkNode tree set through attachChildRowset. The first first() or
 * advanceRecord after the tree is set or cleared turns it into a RangeInfoNode tree with
 * buildRangeInfoForLinkNode, filling in current values from ancestor rowset columns. advanceRecord
 * then skips every record that checkRangeInfoCriteria rejects.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datamodel.OpenState;
import com.torvevia.reports.jdbinterface.common.FieldValue;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.queryengine.collections.Rowsets;

import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * This is the 'default' implementation for IRowset.
 * </p>
 */
public abstract class RowsetBase extends QEBase implements IRowset, IRowsetHierarchy
{
    /**
     * Position markers: 0 is before the first row and 1 is the first row. advanceRecord adds one
     * per record read forward (and takes one off backward), so ordinary rows count up from 1. The end markers sit just below
     * Integer.MAX_VALUE so that counting up from 1 never reaches them in practice.
     */
    protected static final int ROW_POS_BEFORE_FIRST = 0;
    protected static final int ROW_POS_FIRST = 1;
    /**
     * ROW_POS_LAST is not assigned directly: a backward move from ROW_POS_AFTER_LAST decrements
     * the position onto it, so isLast and onLastRow are true on the last row.
     */
    protected static final int ROW_POS_LAST = Integer.MAX_VALUE - 10;
    protected static final int ROW_POS_AFTER_LAST = Integer.MAX_VALUE - 9;
    /**
     * ROW_POS_INVALID is both the starting value and the value after invalidate. next and previous
     * throw on it, so a cursor must first be placed by first, beforeFirst, afterLast or last.
     */
    protected static final int ROW_POS_INVALID = Integer.MAX_VALUE;

    /*
     * Parent/child stuff
     */
    protected IRowset parentRowset = null;
    /**
     * Children are closed with this rowset, invalidated on every position change and switched to
     * null-record mode with it; attachChildRowset only adds rowsets that implement
     * IRowsetHierarchy.
     */
    protected Rowsets childRowsets = new Rowsets();

    /**
     * Filled lazily by getRowsetColumnForField and keyed by each column field's full name exactly
     * as returned, so lookups through it are case-sensitive.
     */
    protected Map<String, IRowsetColumn> fieldToColumnMap = null; // String --> IRowsetColumn

    protected ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
    protected boolean doOuterJoinWithParent = true;

    /**
     * Set by setParentRowsetLinks; while it is null no range info is built and advanceRecord
     * accepts every record read.
     */
    protected ILinkNode parentRowsetLinkTree = null;
    /**
     * Built from parentRowsetLinkTree with the parent's current values filled in. It is reset to
     * null whenever the links are replaced or the rowset is invalidated, so the next first or
     * advanceRecord rebuilds it from the parent's current row.
     */
    protected RangeInfoNode parentLinkRangeInfo = null;

    protected int position = ROW_POS_INVALID;

    /**
     * Set when the first forward read finds no record or when the parent link yields a null lookup
     * value; while set, isBeforeFirst and isAfterLast are both true, until invalidate clears it.
     */
    protected boolean emptyRowset = false;
    /**
     * When true the rowset presents one virtual row at ROW_POS_FIRST without reading records;
     * next, previous, first and last only move between that row and the two edges.
     */
    protected boolean useNullRecord = false;
    /**
     * Passed to DBUtils.IsValueInRange as the case-sensitivity flag when a record's field value is
     * compared with a parent link value.
     */
    protected boolean caseSensitiveStringData = false;

    /*
     * Record Caching Stuff
     */
    int numRecordsToCache = 0;
    /**
     * These caching counters are package-visible; of the three, only numRecordsToCache is assigned
     * in this class, by setParentRowset.
     */
    boolean recordSetFullyCached = false;
    int numRecordsCached = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Methods to be provided by derived classes
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected abstract void closeRowset() throws QueryEngineException;

    /**
     * Checked by previous and last, which throw RowsetException when it returns false.
     */
    abstract boolean canMoveBackwards();

    /**
     * Not consulted here; the base getBookmark returns null and setBookmark does nothing.
     */
    abstract boolean bookmarksSupported();

    /**
     * Reads one record in the given direction and returns false at the edge of the data.
     * advanceRecord calls it once per loop pass after updating position, and calls it again for
     * each record that fails the parent link criteria.
     */
    abstract boolean readNextRecord(boolean forward) throws QueryEngineException;

    /**
     * Repositions the underlying source; beforeFirst calls it after invalidating children and only
     * then sets position.
     */
    abstract void moveBeforeFirst() throws QueryEngineException;

    /**
     * Counterpart of moveBeforeFirst, called by afterLast before position becomes
     * ROW_POS_AFTER_LAST.
     */
    abstract void moveAfterLast() throws QueryEngineException;

    public abstract CrystalValue fetchColumnValue(RowsetColumn column) throws QueryEngineException;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public RowsetBase(Session session)
    {
        super(session);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Default implementations
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see IRowset#close
     */
    public synchronized void close()
    {
        // An already closed rowset returns without touching its children. A QueryEngineException
        // from closeRowset is rethrown unchecked as RowSetRuntimeException, and the children are
        // closed only after closeRowset returns normally.
        try
        {
            if (isClosed())
                return;

            // Close the rowset
            this.closeRowset();
        } catch (QueryEngineException exception)
        {
            throw new RowSetRuntimeException(null, exception);
        }
        // Close the child rowsets as well
        for (IRowset childRowset : childRowsets)
            childRowset.close();
    }

    /**
     * Same as close, so disposing twice, or after close, does nothing more.
     */
    public synchronized void dispose()
    {
        this.close();
    }

    /**
     * @return - returns a new <code>IRow</code> for this rowset
     * @see #getRow()
     */
    public IRow getRow(IRow irow)
    {
        // The passed row is ignored; each call builds a new Row over this rowset.
        return this.getRow();
    }

    /**
     * @see IRowset#beforeFirst
     */
    public synchronized void beforeFirst() throws QueryEngineException
    {
        // Returning early keeps the children's state when the cursor is already before the first
        // row, since handlePositionChange would otherwise invalidate them.
        if (position == ROW_POS_BEFORE_FIRST)
            return;

        // Children are invalidated before the subclass moves, because their link criteria depend
        // on values from this rowset's current row.
        handlePositionChange();

        moveBeforeFirst();
        // Assigned only after moveBeforeFirst returns, so an exception from it leaves position at
        // its earlier value.
        position = ROW_POS_BEFORE_FIRST;
    }

    /**
     * @see IRowset#afterLast
     */
    public synchronized void afterLast() throws QueryEngineException
    {
        if (position == ROW_POS_AFTER_LAST)
            return;

        handlePositionChange();

        moveAfterLast();
        // As in beforeFirst, position changes only once moveAfterLast has succeeded.
        position = ROW_POS_AFTER_LAST;
    }

    /**
     * @see IRowset#first
     */
    public synchronized boolean first() throws QueryEngineException
    {
        // Repeated calls on the first row return true without rereading, so children are not
        // invalidated.
        if (position == ROW_POS_FIRST)
            return true;

        // In null-record mode the single virtual row is the first row, and no subclass call is
        // made.
        if (useNullRecord)
        {
            handlePositionChange();
            position = ROW_POS_FIRST;
            return true;
        }

        // Build the range info if it isn't built yet
        if ((parentRowsetLinkTree == null) != (parentLinkRangeInfo == null))
        {
            // The test above is true when a link tree exists but its range info hasn't been built,
            // since setParentRowsetLinks and invalidate null it. After a null lookup value,
            // beforeFirst and next below still run; advanceRecord retries the build, hits the same
            // exception and returns false.
            try
            {
                buildParentLinkRangeInfo();
            } catch (NullLookupValueException exception)
            {
                emptyRowset = true;
                position = ROW_POS_AFTER_LAST;
            }
        }

        // first is beforeFirst plus one forward read, so with a link filter it returns the first
        // record that passes the criteria.
        beforeFirst();
        return next();
    }

    /**
     * @see IRowset#next
     */
    public synchronized boolean next()
    {
        // next throws the unchecked RowSetRuntimeException past the end or on an invalidated
        // cursor rather than returning false; a QueryEngineException from reading is wrapped the
        // same way.
        if (position == ROW_POS_AFTER_LAST)
        {
            throw new RowSetRuntimeException("JRC00000815",
                    "", QueryEngineResources.getFactory(), "PastEndOfRowset");
        }
        if (position == ROW_POS_INVALID)
        {
            throw new RowSetRuntimeException("JRC00000816",
                    "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
        }

        // From before-first the virtual row becomes current. From any other position, including
        // the virtual row itself, the cursor moves past the end.
        if (useNullRecord)
        {
            if (position == ROW_POS_BEFORE_FIRST)
            {
                position = ROW_POS_FIRST;
                return true;
            } else
            {
                position = ROW_POS_AFTER_LAST;
                return false;
            }
        }

        try
        {
            return advanceRecord(true);
        } catch (QueryEngineException exception)
        {
            throw new RowSetRuntimeException(null, exception);
        }
    }

    /**
     * @see IRowset#previous
     */
    public synchronized boolean previous() throws QueryEngineException
    {
        // Unlike next, previous throws the checked RowsetException, and it checks support for
        // backward movement before checking position.
        if (!canMoveBackwards())
        {
            throw new RowsetException("JRC00000817",
                    "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }
        if (position == ROW_POS_BEFORE_FIRST)
        {
            throw new RowsetException("JRC00000818",
                    "", QueryEngineResources.getFactory(), "PastEndOfRowset");
        }
        if (position == ROW_POS_INVALID)
        {
            throw new RowsetException("JRC00000819",
                    "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
        }

        // Mirrors next: from after-last the cursor goes back onto the virtual row, and from
        // anywhere else it goes to before-first.
        if (useNullRecord)
        {
            if (position == ROW_POS_AFTER_LAST)
            {
                position = ROW_POS_FIRST;
                return true;
            } else
            {
                position = ROW_POS_BEFORE_FIRST;
                return false;
            }
        }

        return advanceRecord(false);
    }

    /**
     * @see IRowset#last
     */
    public synchronized boolean last() throws QueryEngineException
    {
        // Already on ROW_POS_LAST, nothing is reread and children are not invalidated.
        if (position == ROW_POS_LAST)
            return true;

        if (!canMoveBackwards())
        {
            throw new RowsetException("JRC00003104",
                    "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }

        // With a single virtual row, the first and last rows are the same row.
        if (useNullRecord)
            return first();

        // last is afterLast plus one backward read. If advanceRecord rejects that record by the
        // link criteria it keeps stepping back: from ROW_POS_AFTER_LAST one rejection leaves
        // position at ROW_POS_LAST minus one, so isLast is then false.
        afterLast();
        return previous();
    }

    /**
     * @see IRowset#getBookmark
     */
    public synchronized Object getBookmark() throws QueryEngineException
    {
        // Bookmarks are not supported by default: the getter returns null and setBookmark ignores
        // its argument.
        return null;
    }

    /**
     * @see IRowset#setBookmark
     */
    public synchronized void setBookmark(Object bookmark) throws QueryEngineException
    {
    }

    /**
     * @see IRowset#isBeforeFirst
     */
    public synchronized boolean isBeforeFirst()
    {
        try
        {
            // Both edge tests are true for an empty rowset or a rowset that isn't open, so a
            // closed rowset reports itself as before-first and after-last at the same time.
            return emptyRowset || position == ROW_POS_BEFORE_FIRST || (!isOpen());
        } catch (QueryEngineException exception)
        {
            throw new RowSetRuntimeException(null, exception);
        }
    }

    /**
     * @see IRowset#isAfterLast
     */
    public synchronized boolean isAfterLast()
    {
        try
        {
            return emptyRowset || position == ROW_POS_AFTER_LAST || (!isOpen());
        } catch (QueryEngineException exception)
        {
            throw new RowSetRuntimeException(null, exception);
        }
    }

    /**
     * @see IRowset#isFirst
     */
    public synchronized boolean isFirst()
    {
        // Only an exact ROW_POS_FIRST counts; a first accepted row reached after rejected records
        // has a higher position.
        return position == ROW_POS_FIRST;
    }

    /**
     * @see IRowset#isLast
     */
    public synchronized boolean isLast()
    {
        return position == ROW_POS_LAST;
    }

    /**
     * @see IRowset#getParameterOutputValues
     */
    public Collection<IParameterValue> getParameterOutputValues() throws QueryEngineException
    {
        // Default implementation returns null
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // IRowsetHierarchy interface methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    //com.dranetor.reports.queryengine.IRowset#getParentRowset()
    public IRowset getParentRowset() throws QueryEngineException
    {
        return this.parentRowset;
    }

    /**
     * Sets the parent rowset and, if this rowset can be cached, reads the number of records to cache.
     */
    public void setParentRowset(IRowset parentRowset) throws QueryEngineException
    {
        this.parentRowset = parentRowset;

        // canCacheRowset returns false in this class, so numRecordsToCache is only set by
        // subclasses that enable caching; the configuration lookup falls back to 5000 when the key
        // is absent.
        if (canCacheRowset())
        {
            // set the private members;

            numRecordsToCache = 5000;

            // Find out what the preference for number of records to cache. If the preference cannot be
            // found, the default will be used.
            numRecordsToCache = Engine.getDefault().getConfigurationManager().getInt("Javaserver-configuration.QueryEngine.NumberRowsetRecordsToCache", 5000);
        }
    }

    /**
     * Assigns the parent directly, without the caching setup that setParentRowset performs.
     */
    public void getParentRowset(IRowset irowset)
    {
        this.parentRowset = irowset;
    }

    //com.dranetor.reports.queryengine.IRowset#getChildRowsets()
    public Collection<IRowset> getChildRowsets() throws QueryEngineException
    {
        // Returns the live childRowsets field itself, so entries that callers add or remove change
        // which children are closed and invalidated.
        return childRowsets;
    }

    /**
     * Row numbering isn't available from this cursor; both row-number getters throw
     * UnsupportedOperationException.
     */
    public int getNRows()
    {
        throw new UnsupportedOperationException();
    }

    public int getRowN()
    {
        throw new UnsupportedOperationException();
    }

    public int getRowCount() throws QueryEngineException
    {
        // The base reports zero and does not count records.
        return 0;
    }

    public String getXml(int i, int j) throws QueryEngineException
    {
        return null;
    }

    public void writeXml(OutputStream outputstream, int i, int j) throws QueryEngineException
    {
    }

    /**
     * @see IRowset#encapsulate
     */
    public Object encapsulate(OutputStream outputstream, int i, int j, int k) throws QueryEngineException
    {
        return null;
    }

    public ILinkNode getParentRowsetLinks() throws QueryEngineException
    {
        return parentRowsetLinkTree;
    }

    public synchronized void setParentRowsetLinks(ILinkNode parentRowsetLinks) throws QueryEngineException
    {
        parentRowsetLinkTree = parentRowsetLinks;
        // Clearing the range info makes the next first or advanceRecord build it from the new
        // tree; passing null leaves both fields null, which turns filtering off.
        parentLinkRangeInfo = null;
    }

    public synchronized void invalidate() throws QueryEngineException
    {
        // Parents call this on children whenever they move. It drops null-record and empty state
        // and puts the cursor at ROW_POS_INVALID, so next and previous throw until the cursor is
        // repositioned. Clearing parentLinkRangeInfo makes that repositioning rebuild the filter
        // from the parent's new values, and invalidation cascades through all descendants.
        useNullRecord = false;
        emptyRowset = false;
        position = ROW_POS_INVALID;

        invalidateChildRowsets();

        parentLinkRangeInfo = null;
    }

    //com.dranetor.reports.queryengine.IRowsetHierarchy#useNullRecord()
    public synchronized void useNullRecord() throws QueryEngineException
    {
        // invalidate runs first to clear this rowset and its children; the cursor is then placed
        // on the virtual row, so a following next moves straight past the end.
        invalidate();
        useNullRecord = true;
        position = ROW_POS_FIRST;

        // Each descendant is put in null-record mode as well; a child that isn't an
        // IRowsetHierarchy fails the assertion before the cast.
        for (IRowset childRowset : childRowsets)
        {
            CrystalAssert.ASSERT(childRowset instanceof IRowsetHierarchy);
            ((IRowsetHierarchy) childRowset).useNullRecord();
        }
    }

    public boolean isUsingNullRecord()
    {
        return useNullRecord;
    }

    public synchronized void attachChildRowset(IRowset irowset, ILinkNode ilinknode) throws QueryEngineException
    {
        // A null child is rejected with CrystalIllegalArgumentException before the type check.
        if (irowset == null)
        {
            throw new CrystalIllegalArgumentException("JRC00004256");
        }
        if (!(irowset instanceof IRowsetHierarchy))
        {
            throw new RowsetException("JRC00000821",
                    "", QueryEngineResources.getFactory(), "ChildRowsetsNotSupported");
        }
        IRowsetHierarchy recordsethierarchy = (IRowsetHierarchy) irowset;

        // Attaching the same child again doesn't add it twice, but its parent and links are still
        // reset below.
        if (!childRowsets.contains(irowset))
            childRowsets.addObject(irowset);

        // setParentRowset comes before setParentRowsetLinks, and the latter clears the child's
        // range info so it is rebuilt against this parent.
        recordsethierarchy.setParentRowset(this);
        recordsethierarchy.setParentRowsetLinks(ilinknode);
    }

    public ChildLookupOrder getChildLookupOrder() throws QueryEngineException
    {
        return childLookupOrder;
    }

    public void setChildLookupOrder(ChildLookupOrder childlookuporder) throws QueryEngineException
    {
        childLookupOrder = childlookuporder;
    }

    //com.dranetor.reports.queryengine.IRowsetHierarchy#getDoOuterJoinWithParent()
    public boolean getDoOuterJoinWithParent()
    {
        return this.doOuterJoinWithParent;
    }

    //com.dranetor.reports.queryengine.IRowsetHierarchy#setDoOuterJoinWithParent()
    public void setDoOuterJoinWithParent(boolean queryOuterJoin) throws QueryEngineException
    {
        this.doOuterJoinWithParent = queryOuterJoin;
    }

    public int getPosition()
    {
        return position;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Record caching
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public boolean canCacheRowset() throws QueryEngineException
    {
        // With this default, setParentRowset leaves numRecordsToCache at zero unless a subclass
        // overrides it to return true.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Internal (protected) methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean isOpen() throws QueryEngineException
    {
        return getState() == OpenState.open;
    }

    protected boolean isClosed() throws QueryEngineException
    {
        return getState() == OpenState.closed;
    }

    protected boolean advanceRecord(boolean moveNext) throws QueryEngineException
    {
        // Reading requires an open rowset; this check runs before any range info is built or the
        // position changes.
        if (!isOpen())
        {
            throw new RowsetException("JRC00000822",
                    "", QueryEngineResources.getFactory(), "ConnectionNotOpen");
        }

        // Build the range info if it isn't built yet
        if ((parentRowsetLinkTree == null) != (parentLinkRangeInfo == null))
        {
            // A null parent value makes the rowset empty and puts the cursor after the last row
            // without reading any record.
            try
            {
                buildParentLinkRangeInfo();
            } catch (NullLookupValueException exception)
            {
                emptyRowset = true;
                position = ROW_POS_AFTER_LAST;
                return false;
            }
        }

        while (true)
        {
            // The position moves before the read, and the branches below overwrite it when the
            // read fails. Example: from ROW_POS_BEFORE_FIRST (0), a read that finds nothing sees
            // position 1, marks the rowset empty and moves to ROW_POS_AFTER_LAST.
            position = moveNext ? position + 1 : position - 1;

            // Children are invalidated on every step, including steps over records the criteria
            // later reject.
            handlePositionChange();

            // try to get the next record in the rowset
            if (!readNextRecord(moveNext))
            {
                // No record to be read.
                // Set the position so that we know we are past the edge of the data.
                if (moveNext)
                {
                    // Only a miss at position 1, the first forward read after
                    // ROW_POS_BEFORE_FIRST, marks the rowset empty; a miss after rejected records
                    // leaves emptyRowset false.
                    if (position == ROW_POS_FIRST)
                        emptyRowset = true;
                    position = ROW_POS_AFTER_LAST;
                } else
                {
                    if (position == ROW_POS_AFTER_LAST)
                        emptyRowset = true;
                    position = ROW_POS_BEFORE_FIRST;
                }
                return false;
            } else
            {
                // Records that fail the parent link criteria are skipped by looping again, and
                // each skipped record still advances position. Example: from 0, a rejected first
                // record and an accepted second one leave position at 2, so isFirst is false.
                if (parentLinkRangeInfo == null || checkRangeInfoCriteria(parentLinkRangeInfo))
                {
                    return true;
                }
            }
        }
    }

    protected void handlePositionChange() throws QueryEngineException
    {
        // The base only invalidates children, because their link filters depend on this rowset's
        // current row.
        invalidateChildRowsets();
    }

    protected void invalidateChildRowsets() throws QueryEngineException
    {
        for (IRowset childRowset : childRowsets)
        {
            CrystalAssert.ASSERT(childRowset instanceof IRowsetHierarchy);
            ((IRowsetHierarchy) childRowset).invalidate();
        }
    }

    protected void buildParentLinkRangeInfo() throws QueryEngineException
    {
        // Nulling the field first means that if the build throws, parentLinkRangeInfo stays null
        // and the next first or advanceRecord tries the build again.
        parentLinkRangeInfo = null;
        parentLinkRangeInfo = buildRangeInfoForLinkNode(parentRowsetLinkTree);
    }

    protected RangeInfoNode buildRangeInfoForLinkNode(ILinkNode ilinknode) throws QueryEngineException
    {
        // A null tree yields null range info, which checkRangeInfoCriteria treats as accepting
        // every record.
        if (ilinknode == null)
            return null;

        LinkOperator linkoperator = ilinknode.getLinkOperator();
        // Values 1 and 2 are the two combining operators and 4 through 128 are leaf comparisons;
        // any other value falls through to the exception at the end.
        switch (linkoperator.value())
        {

            // Create combined results
            case 1:
            case 2:
                {
                    // A combining node must have subtrees on both sides, otherwise it asserts and
                    // throws.
                    if (ilinknode.getToOperandType() != LinkOperandType.subtree || ilinknode.getFromOperandType() != LinkOperandType.subtree)
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000823",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }

                    // Build range info for the sub trees.
                    ILinkNode fromSubtree = ilinknode.getFromSubtree();
                    ILinkNode toSubtree = ilinknode.getToSubtree();
                    if (fromSubtree == null || toSubtree == null)
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000824",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }
                    // Both sides are built recursively and the to-side is appended into the
                    // from-side node, which becomes the result. A NullLookupValueException from
                    // any subtree abandons the whole build.
                    RangeInfoNode fromRangeInfo = buildRangeInfoForLinkNode(fromSubtree);
                    RangeInfoNode toRangeInfo = buildRangeInfoForLinkNode(toSubtree);

                    // Combine the range info
                    if (linkoperator == LinkOperator.and)
                    {
                        // Among values 1 and 2, anything other than LinkOperator.and is combined
                        // as OR.
                        fromRangeInfo.appendANDedCriteria(toRangeInfo);
                    } else
                    {
                        fromRangeInfo.appendORedCriteria(toRangeInfo);
                    }
                    return fromRangeInfo;
                }
                // Create a range info for leaf node
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
                {
                    // A leaf must compare fields or literals; a subtree operand here is rejected.
                    LinkOperandType fromOperandType = ilinknode.getFromOperandType();
                    LinkOperandType toOperandType = ilinknode.getToOperandType();

                    // Not allowed
                    if (fromOperandType == LinkOperandType.subtree || toOperandType == LinkOperandType.subtree)
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000825",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }
                    IDatabaseField fromField = null;
                    IDatabaseField toField = null;
                    Object obj = null;
                    Object obj2 = null;

                    // Get the parent rowset values for any field comparison
                    CrystalValue fromValue;
                    if (fromOperandType == LinkOperandType.field)
                    {
                        fromField = ilinknode.getFromField();
                        if (fromField == null)
                        {
                            CrystalAssert.ASSERT(false);

                            throw new RowsetException("JRC00000826",
                                    "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                        }
                        // A field found in an ancestor rowset is replaced by that ancestor's
                        // current column value and dropped as a field, leaving the other side as
                        // the field tested in this rowset. A field not found stays as this
                        // rowset's field.
                        BooleanFlag exists = new BooleanFlag();
                        fromValue = getValueForParentRowsetColumn(fromField, exists);
                        if (exists.flag)
                            fromField = null;
                    } else if (fromOperandType == LinkOperandType.literal)
                    {
                        // A literal from-side contributes its stored value and no field.
                        fromValue = ilinknode.getFromValue();
                    } else
                    {
                        // It must have a 'from' or this link would not exist.
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000827",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }

                    CrystalValue toValue;

                    if (toOperandType == LinkOperandType.field)
                    {
                        toField = ilinknode.getToField();
                        if (toField == null)
                        {
                            CrystalAssert.ASSERT(false);
                            throw new RowsetException("JRC00000828",
                                    "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                        }
                        BooleanFlag flag1 = new BooleanFlag();
                        toValue = getValueForParentRowsetColumn(toField, flag1);
                        if (flag1.flag)
                            toField = null;
                    } else if (toOperandType == LinkOperandType.literal)
                    {
                        toValue = ilinknode.getToValue();
                    } else
                    {
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000829",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }

                    // Make sure that one of them is a field
                    if (fromField == null && toField == null)
                    {
                        // If both sides became parent values or literals, nothing in this rowset
                        // would be compared, so the link is rejected.
                        CrystalAssert.ASSERT(false);
                        throw new RowsetException("JRC00000830",
                                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }

                    IDatabaseField fieldDefinition = null;
                    CrystalValue value = null;
                    RangeOperator rangeOperator = RangeOperator.equal;
                    // flippedMeaning records that the field is on the to-side, so the operator is
                    // mirrored when it is converted to a range operator.
                    boolean flippedMeaning = false;

                    // Figure out which value is the field and which is
                    // the value
                    if (fromField != null)
                    {
                        // From value is a field. So if To value
                        // is a field then we will calculate its
                        // value from the current record set
                        fieldDefinition = fromField;
                        // When both sides are fields of this rowset, the comparison value is a
                        // FieldValue built from the to-field's info rather than a constant, which
                        // DoesValueContainFieldObject detects when the node is checked.
                        if (toField != null)
                            value = FieldValue.fromFieldValue(toField.GetInfo());
                        // Else use the To value.
                        else
                            value = toValue;
                    } else
                    {
                        // To value is a field. So use the From value
                        // and adjust the meaning of the range operator
                        fieldDefinition = toField;
                        value = fromValue;
                        // Example: a literal 5 on the from-side and field F on the to-side under
                        // value 16 becomes F greaterThan 5, where the unflipped form would be F
                        // lessThan 5.
                        flippedMeaning = true;
                    }

                    // Null lookup values are not allowed
                    if (value == null)
                    {
                        // A null comparison value, such as an ancestor column whose current value
                        // is null, aborts the build; first and advanceRecord catch this and treat
                        // the rowset as empty.
                        throw new NullLookupValueException("JRC00000831");
                    }

                    // Convert the Link Operator to a range operator
                    switch (linkoperator.value())
                    {
                        // Combining values never reach this switch. The two equality-style
                        // operators keep their meaning on either side, while each ordered
                        // comparison is swapped for its mirror when flipped.
                        case 1:
                        case 2:
                            break;

                        case 4:
                            rangeOperator = RangeOperator.equal;
                            break;
                        case 8:
                            rangeOperator = RangeOperator.notEqual;
                            break;
                        case 16:
                            rangeOperator = flippedMeaning ? RangeOperator.greaterThan : RangeOperator.lessThan;
                            break;
                        case 32:
                            rangeOperator = flippedMeaning ? RangeOperator.notLessThan : RangeOperator.notGreaterThan;
                            break;
                        case 64:
                            rangeOperator = flippedMeaning ? RangeOperator.lessThan : RangeOperator.greaterThan;
                            break;
                        case 128:
                            rangeOperator = flippedMeaning ? RangeOperator.notGreaterThan : RangeOperator.notLessThan;
                            break;
                    }

                    // Finally - create the range info
                    RangeInfoNode rangeInfo = new RangeInfoNode(session);
                    rangeInfo.setNodeType(RangeNodeType.fieldRange);
                    rangeInfo.setField(fieldDefinition);
                    rangeInfo.setOperator(rangeOperator);
                    rangeInfo.setValue(value);
                    return rangeInfo;

                }

        }

        // Unknown linkoperator
        throw new RowsetException("JRC00000832",
                "", QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
    }

    /**
     *
     * Return the value of the column that represents the field passed in the parent rowset or one of its
     * ancestors, setting the flag when such a column is found. Returns null if no such column exists.
     */
    CrystalValue getValueForParentRowsetColumn(IField field, BooleanFlag flag) throws QueryEngineException
    {
        // The flag starts false and becomes true only when an ancestor column matches, so callers
        // can tell a null value that was found from no match at all.
        flag.flag = false;
        IRowset parentrowset = getParentRowset();
        if (parentrowset == null)
        {
            return null;
        }
        // The search starts at the direct parent and walks upward; the nearest ancestor with a
        // column whose full name matches, ignoring case, wins.
        while (parentrowset != null)
        {
            for (IRowsetColumn column : parentrowset.getColumns())
            {
                if (column.getField().getFullName().compareToIgnoreCase(field.getFullName()) == 0)
                {
                    flag.flag = true;
                    return column.getValue();
                }
            }
            parentrowset = parentrowset.getParentRowset();
        }
        return null;
    }

    boolean checkRangeInfoCriteria(RangeInfoNode rangeinfonode) throws QueryEngineException
    {
        // A missing criteria tree accepts every record.
        if (rangeinfonode == null)
            return true;

        RangeNodeType rangenodetype = rangeinfonode.getNodeType();
        // Node value 1 or 2 is combining, 3 negates and 4 compares one field; any other type
        // asserts and throws.
        switch (rangenodetype.value())
        {

            // Parent nodes
            case 1:
            case 2:
                {
                    // Children are checked in collection order and evaluation stops at the first
                    // deciding result; with no children an AND node passes and an OR node fails.
                    Collection<RangeInfoNode> childNodes = rangeinfonode.getChildNodes();
                    for (RangeInfoNode childNode : childNodes)
                    {
                        CrystalAssert.ASSERT(childNode != null);

                        boolean areChildrenOK = checkRangeInfoCriteria(childNode);

                        if (rangenodetype == RangeNodeType.and)
                        {
                            // Ands fail ASAP
                            if (!areChildrenOK)
                                return false;
                        } else
                        {
                            // OR succeeds ASAP
                            if (areChildrenOK)
                                return true;
                        }
                    }
                    // Couldn't find a short cut. If it is a 'AND' then we got it, if not then return false.
                    return (rangenodetype == RangeNodeType.and);
                }
                // NOT Node
            case 3:
                {
                    // Only the first child is negated, and a NOT node with no children passes.
                    Iterator<RangeInfoNode> it = rangeinfonode.getChildNodes().iterator();
                    if (it.hasNext())
                    {
                        return !checkRangeInfoCriteria(it.next());
                    }
                    return true;
                }

                // Field comparison
            case 4:
                {
                    // The stored value may itself hold fields, so it is substituted from this
                    // rowset's current row before being compared with the field's current value. A
                    // field with no column here gives a null current value.
                    IField field = rangeinfonode.getField();
                    CrystalValue value = rangeinfonode.getValue();
                    CrystalValue nodeValue = getCurrentValueForField(field);
                    value = substituteValuesForFields(value);
                    return DBUtils.IsValueInRange(nodeValue, value, rangeinfonode.getOperator(), caseSensitiveStringData);
                }
        }

        // Bad node type
        CrystalAssert.ASSERT(false);
        throw new RowsetException("JRC00000833",
                "", QueryEngineResources.getFactory(), "UnableToEvaluateRangeInfoCriteria");
    }

    /**
     *
     * This method returns the cached rowset column for a field passed.
     */
    synchronized IRowsetColumn getRowsetColumnForField(IField field) throws QueryEngineException
    {
        // Built once per instance, under this object's lock, from getColumns. A duplicate full
        // name trips the assertion; with assertions off, put keeps the later column.
        if (fieldToColumnMap == null)
        {
            fieldToColumnMap = new HashMap<>();

            Collection<IRowsetColumn> columns = this.getColumns();
            for (IRowsetColumn irowsetcolumn : columns)
            {
                CrystalAssert.ASSERT(irowsetcolumn != null);
                com.torvevia.reports.datainterface.fields.IField columnField = irowsetcolumn.getField();
                CrystalAssert.ASSERT(columnField != null);
                CrystalAssert.ASSERT(!fieldToColumnMap.containsKey(columnField.getFullName()));
                fieldToColumnMap.put(columnField.getFullName(), irowsetcolumn);
            }
        }
        // Lookup uses the exact full name, unlike the case-insensitive match in
        // getValueForParentRowsetColumn.
        return fieldToColumnMap.get(field.getFullName());
    }

    /**
     * Return the current value this data field
     * 
     * @param field
     * @return The current value for this field
     */
    CrystalValue getCurrentValueForField(IField field) throws QueryEngineException
    {
        if (field == null)
            return null;

        IRowsetColumn irowsetcolumn = getRowsetColumnForField(field);
        if (irowsetcolumn == null)
        {
            // A field with no matching column asserts and returns null instead of throwing.
            CrystalAssert.ASSERT(false);
            return null;
        }
        return irowsetcolumn.getValue();
    }

    /**
     * Recursively checks the current CrystalValue and any nested objects to see if it would need to be
     * substituted by substituteValuesForFields()
     * 
     * @param value
     *            The value to check
     * @return TRUE if the value contains one or more fields that need to be substituted for values.
     */
    static boolean DoesValueContainFieldObject(CrystalValue value)
    {
        // Recurses into range ends and array elements; any other value type counts as holding no
        // fields.
        if (value == null)
        {
            return false;
        }

        if (value instanceof FieldValue)
        {
            return true;
        }

        if (value instanceof RangeValue)
        {
            RangeValue range = (RangeValue) value;
            CrystalValue startValue = range.getStartValue();
            CrystalValue endValue = range.getEndValue();

            if (DoesValueContainFieldObject(startValue) || DoesValueContainFieldObject(endValue))
            {
                return true;
            }
        }

        if (value instanceof ArrayValue)
        {
            ArrayValue arrayValue = (ArrayValue) value;
            if (ArrayContainsFieldObjects(arrayValue))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks an ArrayValue to see if any of its contents are, or contain fields
     */
    static boolean ArrayContainsFieldObjects(ArrayValue arrayValue)
    {
        if (arrayValue == null)
        {
            return false;
        }

        // Stops at the first element that is a field or holds one.
        for (int index = 0; index < arrayValue.getLength(); ++index)
        {
            if (DoesValueContainFieldObject(arrayValue.get(index)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Substitutes field objects in a value for their actual values, making a copy of the object only as
     * necessary.
     * 
     * @param value
     *            The value to search
     * @return The substituted CrystalValue
     * @throws QueryEngineException
     */
    CrystalValue substituteValuesForFields(CrystalValue value) throws QueryEngineException
    {
        if (value == null)
        {
            return null;
        }

        // An array is copied only when some element holds a field; otherwise the same instance is
        // returned.
        if (value instanceof ArrayValue)
        {
            ArrayValue arrayValue = (ArrayValue) value;

            // If the array doesn't contain any fields then simply return
            // the same one given
            if (!ArrayContainsFieldObjects(arrayValue))
            {
                return arrayValue;
            }

            // Build up the substituted array
            FormulaValue[] newValues = new FormulaValue[arrayValue.getLength()];
            for (int index = 0; index < newValues.length; ++index)
            {
                // Each element is substituted recursively and cast to FormulaValue so that
                // ArrayValue.fromArray can build the new array.
                newValues[index] = (FormulaValue) substituteValuesForFields(arrayValue.get(index));
            }

            return ArrayValue.fromArray(newValues);
        }

        if (DoesValueContainFieldObject(value))
        {
            if (value instanceof RangeValue)
            {
                RangeValue range = (RangeValue) value;
                // Both range ends are substituted, and the new range keeps the original
                // include-start and include-end flags.
                CrystalValue startValue = substituteValuesForFields(range.getStartValue());
                CrystalValue endValue = substituteValuesForFields(range.getEndValue());

                return RangeValue.fromStartAndEndValues((FormulaValue) startValue,
                        (FormulaValue) endValue, range.getIncludeStart(),
                        range.getIncludeEnd());
            } else if (value instanceof IField)
                return getCurrentValueForField((IField) value);
        }

        // In all other cases return the original.
        return value;
    }

    /**
     * Mutable holder used as an out parameter by getValueForParentRowsetColumn to report whether
     * an ancestor column was found.
     */
    class BooleanFlag
    {
        boolean flag;
    }

    public IRow getRow()
    {
        return new Row(this);
    }

    public boolean onFirstRow()
    {
        // Same test as isFirst but without synchronization; onLastRow likewise matches isLast.
        return position == ROW_POS_FIRST;
    }

    public boolean onLastRow()
    {
        return position == ROW_POS_LAST;
    }
}
