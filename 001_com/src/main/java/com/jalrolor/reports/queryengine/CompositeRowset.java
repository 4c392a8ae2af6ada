/*
 * Produces rows from a tree of rowsets hung under one source rowset, moving forward only.
 * fetchNext starts at the source and recurses through advance, tryRetreat, advanceRowset and
 * tryAdvanceChildren, which open, step and release child rowsets through IRowsetHierarchy. Each
 * rowset's children are split into required and or-children in a HierarchyNode map built on first
 * lookup. The or-children of a node are combined by its lookup order (ALL, ANY, ANY_DISTINCT or
 * FIRST), and the node keeps the FIRST position and ANY_DISTINCT matches between calls. Columns
 * and parameters are gathered from the whole tree, parent before children.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.RowsetColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeRowset extends RowsetBase {
    /**
     * Root of the tree; when null there are no rows, the open state is CLOSED and the alias is
     * empty.
     */
    protected IRowset source = null;
    /**
     * Maps each rowset in the tree to its HierarchyNode; stays null until getNode first runs.
     */
    protected Map nodeCache = null;

    /**
     * caseSensitive is stored inverted in the inherited ignoreCase flag.
     */
    public CompositeRowset(Session sessionObject, IRowset root, boolean caseSensitive) {
        super(sessionObject);
        this.source = root;
        this.ignoreCase = !caseSensitive;
    }

    @Override
    protected void doOpen() throws QueryEngineException {
        // With a source present, opening only calls close() on it; child rowsets are opened later,
        // one level at a time, as fetchNext walks the tree.
        if (this.source != null) {
            this.source.close();
        }
    }

    /**
     * Forward-only: no previous moves and no scrolling, and fetchNext rejects any call whose move
     * flag is false.
     */
    @Override
    boolean canMovePrevious() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    boolean fetchNext(boolean move) throws QueryEngineException {
        if (this.source == null) {
            return false;
        }
        // A false move flag fails with MovePrevLastNotSupported before the source is touched.
        if (!move) {
            throw new RowsetException(QueryEngineResources.getFactory(),
                    "MovePrevLastNotSupported");
        }
        // Each fetch begins in retreat mode at the root, so advance first tries to pull a further
        // row from deeper children before the root itself is tested.
        return advance(this.source, true);
    }

    @Override
    void doClose() throws QueryEngineException {
        if (this.source == null) {
            return;
        }
        // Closing goes through resetRowset, which opens the source's children and then closes the
        // source.
        resetRowset(this.source);
    }

    void resetRowset(IRowset rowset) throws QueryEngineException {
        ((IRowsetHierarchy) rowset).openChildren();
        rowset.close();
    }

    /**
     * Returns true only when the rowset reports isAtEnd and either its children advance or
     * advance(rowset, false) succeeds; a rowset not at its end gives false right after its
     * children are opened, which callers read as the child having no row to offer.
     */
    boolean advanceRowset(IRowset rowset) throws QueryEngineException {
        ((IRowsetHierarchy) rowset).openChildren();
        if (rowset.isAtEnd()) {
            if (tryAdvanceChildren(rowset)) {
                return true;
            }
            return advance(rowset, false);
        }
        return false;
    }

    /**
     * A deleted rowset gives false at once. With isRetreat set, a writable rowset that has
     * children first tries tryRetreat; failing that, the loop calls tryAdvanceChildren while the
     * rowset reports isBeforeStart, returning true on the first success and false as soon as it is
     * no longer before its start.
     */
    boolean advance(IRowset rowset, boolean isRetreat) throws QueryEngineException {
        if (rowset.isDeleted()) {
            return false;
        }
        if (isRetreat && !rowset.isReadOnly() && !rowset.getChildRowsets().isEmpty()
                && tryRetreat(rowset)) {
            return true;
        }
        do {
            if (!rowset.isBeforeStart()) {
                return false;
            }
        } while (!tryAdvanceChildren(rowset));
        return true;
    }

    /**
     * Decides whether the children of currentRowset can all supply a row for its current position.
     * Each required child must advance, or, when it cannot, be unlinked, in which case it is
     * released and skipped; a linked required child that fails makes the result false. A rowset
     * with no children always succeeds.
     */
    boolean tryAdvanceChildren(IRowset currentRowset) throws QueryEngineException {
        HierarchyNode node = getNode(currentRowset);
        if (node == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        // Starts a fresh ANY_DISTINCT round: matches and hasAdvanced left from earlier retreats
        // are dropped.
        node.clearMatches();
        if (node.getChildCount() == 0) {
            return true;
        }
        for (IRowset childClause : (List<IRowset>) node.requiredChildren) {
            if (!advanceRowset(childClause)) {
                if (canLink(currentRowset, childClause)) {
                    releaseRowset(childClause);
                } else {
                    return false;
                }
            }
        }
        if (node.getOrChildCount() == 0) {
            return true;
        }
        boolean childPoppedOut = false;
        // A lone or-child, or lookup order ALL, is handled like the required children: every one
        // must advance or be unlinked.
        if (node.lookupOrder == ChildLookupOrder.ALL || node.getOrChildCount() == 1) {
            childPoppedOut = true;
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                if (!advanceRowset(orClause)) {
                    if (canLink(currentRowset, orClause)) {
                        releaseRowset(orClause);
                    } else {
                        return false;
                    }
                }
            }
            return childPoppedOut;
        }
        // At least one or-child must advance, or fail while unlinked, and every failing child is
        // released either way. Example with two or-children: the first fails while linked and the
        // second advances, so the result is true.
        if (node.lookupOrder == ChildLookupOrder.ANY || node.lookupOrder == ChildLookupOrder.ANY_DISTINCT) {
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                if (advanceRowset(orClause)) {
                    childPoppedOut = true;
                } else {
                    releaseRowset(orClause);
                    if (canLink(currentRowset, orClause)) {
                        childPoppedOut = true;
                    }
                }
            }
            return childPoppedOut;
        }
        // FIRST releases every alternative, then tries them in list order and stores the first
        // that advances in currentIndex, leaving later ones untouched. With three or-children
        // where only index 1 advances, currentIndex becomes 1 and the call returns true; if none
        // advance, currentIndex stays -1 and the result is true only when an unlinked one failed.
        if (node.lookupOrder == ChildLookupOrder.FIRST) {
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                releaseRowset(orClause);
            }
            node.currentIndex = -1;
            int curIndex = 0;
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                ((IRowsetHierarchy) orClause).openChildren();
                if (advanceRowset(orClause)) {
                    node.currentIndex = curIndex;
                    return true;
                }
                releaseRowset(orClause);
                if (canLink(currentRowset, orClause)) {
                    childPoppedOut = true;
                }
                curIndex++;
            }
            return childPoppedOut;
        }
        CrystalAssert.assertTrue(false);
        throw new RowsetException(QueryEngineResources.getFactory(),
                "UnrecognizedChildLookupType");
    }

    /**
     * Tries to get a further row from below r without moving r itself. A read-only rowset just
     * runs advanceRowset; otherwise children are retried depth-first and the first one that yields
     * ends the call with true.
     */
    boolean tryRetreat(IRowset r) throws QueryEngineException {
        if (r.isReadOnly()) {
            return advanceRowset(r);
        }
        HierarchyNode node = getNode(r);
        if (node == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        if (node.getChildCount() == 0) {
            return true;
        }
        int curIndex = 0;
        for (IRowset child : (List<IRowset>) node.requiredChildren) {
            if (advance(child, true)) {
                return true;
            }
            // A child with no further row is advanced anew so it is ready for the next
            // combination, except the last required child when there are no or-children. A linked
            // child that cannot restart trips the assertion.
            if (curIndex != node.getRequiredChildCount() - 1 || node.getOrChildCount() != 0) {
                if (!advanceRowset(child)) {
                    if (canLink(r, child)) {
                        releaseRowset(child);
                    } else {
                        CrystalAssert.assertTrue(false);
                    }
                }
            }
            curIndex++;
        }
        // Same pattern for ALL or a single or-child: the first or-child that retreats wins, all
        // but the last are restarted, and if none yields the result is false.
        if (node.lookupOrder == ChildLookupOrder.ALL || node.getOrChildCount() == 1) {
            int curIndex2 = 0;
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                if (advance(orClause, true)) {
                    return true;
                }
                if (curIndex2 != node.getOrChildCount() - 1) {
                    if (!advanceRowset(orClause)) {
                        if (canLink(r, orClause)) {
                            releaseRowset(orClause);
                        } else {
                            CrystalAssert.assertTrue(false);
                        }
                    }
                }
                curIndex2++;
            }
            return false;
        }
        // Under ANY_DISTINCT, or-children already matched in this round are skipped. A child that
        // cannot retreat is released, except under ANY_DISTINCT before any child has advanced in
        // this round, where a fresh advanceRowset is tried and, on success, the child is recorded
        // as matched.
        if (node.lookupOrder == ChildLookupOrder.ANY || node.lookupOrder == ChildLookupOrder.ANY_DISTINCT) {
            boolean childPoppedOut = false;
            for (IRowset orClause : (List<IRowset>) node.orChildren) {
                if (!orClause.isDeleted()) {
                    if (node.lookupOrder != ChildLookupOrder.ANY_DISTINCT || !node.isMatched(orClause)) {
                        if (advance(orClause, true)) {
                            childPoppedOut = true;
                        } else if (node.lookupOrder != ChildLookupOrder.ANY_DISTINCT
                                || node.hasAdvanced) {
                            releaseRowset(orClause);
                        } else if (advanceRowset(orClause)) {
                            node.matchedChildren.add(orClause);
                        } else {
                            releaseRowset(orClause);
                        }
                    }
                }
            }
            // Once any or-child moves, hasAdvanced makes later failures in the same round release
            // their child instead of restarting it.
            if (childPoppedOut) {
                node.hasAdvanced = true;
                return true;
            }
            return false;
        }
        if (node.lookupOrder == ChildLookupOrder.FIRST) {
            // No alternative was chosen in the last forward step, so there is nothing to retreat
            // into.
            if (node.currentIndex == -1) {
                return false;
            }
            if (node.currentIndex >= node.getOrChildCount()) {
                CrystalAssert.assertTrue(false);
                throw new RowsetException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            IRowset orClause2 = (IRowset) node.orChildren.get(node.currentIndex);
            // The current alternative gets the first chance at a further row; only when it is
            // exhausted is it released and the search moves on.
            if (advance(orClause2, true)) {
                return true;
            }
            releaseRowset(orClause2);
            // The node remembers which alternative currently supplies the row.
            node.currentIndex++;
            // Later alternatives are opened and advanced in order until one yields. Example:
            // currentIndex 0 of three; index 0 is exhausted, index 1 fails, index 2 is tried, and
            // if it fails too currentIndex ends at 3 and the result is false.
            while (node.currentIndex < node.getOrChildCount()) {
                IRowset orClause3 = (IRowset) node.orChildren.get(node.currentIndex);
                ((IRowsetHierarchy) orClause3).openChildren();
                if (advanceRowset(orClause3)) {
                    return true;
                }
                releaseRowset(orClause3);
                node.currentIndex++;
            }
            return false;
        }
        CrystalAssert.assertTrue(false);
        throw new RowsetException(QueryEngineResources.getFactory(),
                "UnrecognizedChildLookupType");
    }

    @Override
    void doMoveAfterLast() throws QueryEngineException {
        throw new RowsetException(QueryEngineResources.getFactory(),
                "MovePrevLastNotSupported");
    }

    @Override
    CrystalValue getColumnValue(RowsetColumn col) throws QueryEngineException {
        CrystalAssert.assertTrue(false);
        return null;
    }

    public void dispose() throws QueryEngineException {
    }

    /**
     * The source's state, or CLOSED when there is no source.
     */
    public OpenState getOpenState() throws QueryEngineException {
        return this.source == null ? OpenState.CLOSED : this.source.getOpenState();
    }

    /**
     * Columns of every rowset in the tree, gathered by collectColumns and wrapped in a
     * RowsetColumns that is switched to read-only after filling.
     */
    public ICollectionBase getColumns() throws QueryEngineException {
        ArrayList columns = new ArrayList();
        collectColumns(this.source, columns);
        RowsetColumns coll = new RowsetColumns();
        coll.setReadOnly(false);
        coll.addAll(columns);
        coll.setReadOnly(true);
        return coll;
    }

    /**
     * Same gathering and read-only wrapping as getColumns, over each rowset's parameters.
     */
    @Override
    public ICollectionBase getParameters() throws QueryEngineException {
        ArrayList params = new ArrayList();
        collectParameters(this.source, params);
        ParameterValues coll = new ParameterValues();
        coll.setReadOnly(false);
        coll.addAll(params);
        coll.setReadOnly(true);
        return coll;
    }

    public String getAlias() {
        return this.source == null ? "" : this.source.getAlias();
    }

    public void setAlias(String value) throws QueryEngineException {
        if (this.source != null) {
            this.source.setAlias(value);
        }
    }

    public ITable getTable(Object options) throws QueryEngineException {
        return new Table(this.session, null, this, null);
    }

    /**
     * Pre-order walk: a rowset's own columns come before each child's subtree, in getChildRowsets
     * order, so root R with children A and B gives R, A, A's descendants, B.
     */
    void collectColumns(IRowset rowset, List cols) throws QueryEngineException {
        cols.addAll(rowset.getColumns());
        for (IRowset childRowset : (Iterable<IRowset>) rowset.getChildRowsets()) {
            collectColumns(childRowset, cols);
        }
    }

    void collectParameters(IRowset rowset, List params)
            throws QueryEngineException {
        params.addAll(rowset.getParameters());
        for (IRowset childRowset : (Iterable<IRowset>) rowset.getChildRowsets()) {
            collectParameters(childRowset, params);
        }
    }

    /**
     * A child may be dropped from the current combination only when it is not linked; a null
     * parent or child counts as droppable.
     */
    boolean canLink(IRowset parent, IRowset child) {
        if (child == null || parent == null) {
            return true;
        }
        return !((IRowsetHierarchy) child).isLinked();
    }

    /**
     * Releasing closes the rowset's children, not the rowset itself.
     */
    void releaseRowset(IRowset r) throws QueryEngineException {
        ((IRowsetHierarchy) r).closeChildren();
    }

    // Lazily builds the child lookup nodes for the whole hierarchy.
    HierarchyNode getNode(IRowset rowset) throws QueryEngineException {
        // The map is filled from the source on the first call; a rowset missing from it yields
        // null, which both stepping methods turn into UnexpectedQueryEngineError.
        if (this.nodeCache == null) {
            this.nodeCache = new HashMap();
            if (this.source != null) {
                buildNodeMap(this.source, this.nodeCache);
            }
        }
        return (HierarchyNode) this.nodeCache.get(rowset);
    }

    /**
     * Creates one node per rowset, parent before children. A child is an or-child when its
     * getOrClause is non-null and required otherwise; allChildren keeps every child in order, and
     * the lookup order comes from the rowset itself.
     */
    static void buildNodeMap(IRowset root, Map nodeMap) throws QueryEngineException {
        HierarchyNode node = new HierarchyNode();
        for (IRowset childRowset : (Iterable<IRowset>) root.getChildRowsets()) {
            boolean childIsOrClause = ((IRowsetHierarchy) childRowset).getOrClause() != null;
            node.allChildren.add(childRowset);
            if (childIsOrClause) {
                node.orChildren.add(childRowset);
            } else {
                node.requiredChildren.add(childRowset);
            }
        }
        node.lookupOrder = ((IRowsetHierarchy) root).getLookupOrder();
        nodeMap.put(root, node);
        for (IRowset childRowset2 : (Iterable<IRowset>) root.getChildRowsets()) {
            buildNodeMap(childRowset2, nodeMap);
        }
    }

    /**
     * One rowset's children for the walk: the required ones, which must all yield a row, and the
     * or-children, combined as lookupOrder says. currentIndex is the or-child in use under FIRST;
     * matchedChildren and hasAdvanced track the current row under ANY_DISTINCT.
     */
    static class HierarchyNode {
        List allChildren = new ArrayList();
        List requiredChildren = new ArrayList();
        List orChildren = new ArrayList();
        ChildLookupOrder lookupOrder = ChildLookupOrder.DEFAULT;
        int currentIndex = -1;
        boolean hasAdvanced = false;
        List matchedChildren = new ArrayList();

        int getChildCount() {
            return this.allChildren.size();
        }

        int getRequiredChildCount() {
            return this.requiredChildren.size();
        }

        int getOrChildCount() {
            return this.orChildren.size();
        }

        boolean isMatched(IRowset child) {
            return this.matchedChildren.contains(child);
        }

        /**
         * Called at the start of every tryAdvanceChildren, so ANY_DISTINCT tracking spans only the
         * retreats between two forward steps of the parent.
         */
        void clearMatches() {
            this.matchedChildren.clear();
            this.hasAdvanced = false;
        }
    }
}
