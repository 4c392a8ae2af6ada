/*
 * Supplies the cursor and parent–child linking logic that rowsets share, while subclasses do the
 * actual opening, fetching, closing and column reads. The class tracks a numeric position, steps
 * through rows with fetchRow, and skips rows that fail criteria built from a link to a parent
 * rowset. A child is attached with link, which records the parent and a link node. On the child's
 * next fetch, buildRangeInfo turns that node into a tree of range criteria, putting the parent's
 * current column values in place of parent-side field operands. Every move first resets all
 * children, so their positions become invalid and their criteria are rebuilt for the parent's new
 * row. In reverse mode, set by closeChildren, moves only change the position and never fetch.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.Rowsets;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class RowsetBase extends QEBase implements IRowset, IRowsetHierarchy
{
    /**
     * Position markers: 0 means before the first row, counting rows from 1 upward means on a row,
     * and the large values mark after-last, past-end and invalid; fetchRow increments position
     * once per fetched row.
     */
    protected static final int POS_BEFORE_FIRST = 0;
    protected static final int POS_ON_ROW = 1;
    protected static final int POS_AFTER_LAST = 2147483637;
    protected static final int POS_PAST_END = 2147483638;
    protected static final int POS_INVALID = Integer.MAX_VALUE;
    /**
     * Parent set by link; findColumnValue walks this chain upward to resolve link operands.
     */
    protected IRowset parentRowset = null;
    /**
     * Children added by link; every move on this rowset resets each of them through resetChildren.
     */
    protected Rowsets childRowsets = new Rowsets();
    /**
     * Built lazily on the first call to getColumnByField, keyed by exact field name; nothing shown
     * rebuilds it.
     */
    protected Map columnsByField = null;
    protected ChildLookupOrder childLookupOrder = ChildLookupOrder.DEFAULT;
    /**
     * Read and written only through isLinked and setLinked.
     */
    protected boolean cacheEnabled = true;
    /**
     * Link condition to the parent; setting it clears rangeInfoNode so the criteria are rebuilt on
     * the next fetch.
     */
    protected ILinkNode linkNode = null;
    /**
     * Criteria tree derived from linkNode; null means every row matches.
     */
    protected IRangeInfoNode rangeInfoNode = null;
    /**
     * Starts invalid, so the first-row or after-last move must come before stepping with
     * isBeforeStart or isEmpty, which throw on an invalid position.
     */
    protected int position = Integer.MAX_VALUE;
    /**
     * Set when a fetch finds no row after starting from the opposite boundary, or when a link
     * operand resolves to null; it makes isReadOnly and isDeleted report true.
     */
    protected boolean endReached = false;
    /**
     * When true, moves only flip between boundary positions, and RowsetColumn.load skips reading
     * the value.
     */
    protected boolean reverse = false;
    /**
     * Passed to DBUtils.matchesOperator when a leaf criterion is compared.
     */
    protected boolean ignoreCase = false;
    
    public RowsetBase(final Session session) {
        super(session);
    }
    
    protected abstract void doOpen() throws QueryEngineException;
    
    abstract boolean canMovePrevious();
    
    public abstract boolean isScrollable();
    
    /**
     * Called by fetchRow with true when stepping forward (isBeforeStart) and false when stepping
     * backward (isEmpty); returning false means no further row exists in that direction.
     */
    abstract boolean fetchNext(final boolean b) throws QueryEngineException;
    
    abstract void doClose() throws QueryEngineException;
    
    abstract void doMoveAfterLast() throws QueryEngineException;
    
    /**
     * Called by RowsetColumn.load to read one column of the current row; load does not call it in
     * reverse mode.
     */
    abstract CrystalValue getColumnValue(final RowsetColumn rowsetColumn) throws QueryEngineException;
    
    @Override
    public synchronized void moveNext() throws QueryEngineException {
        // A closed rowset ignores the call; otherwise doOpen runs here before the call is passed
        // on to every child.
        if (this.isNotOpened()) {
            return;
        }
        this.doOpen();
        final Iterator<IRowset> iterator = ((Iterable<IRowset>) this.childRowsets).iterator();
        while (iterator.hasNext()) {
            iterator.next().moveNext();
        }
    }
    
    @Override
    public synchronized void close() throws QueryEngineException {
        // Already before the first row, so there is nothing to do; otherwise children are reset
        // before the subclass moves, and the position is set only after doClose succeeds.
        if (this.position == 0) {
            return;
        }
        this.prepareMove();
        this.doClose();
        this.position = 0;
    }
    
    @Override
    public synchronized void refresh() throws QueryEngineException {
        // Same pattern as close but toward the far end: children are reset, the subclass moves
        // after the last row, and the position becomes past end.
        if (this.position == 2147483638) {
            return;
        }
        this.prepareMove();
        this.doMoveAfterLast();
        this.position = 2147483638;
    }
    
    @Override
    public synchronized boolean isAtEnd() throws QueryEngineException {
        // A position of 1 means the rowset is already on its first row, so no move is made and
        // true is returned.
        if (this.position == 1) {
            return true;
        }
        // In reverse mode the first row is simulated by setting the position directly.
        if (this.reverse) {
            this.prepareMove();
            this.position = 1;
            return true;
        }
        // Goes back before the first row, then steps forward once; for example, from position 5
        // close sets 0, and fetchRow raises it to 1 and returns true if a row exists.
        this.close();
        return this.isBeforeStart();
    }
    
    /**
     * Positions the rowset on its first row; isAtEnd is this class's move to the first row.
     */
    @Override
    public synchronized void moveFirst() throws QueryEngineException {
        this.isAtEnd();
    }

    @Override
    public synchronized boolean isBeforeStart() throws QueryEngineException {
        // Stepping forward needs a valid position that is not already past the end.
        if (this.position == 2147483638) {
            throw new RowsetException(QueryEngineResources.getFactory(), "PastEndOfRowset");
        }
        if (this.position == Integer.MAX_VALUE) {
            throw new RowsetException(QueryEngineResources.getFactory(), "CurrentPositionNotValid");
        }
        // In reverse mode there is at most one simulated row: from 0 it moves to 1, and from any
        // other position it goes past the end.
        if (this.reverse) {
            if (this.position == 0) {
                this.position = 1;
                return true;
            }
            this.position = 2147483638;
            return false;
        }
        else {
            return this.fetchRow(true);
        }
    }
    
    @Override
    public synchronized boolean isEmpty() throws QueryEngineException {
        // Stepping backward needs subclass support and a position that is neither before the first
        // row nor invalid.
        if (!this.canMovePrevious()) {
            throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }
        if (this.position == 0) {
            throw new RowsetException(QueryEngineResources.getFactory(), "PastEndOfRowset");
        }
        if (this.position == Integer.MAX_VALUE) {
            throw new RowsetException(QueryEngineResources.getFactory(), "CurrentPositionNotValid");
        }
        // Mirror of the reverse case in isBeforeStart: from past end the position becomes 1, and
        // from anywhere else it becomes 0.
        if (this.reverse) {
            if (this.position == 2147483638) {
                this.position = 1;
                return true;
            }
            this.position = 0;
            return false;
        }
        else {
            return this.fetchRow(false);
        }
    }
    
    @Override
    public synchronized boolean hasChanges() throws QueryEngineException {
        // The check on this position comes before the support check, so true is returned even when
        // the subclass cannot move backward.
        if (this.position == 2147483637) {
            return true;
        }
        if (!this.canMovePrevious()) {
            throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }
        if (this.reverse) {
            return this.isAtEnd();
        }
        // Goes past the end, then steps backward once to land on the last row if there is one.
        this.refresh();
        return this.isEmpty();
    }
    
    @Override
    public synchronized Object getBookmark() throws QueryEngineException {
        return null;
    }
    
    @Override
    public synchronized void setBookmark(final Object o) throws QueryEngineException {
    }
    
    @Override
    public synchronized boolean isReadOnly() throws QueryEngineException {
        // True once endReached is set, while the position is before the first row, or when the
        // connection is not open.
        return this.endReached || this.position == 0 || !this.isConnectionOpen();
    }
    
    @Override
    public synchronized boolean isDeleted() throws QueryEngineException {
        // Same as isReadOnly, but tests the past-end position instead of before-first.
        return this.endReached || this.position == 2147483638 || !this.isConnectionOpen();
    }
    
    @Override
    public synchronized boolean isNull() throws QueryEngineException {
        // Position 1 is the first row, which isAtEnd moves to.
        return this.position == 1;
    }
    
    @Override
    public synchronized boolean isUpdatable() throws QueryEngineException {
        return this.position == 2147483637;
    }
    
    @Override
    public ICollectionBase getKeyFields() throws QueryEngineException {
        return null;
    }
    
    @Override
    public IRowset getParentRowset() throws QueryEngineException {
        return this.parentRowset;
    }
    
    @Override
    public void setParentRowset(final IRowset parentRowset) throws QueryEngineException {
        this.parentRowset = parentRowset;
    }
    
    /**
     * Sets the parent exactly as setParentRowset does.
     */
    public void setParentRowsetRaw(final IRowset parentRowset) throws QueryEngineException {
        this.parentRowset = parentRowset;
    }
    
    @Override
    public ICollectionBase getChildRowsets() throws QueryEngineException {
        return this.childRowsets;
    }
    
    @Override
    public int getRowCount() throws QueryEngineException {
        return 0;
    }
    
    @Override
    public String getCellText(final int n, final int n2) throws QueryEngineException {
        return null;
    }
    
    @Override
    public void exportData(final OutputStream outputStream, final int n, final int n2) throws QueryEngineException {
    }
    
    @Override
    public Object exportDataPage(final OutputStream outputStream, final int n, final int n2, final int n3) throws QueryEngineException {
        return null;
    }
    
    /**
     * A rowset with no query parameters of its own has an empty collection.
     */
    @Override
    public ICollectionBase getParameters() throws QueryEngineException {
        return new ParameterValues();
    }

    @Override
    public ILinkNode getOrClause() throws QueryEngineException {
        // Exposes the link node only when its top operator is OP_OR; otherwise the result is null.
        return (this.linkNode != null && this.linkNode.getOperator() == LinkOperator.OP_OR) ? this.linkNode : null;
    }

    @Override
    public ILinkNode getLinkNode() throws QueryEngineException {
        return this.linkNode;
    }
    
    @Override
    public synchronized void setLinkNode(final ILinkNode linkNode) throws QueryEngineException {
        this.linkNode = linkNode;
        // Cleared so the next fetchRow rebuilds the criteria from the new node.
        this.rangeInfoNode = null;
    }
    
    @Override
    public synchronized void openChildren() throws QueryEngineException {
        // Returns this rowset to its initial state with an invalid position, resets its children
        // the same way, and drops its criteria so they are rebuilt against the parent's current
        // row.
        this.reverse = false;
        this.endReached = false;
        this.position = Integer.MAX_VALUE;
        this.resetChildren();
        this.rangeInfoNode = null;
    }
    
    @Override
    public synchronized void closeChildren() throws QueryEngineException {
        // Resets first, then switches to reverse mode on the first row, and repeats this down the
        // whole child tree.
        this.openChildren();
        this.reverse = true;
        this.position = 1;
        final Iterator<IRowset> iterator = ((Iterable<IRowset>) this.childRowsets).iterator();
        while (iterator.hasNext()) {
            final IRowset rowset = iterator.next();
            CrystalAssert.assertTrue(rowset instanceof IRowsetHierarchy);
            ((IRowsetHierarchy)rowset).closeChildren();
        }
    }
    
    boolean isReverse() {
        return this.reverse;
    }
    
    @Override
    public synchronized void link(final IRowset rowset, final ILinkNode linkNode) throws QueryEngineException {
        // A rowset already in childRowsets is not added twice, but its parent and link node are
        // still set again.
        if (null == rowset) {
            throw new IllegalArgumentException();
        }
        if (!(rowset instanceof IRowsetHierarchy)) {
            throw new RowsetException(QueryEngineResources.getFactory(), "ChildRowsetsNotSupported");
        }
        final IRowsetHierarchy rowsetHierarchy = (IRowsetHierarchy)rowset;
        if (!this.childRowsets.contains(rowset)) {
            this.childRowsets.add(rowset);
        }
        // Setting the link node also clears the child's cached criteria.
        rowsetHierarchy.setParentRowset(this);
        rowsetHierarchy.setLinkNode(linkNode);
    }
    
    @Override
    public ChildLookupOrder getLookupOrder() throws QueryEngineException {
        return this.childLookupOrder;
    }
    
    @Override
    public void setLookupOrder(final ChildLookupOrder childLookupOrder) throws QueryEngineException {
        this.childLookupOrder = childLookupOrder;
    }
    
    @Override
    public boolean isLinked() {
        // Reports cacheEnabled as the linked flag.
        return this.cacheEnabled;
    }
    
    @Override
    public void setLinked(final boolean cacheEnabled) throws QueryEngineException {
        this.cacheEnabled = cacheEnabled;
    }
    
    protected boolean isConnectionOpen() throws QueryEngineException {
        return this.getOpenState() == OpenState.OPEN;
    }
    
    protected boolean isNotOpened() throws QueryEngineException {
        return this.getOpenState() == OpenState.CLOSED;
    }
    
    /**
     * The connection must be open; a mismatch between the link node and its criteria means they
     * must be rebuilt before any row is tested.
     */
    protected boolean fetchRow(final boolean b) throws QueryEngineException {
        if (!this.isConnectionOpen()) {
            throw new RowsetException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        }
        // rebuild the range criteria when the link node and its criteria are out of step
        if ((this.linkNode == null) != (this.rangeInfoNode == null)) {
            try {
                this.evaluateLinkNode();
            }
            catch (NullLookupValueException ex) {
                // A link operand resolved to null, so no row can match; the rowset is put past its
                // end without fetching.
                this.endReached = true;
                this.position = 2147483638;
                return false;
            }
        }
        // Each pass advances the position, resets children and fetches one row in direction b, and
        // repeats until a row satisfies the range criteria.
        final int startPosition = this.position;
        do {
            ++this.position;
            this.prepareMove();
            if (!this.fetchNext(b)) {
                // When no row is left, the position becomes past end (b true) or 0 (b false).
                // endReached is set only if the position held the opposite boundary when this
                // call began.
                if (b) {
                    if (startPosition == 0) {
                        this.endReached = true;
                    }
                    this.position = 2147483638;
                }
                else {
                    if (startPosition == 2147483638) {
                        this.endReached = true;
                    }
                    this.position = 0;
                }
                return false;
            }
        } while (this.rangeInfoNode != null && !this.matchesRangeInfo(this.rangeInfoNode));
        return true;
    }
    
    protected void prepareMove() throws QueryEngineException {
        this.resetChildren();
    }
    
    protected void resetChildren() throws QueryEngineException {
        final Iterator<IRowset> iterator = ((Iterable<IRowset>) this.childRowsets).iterator();
        while (iterator.hasNext()) {
            final IRowset rowset = iterator.next();
            CrystalAssert.assertTrue(rowset instanceof IRowsetHierarchy);
            ((IRowsetHierarchy)rowset).openChildren();
        }
    }
    
    protected void evaluateLinkNode() throws QueryEngineException {
        this.rangeInfoNode = null;
        this.rangeInfoNode = this.buildRangeInfo(this.linkNode);
    }
    
    /**
     * Turns a link node tree into a range-criteria tree; parent-side field operands become the
     * parent's current values, and each leaf keeps the field that belongs to this rowset.
     */
    protected IRangeInfoNode buildRangeInfo(final ILinkNode linkNode) throws QueryEngineException {
        if (linkNode == null) {
            return null;
        }
        final LinkOperator operator = linkNode.getOperator();
        switch (operator.getCode()) {
            // Combining operators: both operands must be child nodes, and each side is built
            // recursively.
            case 1:
            case 2: {
                if (linkNode.getRightOperandType() == LinkOperandType.NODE && linkNode.getLeftOperandType() == LinkOperandType.NODE) {
                    final ILinkNode leftNode = linkNode.getLeftNode();
                    final ILinkNode rightNode = linkNode.getRightNode();
                    if (null != leftNode && null != rightNode) {
                        final IRangeInfoNode left = this.buildRangeInfo(leftNode);
                        final IRangeInfoNode right = this.buildRangeInfo(rightNode);
                        // For OP_AND the right result is joined to the left result by AND, otherwise
                        // by OR. The left result is what gets returned.
                        if (operator == LinkOperator.OP_AND) {
                            left.addAndNode(right);
                        }
                        else {
                            left.addOrNode(right);
                        }
                        return left;
                    }
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
                else {
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
            }
            // Comparison operators: each operand is a field or a literal value, and never a node.
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128: {
                final LinkOperandType leftOperandType = linkNode.getLeftOperandType();
                final LinkOperandType rightOperandType = linkNode.getRightOperandType();
                if (leftOperandType == LinkOperandType.NODE || rightOperandType == LinkOperandType.NODE) {
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
                IDatabaseField leftField = null;
                IDatabaseField rightField = null;
                final Object leftRawValue = null;
                final Object rightRawValue = null;
                CrystalValue leftValue = null;
                CrystalValue rightValue = null;
                if (leftOperandType == LinkOperandType.FIELD) {
                    leftField = linkNode.getLeftField();
                    if (leftField == null) {
                        CrystalAssert.assertTrue(false);
                        throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }
                    // If the field is found in an ancestor rowset, the operand becomes that
                    // ancestor's current value and the field is dropped; otherwise the field stays
                    // as a column of this rowset.
                    final LookupResult leftLookup = new LookupResult();
                    leftValue = this.findColumnValue(leftField, leftLookup);
                    if (leftLookup.found) {
                        leftField = null;
                    }
                }
                else if (leftOperandType == LinkOperandType.VALUE) {
                    leftValue = linkNode.getLeftValue();
                }
                else {
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
                if (rightOperandType == LinkOperandType.FIELD) {
                    rightField = linkNode.getRightField();
                    if (rightField == null) {
                        CrystalAssert.assertTrue(false);
                        throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                    }
                    final LookupResult rightLookup = new LookupResult();
                    rightValue = this.findColumnValue(rightField, rightLookup);
                    if (rightLookup.found) {
                        rightField = null;
                    }
                }
                else if (rightOperandType == LinkOperandType.VALUE) {
                    rightValue = linkNode.getRightValue();
                }
                else {
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
                // At least one side must remain a field of this rowset, or there is nothing to
                // filter on.
                if (leftField == null && rightField == null) {
                    CrystalAssert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
                }
                final Object leftBound = null;
                final Object rightBound = null;
                RangeOperator equal = RangeOperator.EQUAL;
                boolean b = false;
                IDatabaseField targetField;
                CrystalValue crystalValue;
                // When both sides are local fields, the right field is wrapped as a FieldValue,
                // and resolveValue reads it from the current row at match time.
                if (leftField != null) {
                    targetField = leftField;
                    if (null != rightField) {
                        crystalValue = FieldValue.of(rightField);
                    }
                    else {
                        crystalValue = rightValue;
                    }
                }
                else {
                    // the field is on the right side, so ordering operators are mirrored
                    targetField = rightField;
                    crystalValue = leftValue;
                    b = true;
                }
                // A missing comparison value is reported to fetchRow, which then treats the rowset
                // as having no rows.
                if (null == crystalValue) {
                    throw new NullLookupValueException();
                }
                // Codes map to range operators, and ordering codes are swapped when the field was
                // on the right; for example, parent value 5 with code 16 against child field x
                // gives x GREATER 5 instead of LESS.
                switch (operator.getCode()) {
                    case 4: {
                        equal = RangeOperator.EQUAL;
                        break;
                    }
                    case 8: {
                        equal = RangeOperator.NOT_EQUAL;
                        break;
                    }
                    case 16: {
                        equal = (b ? RangeOperator.GREATER : RangeOperator.LESS);
                        break;
                    }
                    case 32: {
                        equal = (b ? RangeOperator.GREATER_EQUAL : RangeOperator.LESS_EQUAL);
                        break;
                    }
                    case 64: {
                        equal = (b ? RangeOperator.LESS : RangeOperator.GREATER);
                        break;
                    }
                    case 128: {
                        equal = (b ? RangeOperator.LESS_EQUAL : RangeOperator.GREATER_EQUAL);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Each comparison produces one leaf node holding the local field, the operator and
                // the comparison value.
                final RangeInfoNode rangeInfoNode = new RangeInfoNode(this.session);
                rangeInfoNode.setNodeType(RangeNodeType.CASE);
                rangeInfoNode.setField(targetField);
                rangeInfoNode.setOperator(equal);
                rangeInfoNode.setValue(crystalValue);
                return rangeInfoNode;
            }
            default: {
                throw new RowsetException(QueryEngineResources.getFactory(), "UnableToLinkChildToParentRowset");
            }
        }
    }
    
    /**
     * Searches ancestors nearest first, matching column names without regard to case, and returns
     * the first match's current value; found stays false when no ancestor has the field.
     */
    CrystalValue findColumnValue(final IField field, final LookupResult lookupResult) throws QueryEngineException {
        lookupResult.found = false;
        for (IRowset iRowset = this.getParentRowset(); iRowset != null; iRowset = iRowset.getParentRowset()) {
            final Iterator<IRowsetColumn> iterator = ((Iterable<IRowsetColumn>) iRowset.getColumns()).iterator();
            while (iterator.hasNext()) {
                final IRowsetColumn rowsetColumn = iterator.next();
                if (rowsetColumn.getField().getName().compareToIgnoreCase(field.getName()) == 0) {
                    lookupResult.found = true;
                    return rowsetColumn.getValue();
                }
            }
        }
        return null;
    }
    
    /**
     * A null tree matches every row; combining nodes test their children in order and stop at the
     * first failure (AND) or the first success (OR).
     */
    boolean matchesRangeInfo(final IRangeInfoNode rangeInfoNode) throws QueryEngineException {
        if (rangeInfoNode == null) {
            return true;
        }
        final RangeNodeType nodeType = rangeInfoNode.getNodeType();
        switch (nodeType.getCode()) {
            case 1:
            case 2: {
                final Iterator<IRangeInfoNode> iterator = ((Iterable<IRangeInfoNode>) rangeInfoNode.getChildren()).iterator();
                while (iterator.hasNext()) {
                    final IRangeInfoNode rangeInfoNode2 = iterator.next();
                    CrystalAssert.assertTrue(rangeInfoNode2 != null);
                    final boolean matchesRangeInfo = this.matchesRangeInfo(rangeInfoNode2);
                    if (nodeType == RangeNodeType.AND) {
                        if (!matchesRangeInfo) {
                            return false;
                        }
                        continue;
                    }
                    else {
                        if (matchesRangeInfo) {
                            return true;
                        }
                        continue;
                    }
                }
                // With no children, or when no child decided the result early, AND gives true and
                // OR gives false.
                return nodeType == RangeNodeType.AND;
            }
            case 4: {
                // Leaf test: the field's value in the current row is compared with the resolved
                // criterion value.
                return DBUtils.matchesOperator(this.getFieldValue(rangeInfoNode.getField()), this.resolveValue(rangeInfoNode.getValue()), rangeInfoNode.getOperator(), this.ignoreCase);
            }
            default: {
                CrystalAssert.assertTrue(false);
                throw new RowsetException(QueryEngineResources.getFactory(), "UnableToEvaluateRangeInfoCriteria");
            }
        }
    }
    
    /**
     * The lookup here uses the exact name, unlike the case-insensitive search in findColumnValue.
     */
    synchronized IRowsetColumn getColumnByField(final IField field) throws QueryEngineException {
        if (this.columnsByField == null) {
            this.columnsByField = new HashMap();
            final Iterator<IRowsetColumn> iterator = ((Iterable<IRowsetColumn>) this.getColumns()).iterator();
            while (iterator.hasNext()) {
                final IRowsetColumn rowsetColumn = iterator.next();
                CrystalAssert.assertTrue(rowsetColumn != null);
                final IField field2 = rowsetColumn.getField();
                CrystalAssert.assertTrue(field2 != null);
                // Duplicate column names trip the assertion, and a later column then replaces the
                // earlier one in the map.
                CrystalAssert.assertTrue(!this.columnsByField.containsKey(field2.getName()));
                this.columnsByField.put(field2.getName(), rowsetColumn);
            }
        }
        return (IRowsetColumn) this.columnsByField.get(field.getName());
    }
    
    CrystalValue getFieldValue(final IField field) throws QueryEngineException {
        if (field == null) {
            return null;
        }
        final IRowsetColumn columnByField = this.getColumnByField(field);
        // A field that is not a column of this rowset trips the assertion and yields null.
        if (null == columnByField) {
            CrystalAssert.assertTrue(false);
            return null;
        }
        return columnByField.getValue();
    }
    
    /**
     * Recursive test for a field reference anywhere in a value, including inside range endpoints
     * and array elements.
     */
    static boolean hasFieldReference(final CrystalValue crystalValue) {
        if (crystalValue == null) {
            return false;
        }
        if (crystalValue instanceof FieldValue) {
            return true;
        }
        if (crystalValue instanceof RangeValue) {
            final RangeValue rangeValue = (RangeValue)crystalValue;
            if (hasFieldReference(rangeValue.getStartValue()) || hasFieldReference(rangeValue.getEndValue())) {
                return true;
            }
        }
        return crystalValue instanceof ArrayValue && arrayHasFieldReference((ArrayValue)crystalValue);
    }
    
    static boolean arrayHasFieldReference(final ArrayValue arrayValue) {
        if (arrayValue == null) {
            return false;
        }
        for (int i = 0; i < arrayValue.getLength(); ++i) {
            if (hasFieldReference(arrayValue.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Replaces field references with the current row's values; values without references are
     * returned unchanged.
     */
    CrystalValue resolveValue(final CrystalValue crystalValue) throws QueryEngineException {
        if (null == crystalValue) {
            return null;
        }
        if (crystalValue instanceof ArrayValue) {
            final ArrayValue arrayValue = (ArrayValue)crystalValue;
            if (!arrayHasFieldReference(arrayValue)) {
                return arrayValue;
            }
            // Each element is resolved and cast to FormulaValue to rebuild the array.
            final FormulaValue[] array = new FormulaValue[arrayValue.getLength()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = (FormulaValue)this.resolveValue(arrayValue.get(i));
            }
            return ArrayValue.fromArray(array);
        }
        else {
            if (hasFieldReference(crystalValue)) {
                if (crystalValue instanceof RangeValue) {
                    final RangeValue rangeValue = (RangeValue)crystalValue;
                    // A range is rebuilt from its resolved endpoints, keeping the original
                    // inclusion flags.
                    return RangeValue.fromStartAndEndValues((FormulaValue)this.resolveValue(rangeValue.getStartValue()), (FormulaValue)this.resolveValue(rangeValue.getEndValue()), rangeValue.getIncludeStart(), rangeValue.getIncludeEnd());
                }
                if (crystalValue instanceof IField) {
                    return this.getFieldValue((IField)crystalValue);
                }
                if (crystalValue instanceof FieldValue) {
                    return this.getFieldValue(((FieldValue)crystalValue).getField());
                }
            }
            return crystalValue;
        }
    }
    
    /**
     * Lets findColumnValue report whether a field was found apart from the value it returns,
     * because a found column can still hold a null value.
     */
    class LookupResult
    {
        boolean found;
    }
}
