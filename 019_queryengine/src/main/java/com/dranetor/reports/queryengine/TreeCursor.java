/*
 * Presents a tree of rowsets under one root as a single forward-only rowset, taking each rowset's
 * children from its getPrimaryKeys() collection. A forward fetch calls seekNext on the root, which
 * either tries findPrevious to continue among the children under the current row or repeats
 * processChildren; both move children through advance and markDone. Children with a child key are
 * linked and move by the parent's LockMode; the others are unlinked. NodeState entries, built
 * lazily for the whole tree, keep these positions between calls, and every rowset in the tree is
 * cast to IChildRowset.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  A rowset which walks a tree of child rowsets below a single root rowset.
 */
public class TreeCursor extends AbstractRowset {

    /**
     * The cursor which is the root of the cursor tree.
     */
    protected IRowset node = null;

    /**
     *  The map of group cursors to group cursor state information.
     *  It is built lazily the first time a node state is requested.
     */
    protected Map nodeStates = null;

    /**
     * A null root is allowed: loadRows then does nothing, fetches return false, the status is
     * CLOSED and the name is empty.
     */
    public TreeCursor(QuerySession session, IRowset node, boolean isCaseSensitive)
    {
        super(session);
        this.node = node;
        this.caseSensitive = isCaseSensitive;
    }

    protected void loadRows() throws QueryEngineException {

        if (node != null) {
        	node.open();
        }
    } // loadRows

    boolean supportsMovePrev() {
        return false;
    }

    boolean isScrollable() {
        return false;
    }

    /**
     * A forward fetch starts with isSeek true, so a root already on a row first tries to continue
     * in its children; any backward fetch throws a RowsetException.
     */
    boolean fetchInDirection(boolean forward) throws QueryEngineException {

        if (node == null) {
            return false;
        }

        if (!forward) {
            throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
        }

        return seekNext(node, true);

    } // fetchInDirection

    /**
     * closeRows  -- resets the root cursor.
     */
    void closeRows() throws QueryEngineException {

        if (node == null) {
            return;
        }
        resetNode(node);
    } // closeRows

    /**
     * resetNode
     */
    void resetNode(IRowset child) throws QueryEngineException {

        ((IChildRowset)child).prepare();
        // prepare runs before flush, since a child rowset must be readied before it is moved or
        // flushed.
        child.flush();
    } // resetNode


    /**
     * advance  -- has child move to its next row
     */
    boolean advance(IRowset child) throws QueryEngineException {

        ((IChildRowset)child).prepare();

        // A child without more rows fails at once, and the caller decides whether to mark it done.
        if (!child.hasMore()) {
            return false;
        }

        // If the child's own children cannot be placed, isSeek false skips the findPrevious
        // shortcut and goes straight to the processChildren loop.
        if (!processChildren(child)) {
          return seekNext(child, false);
        }

        return true;

    } // advance

    /**
     * seekNext  -- seeks for the next record in the hierarchy.
     */
    boolean seekNext(IRowset node, boolean isSeek) throws QueryEngineException {

        if (node.isAfterLast()) {
            return false;
        }

        // if seeking and node is positioned on record, see if next record can be found
        // by seeking.  If so, then done; otherwise, must move.
        if (isSeek && (!node.isBeforeFirst()) &&
            !node.getPrimaryKeys().isEmpty()) {

            // The shortcut needs a node that is on a row and has children; it succeeds when
            // findPrevious finds another match among them.
            if (findPrevious(node)) {
                return true;
            }
        }

        // Otherwise processChildren is repeated until it places the children, returning false as
        // soon as the node is no longer open.
        while (true) {
            if (!node.isOpen()) {
                return false;
            }
            // position on next record of node, and then step through children
            if (processChildren(node)) {
                break;
            }
        }

        return true;

    } // seekNext

