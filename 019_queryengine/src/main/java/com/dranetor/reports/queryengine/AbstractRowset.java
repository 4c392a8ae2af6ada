/*
 * Provides the shared cursor logic for a rowset that can have linked child rowsets. Subclasses do
 * the fetching through loadRows, fetchInDirection, closeRows and seekEnd, while the move methods
 * here track a position code and report the boundaries. fetchRow, moveBeforeFirst, moveAfterLast
 * and moveNext reset every child rowset before changing row, so each child reads again against its
 * parent's current row. A child's link criteria, a QueryElement tree, is compiled lazily in
 * fetchRow into a CriteriaNode tree, with fields found in ancestor rowsets turned into values.
 * Fetched rows are skipped until evaluateRange accepts them. A reading mode, entered through
 * resetToStart, steps through positions without calling fetchInDirection.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.IFormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.queryengine.metadata.NamedObjectList;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** @exclude */
abstract public class AbstractRowset extends QueryBase
    implements IRowset, IChildRowset
{
    /**
     * POS_PAST_START and POS_ON_ROW are adjacent on purpose: fetchRow moves off the start with
     * position++, so 0 becomes 1.
     */
    protected static final int POS_PAST_START = 0;
    protected static final int POS_ON_ROW = 1;

    /**
     * These boundary codes sit just below Integer.MAX_VALUE, far from the small codes that
     * fetchRow increments.
     */
    protected static final int POS_BEFORE_FIRST = Integer.MAX_VALUE - 10;
    protected static final int POS_PAST_END = Integer.MAX_VALUE - 9;

    /**
     * The state after construction or reset; moveNextRow and movePrevious refuse to move from it
     * until moveBeforeFirst, moveAfterLast or resetToStart sets a real position.
     */
    protected static final int POS_INVALID = Integer.MAX_VALUE;

    protected IRowset parent;
    protected NamedObjectList children;
    /**
     * Maps field name to ColumnEntry; findField builds it on first use, and nothing in this class
     * clears it afterward.
     */
    protected Map fieldIndex;
    protected LockMode lockMode;
    protected boolean cacheable;
    /**
     * criteria is the link tree as given, and currentCriteria is its compiled form;
     * currentCriteria is null until fetchRow builds it, and setCriteria and reset clear it so it
     * is rebuilt.
     */
    protected QueryElement criteria;
    protected CriteriaNode currentCriteria;
    /**
     * Holds one of the POS_ constants; isOnRow, isPastStart, isPastEnd and isBeforeFirst compare
     * against it directly.
     */
    protected int position;
    /**
     * Set when a forward fetch from the start finds nothing or when criteria cannot be built; it
     * makes isPastStart and isPastEnd both true until reset clears it.
     */
    protected boolean exhausted;
    protected boolean reading;
    /**
     * Passed to QueryValues.matchesRange when a range node is evaluated; it starts false, and this
     * class never changes it.
     */
    protected boolean caseSensitive;

    /**
     * Class constructor.
     * @param session The query session to which this object belongs.
     */
    public AbstractRowset(
        QuerySession session)
    {
        super(session);
        this.parent = null;
        this.children = new NamedObjectList();
        this.fieldIndex = null;
        this.lockMode = LockMode.DEFAULT;
        this.cacheable = true;
        this.criteria = null;
        this.currentCriteria = null;
        // A new rowset has no valid position until it is opened and moved.
        this.position = POS_INVALID;
        this.exhausted = false;
        this.reading = false;
        this.caseSensitive = false;
    }

    protected abstract void loadRows()
        throws QueryEngineException;

    abstract boolean supportsMovePrev();

    abstract boolean isScrollable();

    abstract boolean fetchInDirection(boolean forward)
        throws QueryEngineException;

    abstract void closeRows()
        throws QueryEngineException;

    abstract void seekEnd()
        throws QueryEngineException;

    abstract IFormulaValue getFormulaValue(
        Formula formula)
                throws QueryEngineException;

    public synchronized void open()
        throws QueryEngineException
    {
        // A CLOSED connection makes open return quietly, without loading rows or opening children.
        if (isDisposed())
        {
            return;
        }

        // open rowset
        loadRows();

        // open children
        for (Iterator iter = this.children.iterator(); iter.hasNext();)
        {
            IRowset child = (IRowset)iter.next();
            // Children open after this rowset's rows are loaded, in the order they were added.
            child.open();
        }
    }

    /**
     * Resets the child rowsets, has the subclass close its reader, and marks the position as
     * before the first row; if it is already there, nothing is reset or closed.
     */
    public synchronized void moveBeforeFirst()
        throws QueryEngineException
    {
        // do we really need to move?
        if (this.position == POS_PAST_START)
        {
            return;
        }

        // reset the current row
        resetRowState();

        // reposition the datareader
        closeRows();

        // move to BOF
        this.position = POS_PAST_START;
    }

    /**
     * The mirror of moveBeforeFirst: it resets the children, asks the subclass to seek to the end
     * and marks the position past the last row.
     */
    public synchronized void moveAfterLast()
        throws QueryEngineException
    {
        // do we really need to move?
        if (this.position == POS_PAST_END)
        {
            return;
        }

        // reset the current row
        resetRowState();

        // reposition the datareader
        seekEnd();

        // move to EOF
        this.position = POS_PAST_END;
    }

    /**
     * Returns true at once when already on a row, without advancing. In reading mode it resets the
     * children and just marks the row current. Otherwise it rewinds and fetches the first row, so
     * repeated calls do not walk the rowset; moveNextRow does that.
     */
    public synchronized boolean moveNext()
        throws QueryEngineException
    {
        // do we really need to move?
        if (this.position == POS_ON_ROW)
        {
            return true;
        }

        // move to the first or next row?
        if (this.reading)
        {
            // reset the current row
            resetRowState();

            // move to the next row
            this.position = POS_ON_ROW;
            return true;
        }

        // move to the first row
        moveBeforeFirst();
        return moveNextRow();
    }

    public synchronized boolean moveNextRow()
        throws QueryEngineException
    {
        // are we already at EOF?
        if (this.position == POS_PAST_END)
        {
            // Moving forward from the end position is an error rather than a false return; the
            // false return happens only on the fetch that crosses the end.
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "PastEndOfRowset");
        }

        // are we sitting on an invalid row
        if (this.position == POS_INVALID)
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "CurrentPositionNotValid");
        }

        // move using the DataReader
        if (this.reading)
        {
            // In reading mode, the one row is reached from the start; any other position goes to
            // the end without fetching.
            if (this.position == POS_PAST_START)
            {
                this.position = POS_ON_ROW;
                return true;
            }

            this.position = POS_PAST_END;
            return false;
        }

        // do the actual move
        return fetchRow(true);
    }

    /**
     * Backward moves need subclass support, which is checked before the position, so an
     * unsupported rowset throws even at a valid position.
     */
    public synchronized boolean movePrevious()
        throws QueryEngineException
    {
        // does the datareader supports backward scrolling?
        if (!supportsMovePrev())
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "MovePrevLastNotSupported");
        }

        // are we already at BOF?
        if (this.position == POS_PAST_START)
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "PastEndOfRowset");
        }

        // are we sitting on an invalid row
        if (this.position == POS_INVALID)
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "CurrentPositionNotValid");
        }

        // move using the DataReader
        if (this.reading)
        {
            // Mirrors the reading branch of moveNextRow: from the end it lands on the row, and
            // from anywhere else it falls to the start.
            if (this.position == POS_PAST_END)
            {
                this.position = POS_ON_ROW;
                return true;
            }

            this.position = POS_PAST_START;
            return false;
        }

        // do the actual move
        return fetchRow(false);
    }

    /**
     * When previous rows can be fetched, this seeks to the end and steps back once through
     * fetchRow(false). In reading mode it defers to moveNext. A POS_BEFORE_FIRST position returns
     * true without moving.
     */
    public synchronized boolean moveLast()
        throws QueryEngineException
    {
        // do we really need to move?
        if (this.position == POS_BEFORE_FIRST)
        {
            return true;
        }

        // can we move to the last row?
        if (!supportsMovePrev())
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "MovePrevLastNotSupported");
        }

        // move to the last row
        if (this.reading)
        {
            return moveNext();
        }

        moveAfterLast();
        return movePrevious();
    }

    public synchronized Object getBookmark()
        throws QueryEngineException
    {
        return null;
    }

    public synchronized void setBookmark(Object bookmark)
        throws QueryEngineException
    {
    }

    public synchronized boolean isPastStart()
        throws QueryEngineException
    {
        // Also true whenever the connection is not OPEN. For example, a rowset whose first forward
        // fetch found nothing has exhausted set, so it reports both past start and past end.
        return (this.exhausted ||
            this.position == POS_PAST_START ||
            !isOpen());
    }

    public synchronized boolean isPastEnd()
        throws QueryEngineException
    {
        return (this.exhausted ||
            this.position == POS_PAST_END ||
            !isOpen());
    }

    public synchronized boolean isOnRow()
        throws QueryEngineException
    {
        return this.position == POS_ON_ROW;
    }

    public synchronized boolean isBeforeFirst()
        throws QueryEngineException
    {
        return this.position == POS_BEFORE_FIRST;
    }

    // implementation of IRowset interface

    public ICollectionBase getRowsetCursor()
        throws QueryEngineException
    {
        return null;
    }

    public IRowset getParent()
        throws QueryEngineException
    {
        return this.parent;
    }

    public void setParent(IRowset parent)
        throws QueryEngineException
    {
        this.parent = parent;
    }
    
    
    public void setParentLink(IRowset parent) throws QueryEngineException
    {
        this.parent = parent;
    }
    

    public ICollectionBase getChildRowsets()
        throws QueryEngineException
    {
        return this.children;
    }

    public int getRowCount()
        throws QueryEngineException
    {
        return 0;
    }

    public String getCellText(
        int row,
        int column)
        throws QueryEngineException
    {
        return null;
    }

    public void exportRows(
        OutputStream outputStream,
        int type,
        int width)
        throws QueryEngineException
    {
    }

    public Object exportData(
        OutputStream outputStream,
        int resultType,
        int width,
        int cacheThreshold)
        throws QueryEngineException
    {
        return null;
    }

    public QueryElement getCriteria()
        throws QueryEngineException
    {
        return this.criteria;
    }

    /**
     * Clearing currentCriteria makes the next fetchRow compile the new criteria; addChildRowset
     * uses this to install a child's link.
     */
    public synchronized void setCriteria(QueryElement criteria)
        throws QueryEngineException
    {
        this.criteria = criteria;
        this.currentCriteria = null;
    }

    /**
     * Puts the rowset back in the unpositioned state and resets each child recursively. It also
     * drops the compiled criteria, so the next fetch rebuilds it and looks up ancestor field
     * values again.
     */
    public synchronized void reset()
        throws QueryEngineException
    {
        // change synchronization state
        this.reading = false;

        // reset flags
        this.exhausted = false;
        this.position = POS_INVALID;

        // reset each child rowset
        resetChildRows();

        // blow away any filtering criteria
        this.currentCriteria = null;
    }

    public synchronized void resetToStart()
        throws QueryEngineException
    {
        // move to BOF
        reset();

        // initialize rows at BOF
        this.reading = true;
        // reset leaves POS_INVALID; resetToStart then enters reading mode already on the row, and
        // each child must be an IChildRowset so the same start state can be pushed down the tree.
        this.position = POS_ON_ROW;

        for (Iterator iter = this.children.iterator(); iter.hasNext();)
        {
            IRowset child = (IRowset)iter.next();
            Assert.assertTrue(child instanceof IChildRowset);
            ((IChildRowset)child).resetToStart();
        }
    }

    boolean isStarted()
    {
        return this.reading;
    }

    /**
     * Links a child rowset under this one. A null child is an IllegalArgumentException, and a
     * child that is not an IChildRowset throws a RowsetException. A child added twice is stored
     * once, but each call still sets its parent and replaces its link criteria.
     */
    public synchronized void addChildRowset(
        IRowset child,
        QueryElement link)
        throws QueryEngineException
    {
        if (child == null)
        {
            throw new IllegalArgumentException();
        }

        if (!(child instanceof IChildRowset))
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "ChildRowsetsNotSupported");
        }

        IChildRowset grandChild = (IChildRowset)child;

        // add child to collection of children
        if (!this.children.contains(child))
        {
            this.children.append(child);
        }

        // setup parent and criteria
        grandChild.setParent(this);
        grandChild.setCriteria(link);
    }

    public LockMode getLockMode()
        throws QueryEngineException
    {
        return this.lockMode;
    }

    public void setLockMode(LockMode lockMode)
        throws QueryEngineException
    {
        this.lockMode = lockMode;
    }

    public boolean isCacheable()
    {
        return this.cacheable;
    }

    public void setCacheable(boolean cacheable)
        throws QueryEngineException
    {
        this.cacheable = cacheable;
    }

    protected boolean isOpen()
        throws QueryEngineException
    {
        // Open means the connection state inherited from QueryBase is exactly OPEN; isDisposed
        // tests for CLOSED, so other states count as neither.
        return (this.getConnectionState() == ConnectionState.OPEN);
    }

    protected boolean isDisposed()
        throws QueryEngineException
    {
        return (this.getConnectionState() == ConnectionState.CLOSED);
    }

    /**
     * Fetches rows in the given direction until one satisfies the compiled criteria or a boundary
     * is crossed. It throws unless the connection is OPEN. Returns true on a matching row. On a
     * boundary it sets the matching end position and returns false.
     */
    protected boolean fetchRow(
        boolean forward)
        throws QueryEngineException
    {
        // are we really open?
        if (!isOpen())
        {
            throw new RowsetException(
                QueryEngineResources.getFactory(),
                "ConnectionNotOpen");
        }

        // rebuild the criteria tree?
        if ((this.criteria == null) != (this.currentCriteria == null))
        {
            // rebuild the criteria tree
            try
            {
                buildCriteriaTree();
            }
            catch (RefreshException e)
            {
                // force the recordset to be empty to prevent drill down
                this.exhausted = true;

                // move to the end of the recordset
                this.position = POS_PAST_END;
                return false;
            }
        }

        // remember where this fetch started
        int startPosition = this.position;

        // loop until a row is found or an end of rowset condition is hit.
        do
        {
            // move from POS_PAST_START to POS_ON_ROW
            this.position++;

            // reset the current row
            resetRowState();

            // attempt to advance...
            if (!fetchInDirection(forward))
            {
                // crossed EOF boundary?
                if (forward)
                {
                    // when collection is empty in forward direction, set to exhausted
                    if (startPosition == POS_PAST_START)
                    {
                        // Only a forward fetch that began before the first row and found nothing
                        // marks the rowset as exhausted; running off the end after some rows does
                        // not.
                        this.exhausted = true;
                    }

                    this.position = POS_PAST_END;
                }
                // cross BOF boundary
                else
                {
                    // when collection is empty in backward direction, set to exhausted
                    if (this.position == POS_PAST_END)
                    {
                        this.exhausted = true;
                    }

                    this.position = POS_PAST_START;
                }

                return false;
            }

            // no criteria?
            if (this.currentCriteria == null)
            {
                // Without compiled criteria, every fetched row is accepted.
                return true;
            }

            // evaluate the current record
            if (evaluateRange(this.currentCriteria))
            {
                return true;
            }
            // skip the ones that dont match
        }
        while (true);
    }

    protected void resetRowState()
        throws QueryEngineException
    {
        // reset the child rows
        resetChildRows();
    }

    protected void resetChildRows()
        throws QueryEngineException
    {
        // reset each child rowset
        for (Iterator iter = this.children.iterator(); iter.hasNext();)
        {
            IRowset child = (IRowset)iter.next();
            Assert.assertTrue(child instanceof IChildRowset);
            ((IChildRowset)child).reset();
        }
    }

    /**
     * Clears the old tree first, so a throw from buildCriteria leaves currentCriteria null and the
     * next fetchRow tries the build again.
     */
    protected void buildCriteriaTree()
        throws QueryEngineException
    {
        // clear any outstanding criteria
        this.currentCriteria = null;

        // build cached criteria tree (private method recurses)
        this.currentCriteria = buildCriteria(this.criteria);
    }

    /**
     * Recursively turns a QueryElement tree into CriteriaNodes. A null element gives null. For
     * flag values 1 and 2, both operand kinds must be ELEMENT, the two operands are built and the
     * right node is joined into the left node, which is returned. Flag values 4 through 128 become
     * a single range node. Any other value, or an inconsistent element, throws
     * UnableToLinkChildToParentRowset.
     */
    protected CriteriaNode buildCriteria(
        QueryElement elem)
        throws QueryEngineException
    {
        if (elem == null)
        {
            return null;
        }

        // get the binding flags
        BindFlags br = elem.getSource();

        switch (br.getValue())
        {
            case 1:
            case 2:
            {
                // AND/OR
                if ((elem.getCriteria() != ValueSourceKind.ELEMENT) ||
                    (elem.getFilter() != ValueSourceKind.ELEMENT))
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                // get the children
                QueryElement leftElem = elem.getLeftOperand();
                QueryElement rightElem = elem.getRightOperand();
                if ((leftElem == null) || (rightElem == null))
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                // recurse to build each child
                CriteriaNode leftNode = buildCriteria(leftElem);
                CriteriaNode rightNode = buildCriteria(rightElem);

                // link the children
                if (br == BindFlags.FLAG_OBJ_1)
                {
                    leftNode.combineWith(rightNode);
                }
                else
                {
                    leftNode.attach(rightNode);
                }

                return leftNode;
            }

            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            {
                // get the source kinds
                ValueSourceKind filter = elem.getFilter();
                ValueSourceKind criteria = elem.getCriteria();
                // A leaf compares plain operands, so neither side may be a nested element.
                if (filter == ValueSourceKind.ELEMENT || criteria == ValueSourceKind.ELEMENT)
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                // establish range information
                ColumnExpression orderKey = null;
                ColumnExpression groupKey = null;
                IFormulaValue startValue = null;
                IFormulaValue endValue = null;

                // add the first range clause
                if (filter == ValueSourceKind.COLUMN)
                {
                    orderKey = elem.getSortKey();
                    if (orderKey == null)
                    {
                        Assert.assertTrue(false);
                        throw new RowsetException(
                            QueryEngineResources.getFactory(),
                            "UnableToLinkChildToParentRowset");
                    }

                    // is the order key a field of an ancestor rowset?
                    LookupResult result = new LookupResult();
                    // If an ancestor has a field with this name, its value becomes the start value
                    // and orderKey is dropped, because that side refers to the parent rather than
                    // to this rowset's own column.
                    startValue = findFieldValue(orderKey, result);
                    if (result.found)
                    {
                        orderKey = null;
                    }
                }
                else if (filter == ValueSourceKind.VALUE)
                {
                    // get the start value
                    startValue = elem.getStartValue();
                }
                else
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                // add the second range clause
                if (criteria == ValueSourceKind.COLUMN)
                {
                    groupKey = elem.getGroupKey();
                    if (groupKey == null)
                    {
                        Assert.assertTrue(false);
                        throw new RowsetException(
                            QueryEngineResources.getFactory(),
                            "UnableToLinkChildToParentRowset");
                    }

                    // is the group key a field of an ancestor rowset?
                    LookupResult result = new LookupResult();
                    endValue = findFieldValue(groupKey, result);
                    if (result.found)
                    {
                        groupKey = null;
                    }
                }
                else if (criteria == ValueSourceKind.VALUE)
                {
                    // get the end value
                    endValue = elem.getEndValue();
                }
                else
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                // we need either a parent or a child constraint
                if (orderKey == null && groupKey == null)
                {
                    Assert.assertTrue(false);
                    throw new RowsetException(
                        QueryEngineResources.getFactory(),
                        "UnableToLinkChildToParentRowset");
                }

                RangeOperator rangeOption = RangeOperator.EQUAL;

                // establish the parent and child field information
                boolean flipped = false;
                ColumnExpression fieldDef = null;
                IFormulaValue fieldValue = null;
                // The remaining local column becomes the field to compare. If both sides are local
                // columns, the other side becomes a FieldParameterValue, resolved per row. If only
                // groupKey remains, the operands swap sides and flipped is set.
                if (orderKey != null)
                {
                    fieldDef = orderKey;
                    if (groupKey != null)
                    {
                        fieldValue = FieldParameterValue.forField(groupKey);
                    }
                    else
                    {
                        fieldValue = endValue;
                    }
                }
                else
                {
                    fieldDef = groupKey;
                    fieldValue = startValue;
                    flipped = true;
                }

                // Reached when an ancestor field or a literal gave no value. fetchRow catches the
                // RefreshException and treats the rowset as empty.
                if (fieldValue == null)
                {
                    throw new RefreshException();
                }

                switch (br.getValue())
                {
                    case 4:
                    {
                        rangeOption = RangeOperator.EQUAL;
                        break;
                    }

                    case 8:
                    {
                        rangeOption = RangeOperator.NOT_EQUAL;
                        break;
                    }

                    case 16:
                    {
                        // Swapping sides reverses the inequality. With flag 16 and the column on
                        // the left, the test is column < value. If only groupKey remains, value <
                        // column is written as column > value, so GREATER_THAN is used.
                        rangeOption = flipped ? RangeOperator.GREATER_THAN : RangeOperator.LESS_THAN;
                        break;
                    }

                    case 32:
                    {
                        rangeOption = flipped ? RangeOperator.GREATER_OR_EQUAL : RangeOperator.LESS_OR_EQUAL;
                        break;
                    }

                    case 64:
                    {
                        rangeOption = flipped ? RangeOperator.LESS_THAN : RangeOperator.GREATER_THAN;
                        break;
                    }

                    case 128:
                    {
                        rangeOption = flipped ? RangeOperator.LESS_OR_EQUAL : RangeOperator.GREATER_OR_EQUAL;
                        break;
                    }
                }

                // create a new criteria node
                AndCriteria child = new AndCriteria(session);
                child.setOperator(CriteriaOperator.RANGE);
                child.setField(fieldDef);
                child.setRangeOption(rangeOption);
                child.setValue(fieldValue);

                return child;
            }
        }

        throw new RowsetException(
            QueryEngineResources.getFactory(),
            "UnableToLinkChildToParentRowset");
    }

    /**
     * Walks from the parent upward and returns the value of the first field whose name matches,
     * ignoring case, with the nearest ancestor winning. result.found tells callers a name was
     * matched even when its value is null. With no parent or no match, found stays false and null
     * is returned.
     */
    IFormulaValue findFieldValue(
        ColumnDefinition field,
        LookupResult result)
        throws QueryEngineException
    {
        result.found = false;

        IRowset parent = getParent();
        if (parent == null)
        {
            return null;
        }

        // loop through the ancestor layers until the field value is found
        for (IRowset ancestor = parent; ancestor != null; ancestor = ancestor.getParent())
        {
            // loop through the entries of each ancestor
            for (Iterator iter = ancestor.getFieldDefinitions().iterator(); iter.hasNext();)
            {
                // retrieve the next entry
                ColumnEntry entry = (ColumnEntry)iter.next();

                // check if field matches
                if (entry.getSource().getName().compareToIgnoreCase(field.getName()) == 0)
                {
                    result.found = true;
                    return entry.getValue();
                }
            }

        }
        return null;
    }

    /**
     * Evaluates a compiled node against the current row; a null node counts as a match.
     */
    boolean evaluateRange(
        CriteriaNode node)
        throws QueryEngineException
    {
        if (node == null)
        {
            return true;
        }

        // get the operand type
        CriteriaOperator type = node.getOperator();

        switch (type.getCode())
        {
            // process AND/OR node
            case 1:
            // AND returns false on the first failing child, and OR returns true on the first
            // passing child. With no children, AND gives true and OR gives false.
            case 2:
            {
                // loop through each child
                for (Iterator iter = node.getChildren().iterator(); iter.hasNext();)
                {
                    // get the child node
                    CriteriaNode child = (CriteriaNode)iter.next();
                    Assert.assertTrue(child != null);

                    // does the range match?
                    boolean success = evaluateRange(child);

                    // process operators
                    if (type == CriteriaOperator.AND)
                    {
                        // bail on failure
                        if (!success)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // bail on success
                        if (success)
                        {
                            return true;
                        }
                    }
                }

                // AND is true when 'failed' was never hit; OR is false when it wasn't successful
                return (type == CriteriaOperator.AND);
            }

            // process range node
            case 4:
            {
                // get the field definition to evaluate
                ColumnDefinition fieldDef = node.getField();

                // get the constraint value
                IFormulaValue rangeInfo = node.getValue();

                // get the field value
                IFormulaValue fieldVal = getFieldValue(fieldDef);

                // evaluate the range
                return QueryValues.matchesRange(
                    fieldVal,
                    resolveValue(rangeInfo),
                    node.getRangeOption(),
                    this.caseSensitive);
            }

            // Operator codes other than 1, 2 and 4 cannot be evaluated and throw.
            default:
            {
                Assert.assertTrue(false);
                throw new RowsetException(
                    QueryEngineResources.getFactory(),
                    "UnableToEvaluateRangeInfoCriteria");
            }
        }
    }

    /**
     * Looks up a field by exact name, case-sensitive, unlike the ancestor search in
     * findFieldValue. On first use the index is built from getFieldDefinitions, and two
     * definitions with the same name trip the assertion. Unknown names give null.
     */
    synchronized ColumnEntry findField(
        ColumnDefinition field)
        throws QueryEngineException
    {
        // populate the field index if necessary
        if (this.fieldIndex == null)
        {
            this.fieldIndex = new HashMap();

            // load all entries into the index
            for (Iterator iter = getFieldDefinitions().iterator(); iter.hasNext();)
            {
                // get the next entry
                ColumnEntry entry = (ColumnEntry)iter.next();

                // validate entry
                Assert.assertTrue(entry != null);

                // validate field
                ColumnDefinition fieldDef = entry.getSource();
                Assert.assertTrue(fieldDef != null);
                Assert.assertTrue(!this.fieldIndex.containsKey(fieldDef.getName()));

                // add to index
                this.fieldIndex.put(fieldDef.getName(), entry);
            }
        }

        // attempt to find the field
        return (ColumnEntry)this.fieldIndex.get(field.getName());
    }

    IFormulaValue getFieldValue(
        ColumnDefinition field)
        throws QueryEngineException
    {
        // A null field and an unknown field both give null, and the unknown field also fails the
        // assertion, so a range node on an unknown column compares against null.
        if (field == null)
        {
            return null;
        }

        // look up the field entry
        ColumnEntry entry = findField(field);
        if (entry == null)
        {
            Assert.assertTrue(false);
            return null;
        }

        // return the value of the field
        return entry.getValue();
    }

    /**
     * A value is dynamic if it is a FieldParameterValue, or a range or array containing one at any
     * depth.
     */
    static boolean hasDynamicValue(IFormulaValue value)
    {
        if (value == null)
        {
            return false;
        }

        if (value instanceof FieldParameterValue)
        {
            return true;
        }

        if (value instanceof RangeValue)
        {
            RangeValue rangeValue = (RangeValue)value;

            // Ranges are checked at both ends; for example, a range whose end is a
            // FieldParameterValue counts as dynamic even if its start is a constant.
            if (hasDynamicValue(rangeValue.getStartValue()) ||
                hasDynamicValue(rangeValue.getEndValue()))
            {
                return true;
            }
        }

        if (value instanceof ArrayValue)
        {
            ArrayValue arrayValue = (ArrayValue)value;

            if (hasDynamicElement(arrayValue))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any element is dynamic, checking nested arrays and ranges through
     * hasDynamicValue; a null or empty array is static.
     */
    static boolean hasDynamicElement(ArrayValue array)
    {
        if (array == null)
        {
            return false;
        }

        for (int index = 0; index < array.getLength(); index++)
        {
            IFormulaValue elementValue = array.get(index);

            if (hasDynamicValue(elementValue))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the dynamic parts of a constraint with this rowset's current values and returns
     * static values unchanged. An array with no dynamic element is returned as is; otherwise a new
     * array is built from each resolved element. A dynamic range is rebuilt from its resolved
     * ends, keeping its include flags. A dynamic value that is a ColumnDefinition becomes this
     * rowset's current value for that field.
     */
    IFormulaValue resolveValue(IFormulaValue value)
            throws QueryEngineException
    {
        if (value == null)
        {
            return null;
        }

        if (value instanceof ArrayValue)
        {
            ArrayValue array = (ArrayValue)value;

            if (!hasDynamicElement(array))
            {
                return array;
            }
            else
            {
                FormulaValue[] members = new FormulaValue[array.getLength()];

                for (int index = 0; index < members.length; index++)
                {
                    // Each resolved element is cast to FormulaValue to build the new array, so a
                    // resolved element must be a FormulaValue or null.
                    members[index] = (FormulaValue)resolveValue(array.get(index));
                }

                return ArrayValue.fromArray(members);
            }
        }

        if (hasDynamicValue(value))
        {
            if (value instanceof RangeValue)
            {
                RangeValue range = (RangeValue)value;

                return RangeValue.fromStartAndEndValues(
                        (FormulaValue)resolveValue(range.getStartValue()),
                        (FormulaValue)resolveValue(range.getEndValue()),
                    range.getIncludeStart(),
                    range.getIncludeEnd());
            }

            if (value instanceof ColumnDefinition)
            {
                return getFieldValue((ColumnDefinition)value);
            }
        }

        // Dynamic values matched by neither branch above, and all static values, come back as
        // given.
        return value;
    }

// internal classes

    class LookupResult
    {
        /**
         * Used as an out-parameter by findFieldValue, so a matched ancestor field whose value is
         * null can be told apart from no match.
         */
        boolean found;
    }
}