    /**
     * findPrevious  -- seeks for the node's value in the child cursors
     */
    boolean findPrevious(IRowset node) throws QueryEngineException {

        // seekable counts linked children whose seek succeeded in the ANY modes; ind is the
        // position in the unlinked list.
        int seekable = 0;      // keeps track of seekable cursors
        int ind = 0;

        if (node.isBeforeFirst()) {
            return advance(node);
        }

        NodeState st = getNodeState(node);
        if (st == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        // if cursor is tail, then no children
        if (st.childCount() == 0) {
            return true;
        }

        for (Iterator iter = st.unlinkedChildren.iterator(); iter.hasNext();) {
            IRowset child = (IRowset)iter.next();
            if (seekNext(child, true)) {
                return true;
            }
            // the last unlinked child is only advanced here when linked children follow
            if (ind != st.unlinkedCount() - 1 || st.linkedCount() != 0) {
                // Example: with two unlinked and no linked children only index 0 is advanced here;
                // with one linked child, indexes 0 and 1 both are.
                if (!advance(child)) {
                    // A child that cannot advance is marked done only when it reports ready;
                    // otherwise only the assertion fires and the loop goes on.
                    if (isNodeValid(node, child)) {
                        markDone(child);
                    }
                    else {
                        Assert.assertTrue(false);
                    }
                }
            }
            ind++;
        }
        // Modes other than ALL with a linked count other than one take the per-mode search below;
        // ALL, or exactly one linked child, takes the ordered search in the else branch.
        if (st.mode != LockMode.ALL && st.linkedCount() != 1) {

            if (st.mode == LockMode.ANY || st.mode == LockMode.ANY_TRACKED) {

                // Every linked child is tried except those past their end and, under ANY_TRACKED,
                // those already advanced; a failed seek advances the child under ANY_TRACKED
                // before any match, else marks it done.
                for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {
                    IRowset unlinked = (IRowset)iter.next();
                    if (unlinked.isAfterLast()) {
                        continue;
                    }

                    if (st.mode == LockMode.ANY_TRACKED && st.wasAdvanced(unlinked)) {
                        continue;
                    }

                    if (seekNext(unlinked, true)) {
                        seekable++;
                    }
                    else {
                        if ((st.mode == LockMode.ANY_TRACKED) && !st.seekMatched) {
                            if (advance(unlinked)) {
                                st.advancedChildren.add(unlinked);
                            }
                            else {
                                markDone(unlinked);
                            }
                        }
                        else {
                            markDone(unlinked);
                        }
                    }
                }

                // Once seekMatched is true, a failed seek under ANY_TRACKED marks the child done
                // instead of advancing it; with no success, control falls to the final return
                // false.
                if (seekable > 0) {
                    st.seekMatched = true;
                    return true;
                }
            }

            else if (st.mode == LockMode.SEQUENTIAL) {

                // activeIndex is -1 when processChildren found no linked child that could advance,
                // so there is nothing to continue.
                if (st.activeIndex == -1) {
                    return false;
                }

                if (st.activeIndex >= st.linkedCount()) {
                    Assert.assertTrue(false);
                    throw new RowsetException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                // try to position on value in active cursor
                IRowset unl = (IRowset)st.linkedChildren.get(st.activeIndex);
                // A failed seek in the active child marks it done and hands over to the children
                // after it.
                if (seekNext(unl, true)) {
                    return true;
                }
                else {
                    markDone(unl);
                }

                st.activeIndex++;

                // continue with the cursors following the active one

                while (st.activeIndex < st.linkedCount()) {

                    // Example: with three linked children and activeIndex 0, if child 0's seek
                    // fails and child 1 cannot advance, child 2 is tried; if it advances,
                    // activeIndex stays 2 and the result is true.
                    IRowset tryUnl = (IRowset)st.linkedChildren.get(st.activeIndex);
                    ((IChildRowset)tryUnl).prepare();
                    if (advance(tryUnl)) {
                        return true;
                    }
                    else {
                        markDone(tryUnl);
                    }
                    st.activeIndex++;
                }

                // Every later child is exhausted, leaving activeIndex equal to the linked count.
                return false;
            }
            else {
                Assert.assertTrue(false);
                throw new RowsetException(QueryEngineResources.getFactory(), "UnrecognizedChildLookupType");
            }
        }
        else {

            // Linked children are sought in order and the first success wins; a child whose seek
            // fails is advanced or marked done.
            ind = 0;
            for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {
                IRowset unlinked = (IRowset)iter.next();
                if (seekNext(unlinked, true)) {
                    return true;
                }
                // if last child, don't try to advance (will advance in seekNext)
                if (ind != st.linkedCount() - 1) {
                    if (!advance(unlinked)) {
                        if (isNodeValid(node, unlinked)) {
                            markDone(unlinked);
                        }
                        else {
                            Assert.assertTrue(false);
                        }
                    }
                }
                ind++;
            }
        return false;
        }
        return false;

    } // findPrevious

    void seekEnd() throws QueryEngineException {
        throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
    }

    Value getFormulaValue(Formula formula) throws QueryEngineException {
        Assert.assertTrue(false);
        return null;
    }

    public void onClose() throws QueryEngineException {
    }

    // --------- Public API implementation  ---------//

    public ConnectionState getStatus() throws QueryEngineException {
        return ((node == null) ? ConnectionState.CLOSED : node.getStatus());
    }

    public ICollectionBase getColumnNames() throws QueryEngineException {

        ArrayList bound = new ArrayList();

        if (node != null) {
            collectRecords(node, bound);
        }

        // Columns are gathered depth-first and the collection is made read-only only after it is
        // filled; a root A with children B and C yields A's columns, then B's subtree, then C's.
        com.dranetor.reports.queryengine.metadata.RowsetColumns col = new com.dranetor.reports.queryengine.metadata.RowsetColumns();
        col.setReadOnly(false);
        col.addAll(bound);
        col.setReadOnly(true);
        return col;
    }

    public ICollectionBase getRowValues() throws QueryEngineException {

        ArrayList values = new ArrayList();

        if (node != null) {
            collectRows(node, values);
        }

        // Row values are gathered in the same depth-first order that getColumnNames uses.
        com.dranetor.reports.queryengine.metadata.ParameterValueProvider vals = new com.dranetor.reports.queryengine.metadata.ParameterValueProvider();
        vals.setReadOnly(false);
        vals.addAll(values);
        vals.setReadOnly(true);
        return vals;
    }

    public String getName() {
        return ((node == null) ? "" : node.getName());
    }

    public void setName(String name) throws QueryEngineException {

        if (node != null) {
            node.setName(name);
        }
    }

    public FieldRef createSnapshot(Object query) throws QueryEngineException {

        return new ResultCursor(session, null, this, null);
    }

    void collectRecords(IRowset node, List bound) throws QueryEngineException {

        bound.addAll(node.getColumnNames());

        for (Iterator iter = node.getPrimaryKeys().iterator(); iter.hasNext();) {
            IRowset child = (IRowset)iter.next();
            collectRecords(child, bound);
        }
    }

    void collectRows(IRowset node, List values) throws QueryEngineException {

        values.addAll(node.getRowValues());

        for (Iterator iter = node.getPrimaryKeys().iterator(); iter.hasNext();) {
            IRowset child = (IRowset)iter.next();
            collectRows(child, values);
        }
    }

    /**
     * Returns true when either argument is null; otherwise the answer is the child's isReady, and
     * root is checked only for null.
     */
    boolean isNodeValid(IRowset root, IRowset node) {

        if (node != null && root != null) {
            return ((IChildRowset)node).isReady();
        }

        return true;
    }

    /**
     * Marking a child done calls activate, which tells it that it is finished for its owner's
     * current row.
     */
    void markDone(IRowset node) throws QueryEngineException {

        ((IChildRowset)node).activate();
    }

    ///////////////////////////////
    //Group node management
    ///////////////////////////////
    NodeState getNodeState(IRowset node) throws QueryEngineException {

        // The first request builds states for the whole tree from the root, whatever rowset was
        // asked for; later requests reuse the map, and a rowset not in it yields null.
        if (nodeStates == null) {
            nodeStates = new HashMap();
            if (this.node != null) {
                buildNodeStates(this.node, nodeStates);
            }
        }

        return (NodeState)nodeStates.get(node);
    }

    /**
     * buildNodeStates  --- gather node state information for group cursor
     * hierarchy
     */
    static void buildNodeStates(IRowset node, Map values) throws QueryEngineException {

        // Children keep their order and are split by getChildKey, with non-null meaning linked: X
        // with a key, Y without and Z with a key give linked [X, Z] and unlinked [Y]. States are
        // stored in pre-order.
        NodeState st = new NodeState();
        boolean linked;

        // gather cursor order info
        // gather info about cursor links
        for (Iterator iter = node.getPrimaryKeys().iterator(); iter.hasNext();) {

            IRowset child = (IRowset)iter.next();

            linked = (((IChildRowset)child).getChildKey() != null);

            st.children.add(child);
            if (linked) {
                st.linkedChildren.add(child);
            }
            else {
                st.unlinkedChildren.add(child);
            }
        }

        // get node's lookup mode
        st.mode = ((IChildRowset)node).getKind();

        // add node state
        values.put(node, st);

        // recurse
        for (Iterator iter = node.getPrimaryKeys().iterator(); iter.hasNext();) {
            IRowset child = (IRowset)iter.next();

            buildNodeStates(child, values);
        }
    }

    /**
     * processChildren  -- moves each child of the node forward
     */
    boolean processChildren(IRowset node) throws QueryEngineException {

        boolean hasNode = false;

        NodeState st = getNodeState(node);
        if (st == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        st.reset();

        // if node is tail, then no children: nothing to do
        if (st.childCount() == 0) {
            return true;
        }

        // walk down each subtree in tree used to order cursors
        for (Iterator iter = st.unlinkedChildren.iterator(); iter.hasNext();) {

            IRowset child = (IRowset)iter.next();

            // Every unlinked child must advance or, failing that, be ready to be marked done; a
            // child that is neither makes the whole node fail.
            if (!advance(child)) {
                if (isNodeValid(node, child)) {
                    markDone(child);
                }
                else {
                    return false;
                }
            }
        }

        // if no linked children, then done
        if (st.linkedCount() == 0) {
            return true;
        }

        // based on the lookup mode of the node, check each linked child
        // to see if we can move them forward

        if (st.mode == LockMode.ALL || st.linkedCount() == 1) {

            // Under ALL, or with a single linked child, every linked child must advance or be
            // ready; the first failed one that is not ready ends the loop with false.
            hasNode = true;
            for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {
                IRowset child = (IRowset)iter.next();
                if (!advance(child)) {
                    if (isNodeValid(node, child)) {
                        markDone(child);
                    }
                    else {
                        hasNode = false;
                        break;
                    }
                }
            }
            return hasNode;
        }
        else if (st.mode == LockMode.ANY || st.mode == LockMode.ANY_TRACKED) {

            // In the ANY modes one success is enough: a child that cannot advance is marked done
            // first and then still counts if it is ready.
            for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {

                IRowset child = (IRowset)iter.next();
                if (advance(child)) {
                    hasNode = true;
                }
                else {
                    markDone(child);
                    if (isNodeValid(node, child)) {
                        hasNode = true;
                    }
                }
            }

            return hasNode;
        }
        else if (st.mode == LockMode.SEQUENTIAL) {
            // reset the linked cursors
            for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {
                // SEQUENTIAL first marks every linked child done and clears activeIndex, then
                // advances the children in order until one moves.
                IRowset child = (IRowset)iter.next();
                markDone(child);
            }

            //start at begin of parent's list of children
            st.activeIndex = -1;

            // iterate to the next record in the parent's set of child records
            int ind = 0;
            for (Iterator iter = st.linkedChildren.iterator(); iter.hasNext();) {
                IRowset child = (IRowset)iter.next();
                ((IChildRowset)child).prepare();
                // Example: for linked [P, Q, R], if P cannot advance and Q can, activeIndex
                // becomes 1 and R is not touched; if none advance, activeIndex stays -1 and the
                // result is true only if some child was ready.
                if (advance(child)) {
                    // set parent to point to new child record
                    st.activeIndex = ind;
                    return true;
                }
                else {
                    markDone(child);
                    if (isNodeValid(node, child)) {
                        hasNode = true;
                    }
                }
                ind++;
            }
            return hasNode;
        }
        else {
            Assert.assertTrue(false);
            throw new RowsetException(QueryEngineResources.getFactory(), "UnrecognizedChildLookupType");
        }
    }

}  //TreeCursor
