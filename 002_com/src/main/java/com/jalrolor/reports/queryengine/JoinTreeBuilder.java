/*
 * Groups the nodes of a query's join tree into JoinTree objects, links each new tree to earlier
 * ones that supply its dependent columns, and turns the enabled trees into one combined
 * JoinSource. buildJoinTrees must run first to fill joinTrees. connectColumns then hands the
 * requested columns to every tree and, unless outer joins are suppressed or single-link mode is
 * on, marks and enables the best-fitting tree and its linked trees. mergeJoinSources runs last: it
 * prunes conditions, rewrites the query nodes and joins the trees' sources. All steps share
 * joinTrees, whose positions getTree treats as tree ids, plus nextTreeId and columnToTree.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.print.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <P>Builds join trees from the query nodes and merges them into join sources.</P>
 */

public class JoinTreeBuilder extends BaseQueryEngine
{
    /**
     * When true, connectColumns skips choosing and marking a best tree, and outside single-link
     * mode collectNodeColumns leaves child nodes untouched instead of calling attachNode.
     */
    protected boolean suppressOuterJoins = false;

    /**
     * Selects the single-link strategy: canExtendTree may keep several nodes in one tree, trees
     * are optimized before use, ties favour trees with fewer join columns, and collectNodeColumns
     * calls mergeSubtree instead of attachNode.
     */
    protected boolean optimizeForSingleLink = false;

    /**
     * list of join trees
     */
    protected List joinTrees = new ArrayList();

    /**
     * map of table column to the join source it is bound to
     */
    protected Map columnToTree = new HashMap();

    /**
     * ID for the next join tree
     */
    protected int nextTreeId = 0;

    protected static final boolean DEBUG_ENABLED = false;

    /**
     * suppressOuterJoins starts false and is not set here; only the single-link choice comes from
     * the caller.
     */
    public JoinTreeBuilder(ConnectionOptions options, boolean optimizeForSingleLink)
    {
        super(options);
        this.optimizeForSingleLink = optimizeForSingleLink;
    }

    /**
     * first step is building join trees: for each list of join tree nodes, create a join tree.
     */
    void buildJoinTrees(QueryNode rootQueryNode) throws QueryEngineException2
    {
        // A null root is rejected before any tree is built, so joinTrees stays unchanged.
        if (rootQueryNode == null)
        {
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        // treeNode is the pending node whose tree has not been added yet; prevConnection carries
        // the connection found by canExtendTree from one node to the next, so nodes kept in one
        // tree stay on one connection.
        QueryNode treeNode = null;
        DatabaseConnection prevConnection = null;
        final List queryNodes = new ArrayList();
        // Nodes are handled in the order collectNodes lists them, and trees get ids in that order,
        // so a tree can only link to trees built from nodes visited earlier.
        JoinQueryNode.collectNodes(rootQueryNode, queryNodes);
        for (Iterator it = queryNodes.iterator(); it.hasNext();)
        {
            QueryNode node = (QueryNode)it.next();
            BuildState buildState = new BuildState();
            buildState.connection = prevConnection;
            // A true result ends the pending tree here; outside single-link mode canExtendTree
            // always returns true, so each node then starts its own tree.
            boolean canExtend = canExtendTree(node, treeNode, buildState);
            prevConnection = buildState.connection;
            if (canExtend)
            {
                // flush the tree if it is not empty
                if (treeNode != null)
                {
                    // Flushing before the node is handled keeps this node out of the previous
                    // tree; the connection is reset because the next tree starts without one.
                    addJoinTree(treeNode);
                    treeNode = null;
                    prevConnection = null;
                }
                // Only a side of kind COLUMN supplies a table column; a side that is a nested node
                // leaves its column null.
                TableDescriptor startCol = null;
                if (node.getLeftKind() == NodeKind.COLUMN)
                    startCol = node.getLeftColumn();
                TableDescriptor endCol = null;
                if (node.getRightKind() == NodeKind.COLUMN)
                    endCol = node.getRightColumn();
                // see if we need to split the tree
                if (startCol != null)
                {
                    boolean foundTree = false;
                    QueryNode rightNode = node.getRightNode();
                    // If the right node already belongs to an existing tree, this node stays
                    // pending so its tree can link to that one; otherwise the left column gets a
                    // tree of its own at once.
                    if ((rightNode != null) && (findTreeForNode(rightNode) != null))
                    {
                        foundTree = true;
                    }
                    if (foundTree)
                    {
                        treeNode = node;
                    }
                    else
                    {
                        // start a new tree. this is a single node
                        // join.
                        addSingleColumnTree(startCol, node);
                        prevConnection = null;
                    }
                }
                // Example: a node with a left column, no right column and no right node gets a
                // single-column tree and leaves treeNode null, so no further tree is added for it;
                // a node with a right column always becomes the pending node.
                if (endCol != null)
                {
                    // start a new tree with this node
                    treeNode = node;
                }
                else
                {
                    if (node.getRightNode() != null)
                    {
                        // keep the node so that the tree is added later
                        treeNode = node;
                    }
                }
            }
            else
            {
                // When the tree may be extended, the node simply becomes the pending node in place
                // of the previous one, and no tree is added at this point.
                treeNode = node;
            }
        }

        // cap the last tree
        if (treeNode != null)
            addJoinTree(treeNode);
    }

    /**
     * Hands the same column set to every tree in list order; an empty set changes nothing, and a
     * null entry in joinTrees aborts with an error.
     */
    private void applyToAllTrees(SortedSet columns) throws QueryEngineException2
    {
        if (columns.isEmpty())
            return;
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree currTree = (JoinTree)it.next();
            if (currTree == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }
            currTree.applyColumns(columns);
        }
    }

    /**
     * second step is connecting the columns: they are added to the join tree that holds all of them.
     */
    void connectColumns(SortedSet columns) throws QueryEngineException2
    {
        // An empty set returns before any tree is touched, so no tree is marked or enabled.
        if (columns.isEmpty())
            return;
        // this goes into the join graph
        applyToAllTrees(columns);
        // only when outer joins are not suppressed and we do not optimize for a single link
        if (!suppressOuterJoins && !optimizeForSingleLink)
        {
            // find the tree that has all the columns
            int bestId = findBestTreeIndex(columns);
            // findBestTreeIndex returns -1 when no tree's join columns include every requested
            // column; that case is reported as CannotBuildQuery.
            if (bestId < 0)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "CannotBuildQuery");
            }
            JoinTree bestTree = getTree(bestId);
            if (bestTree == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "CannotBuildQuery");
            }
            // Marking starts at the best tree and spreads along its links to the trees that share
            // the requested columns.
            addColumnsToTree(bestTree, columns);
        }
    }

    /**
     * collect all join trees, resolve their links and join them
     */
    JoinSource mergeJoinSources(JoinSource primarySource, SortedSet columns) throws QueryEngineException2
    {
        // put all the domain columns in a tree(s)
        joinColumnsToTree(columns);
        // for every enabled join tree, create its join source
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            // Trees are visited in creation order, so when the caller passes a null primarySource
            // the first enabled tree supplies it.
            JoinTree currTree = (JoinTree)it.next();
            if (currTree == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }
            if (!currTree.isEnabled())
            {
                continue;
            }
            // Optimizing may change the tree's root, so it has to happen before the tree's join
            // source is built.
            if (optimizeForSingleLink)
            {
                currTree.optimize();
            }
            TreeResult treeResult = resolveTreeSource(currTree);
            Assert.isTrue((treeResult.source != null));
            // Example: with a null primarySource and enabled trees 0 and 2, tree 0's source
            // becomes primary, and tree 2's source is added as a join unless it was merged into
            // its linked tree or is already contained.
            if (primarySource == null)
            {
                primarySource = treeResult.source;
            }
            else
            {
                // A source counts as incorporated when resolveTreeSource attached it to its linked
                // tree or the primary source already contains it; only then is the tree's own join
                // type checked.
                boolean incorporated = treeResult.merged || primarySource.contains(treeResult.source);
                if (!incorporated)
                {
                    // left-join it
                    primarySource.addJoin(treeResult.source);
                }
                else
                {
                    // it is incorporated into the left table
                    JoinType2 joinType = currTree.getJoinType();
                    // RIGHT_OUTER and FULL_OUTER are refused for an incorporated tree; any other
                    // type, or no type at all, passes.
                    if (joinType != null)
                    {
                        // these join types cannot be incorporated
                        // into the query, so it is an error
                        if ((joinType == JoinType2.RIGHT_OUTER) || (joinType == JoinType2.FULL_OUTER))
                            throw new QueryEngineException2(ErrorMessages.getResources(), "InvalidJoinType");
                    }
                }
            }
        }
        // The result is the caller's source when it was non-null, otherwise the first enabled
        // tree's source, and null when neither exists.
        return primarySource;
    }

    /**
     * resolve the join tree's links and add them to the source; the result tells whether the source was merged into
     * the source of the linked tree
     */
    TreeResult resolveTreeSource(JoinTree tree) throws QueryEngineException2
    {
        // Resolution climbs the chain of links recursively: the tree's source is created, its
        // columns are recorded in columnToTree, and it is then attached to the source of the
        // single tree it links to.
        TreeResult treeResult = new TreeResult();
        if (tree == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        // return the tree's join source if it already has one
        treeResult.source = tree.getJoinSource();
        // An existing source is returned with merged left false, so a tree reached a second time
        // is not attached again by this call.
        if (treeResult.source != null)
        {
            return treeResult;
        }
        // create the tree's join source
        treeResult.source = tree.createJoinSource();
        if (treeResult.source == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        // Every column of the new source is mapped to that source, replacing any earlier mapping
        // for the same column.
        for (Iterator it = treeResult.source.getColumns().iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            columnToTree.put(col, treeResult.source);
        }
        // a tree may link to at most one other tree
        List links = tree.getLinks();
        // A tree with two or more links is rejected with IllegalManyToOneLink; only zero or one
        // link is handled below.
        if (links.size() > 1)
        {
            throw new QueryEngineException2(ErrorMessages.getResources(),
                    "IllegalManyToOneLink");
        }
        if (!links.isEmpty())
        {
            // The link holds a tree id that getTree resolves by list position; the parent is
            // resolved first, so it has a source before this tree's source is joined into it, and
            // the parent's source then takes this tree's join type.
            JoinTree parentTree = getTree(((Integer)links.get(0)).intValue());
            TreeResult parentResult = resolveTreeSource(parentTree);
            if (parentResult.source != null)
            {
                parentResult.source.addJoin(treeResult.source);
                parentResult.source.setJoinType(tree.getJoinType());
                // merged tells mergeJoinSources not to add this source to the primary source a
                // second time.
                treeResult.merged = true;
            }
        }
        return treeResult;
    }

    /**
     * With matchAll every condition column must be in sourceCols; without it one is enough.
     * Example: sourceCols {a,b}, condCols {b,c}: with matchAll it returns false at c, without it
     * true at b. An empty condCols gives false in both modes.
     */
    boolean containsMatch(SortedSet sourceCols, SortedSet condCols, boolean matchAll)
    {
        boolean match = false;
        for (Iterator it = condCols.iterator(); it.hasNext();)
        {
            TableDescriptor column = (TableDescriptor)it.next();
            match = sourceCols.contains(column);
            if (!match && matchAll)
            {
                return false;
            }
            else if (match && !matchAll)
            {
                return true;
            }
        }
        return match;
    }

    /**
     * Grows currTreeColumns across the direct children of a join node: when one side of a child's
     * condition touches a column already in the current tree or in leftColumns, the columns of the
     * other side join the current tree.
     */
    void collectLinkedColumns(QueryNode treeNodes, SortedSet leftColumns, SortedSet currTreeColumns)
            throws QueryEngineException2
    {
        if (treeNodes == null)
        {
            return;
        }
        ConditionColumns joinCond = null;
        JoinQueryNode parentNode = (JoinQueryNode)treeNodes;
        // Children are visited once, in order; columns added while handling one child are seen by
        // later children but not by earlier ones.
        for (JoinQueryNode joinNode = (JoinQueryNode)parentNode.firstChild(); joinNode != null; joinNode = (JoinQueryNode)parentNode.nextChild())
        {
            ConditionKind condKind = joinNode.getConditionKind();
            // ignore marker nodes
            if (condKind != ConditionKind.MARKER)
            {
                // The condition is used as ConditionColumns; a null condition on a non-marker
                // child is an internal error.
                joinCond = (ConditionColumns)joinNode.getCondition();
                if (joinCond == null)
                {
                    Assert.isTrue(false);
                    throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
                }
                // FIRST and BOTH kinds link from the condition's left columns to its right
                // columns; SECOND and BOTH link the opposite way, so BOTH is checked in each
                // direction.
                if ((condKind == ConditionKind.BOTH) || condKind == ConditionKind.FIRST)
                {
                    SortedSet set2 = new TreeSet();
                    collectLeftColumns(joinCond, set2);
                    boolean red = containsMatch(currTreeColumns, set2, false);
                    boolean left = containsMatch(leftColumns, set2, false);
                    if (red || left)
                    {
                        collectRightColumns(joinCond, currTreeColumns);
                    }
                }
                if ((condKind == ConditionKind.BOTH) || condKind == ConditionKind.SECOND)
                {
                    SortedSet set2 = new TreeSet();
                    collectRightColumns(joinCond, set2);
                    boolean red = containsMatch(currTreeColumns, set2, false);
                    boolean left = containsMatch(leftColumns, set2, false);
                    if (red || left)
                    {
                        collectLeftColumns(joinCond, currTreeColumns);
                    }
                }
            }
        }
    }

    /**
     * Decides whether the pending tree must end before joinNode; a true result makes
     * buildJoinTrees flush. state.connection holds the previous node's connection on entry and the
     * connection found here on return.
     */
    boolean canExtendTree(QueryNode joinNode, QueryNode prevNode, BuildState state)
            throws QueryEngineException2
    {
        if (!optimizeForSingleLink)
        {
            return true;
        }
        // A null node, a node without a condition, or any mode other than single-link always ends
        // the tree.
        if (joinNode == null)
        {
            Assert.isTrue(false);
            return true;
        }
        final JoinCondition joinCond = joinNode.getCondition();
        if (joinCond == null)
        {
            return true;
        }
        final JoinType2 joinType = joinNode.getJoinType();
        // The three listed type codes always end the tree, INNER never does, and every other type
        // goes on to the column checks below.
        switch (joinType.getCode())
        {
            case 64:
            case 128:
            case 256:
                {
                    return true;
                }
            default:
                {
                    if (joinType == JoinType2.INNER)
                    {
                        return false;
                    }
                }
        }
        // binaryColumns receives the condition columns that no existing tree has among its join
        // columns; linkedColumns receives child-condition columns no single tree covers.
        final SortedSet linkedColumns = new TreeSet();
        final SortedSet binaryColumns = new TreeSet();
        // gather the condition columns that are not in any join tree
        collectJoinColumns(linkedColumns, binaryColumns, new TreeSet(), (JoinQueryNode)joinNode);
        // referredColumns ends up with the operand columns of this node's condition that are not
        // own columns of any tree; its size is used only in the LEFT_OUTER check below.
        final SortedSet referredColumns = new TreeSet();
        ConditionColumns.addLeftOperandColumns(joinCond, referredColumns);
        ConditionColumns.addRightOperandColumns(joinCond, referredColumns);
        // remove any columns that belong to some join tree
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree tree = (JoinTree)it.next();
            for (Iterator it2 = tree.getOwnColumns().iterator(); it2.hasNext();)
            {
                TableDescriptor col = (TableDescriptor)it2.next();
                referredColumns.remove(col);
            }
        }
        // The first column not marked binary forces a split; the connection loop is then skipped
        // as well, leaving the connection null.
        boolean split = false;
        // split if we do not join on binary table columns only
        for (Iterator it = binaryColumns.iterator(); (it.hasNext()) && !split; )
        {
            TableDescriptor binaryCol = (TableDescriptor)it.next();
            if (binaryCol == null)
            {
                Assert.isTrue(false);
                return true;
            }
            if (!binaryCol.isBinary())
            {
                split = true;
            }
        }
        DatabaseConnection connection = null;
        // figure out which connection the columns can be resolved to
        for (Iterator it = binaryColumns.iterator(); it.hasNext() && !split; )
        {
            TableDescriptor column = (TableDescriptor)it.next();
            DatabaseConnection currConn = column.getConnection();
            if ((connection != null) && (connection != currConn))
            {
                split = true;
            }
            else
            {
                connection = currConn;
            }
            // the connection must be the one of the previous node
            if (!split && (state.connection != null) && (connection != state.connection))
            {
                split = true;
            }
            // When the column's connection cannot do a LEFT_OUTER join, a node that follows
            // another node and has at most one column outside existing trees also splits.
            if (!split && (prevNode != null) && !((QueryContext)currConn).supports(JoinType3.LEFT_OUTER)
                    && (referredColumns.size() <= 1))
            {
                split = true;
            }
        }
        // The connection recorded so far is handed back, null when no column was examined;
        // buildJoinTrees clears it again whenever a tree is flushed.
        state.connection = connection;
        return split;
    }

    /**
     * Returns the first tree, in creation order, whose own columns contain the column; join and
     * dependent columns are not searched, and null entries are skipped.
     */
    JoinTree findTreeForColumn(TableDescriptor column)
    {
        if (column == null)
        {
            Assert.isTrue(false);
            return null;
        }
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree tree = (JoinTree)it.next();
            if (tree == null)
            {
                Assert.isTrue(false);
                continue;
            }
            if (tree.getOwnColumns().contains(column))
                return tree;
        }
        return null;
    }

    /**
     * Returns the first tree whose root node contains searchNode; rootless trees such as
     * single-column trees never match, and unlike findTreeForColumn a null entry ends the search
     * with null.
     */
    JoinTree findTreeForNode(QueryNode searchNode)
    {
        if (searchNode == null)
        {
            Assert.isTrue(false);
            return null;
        }
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree tree = (JoinTree)it.next();
            if (tree == null)
            {
                Assert.isTrue(false);
                return null;
            }
            QueryNode currNode = tree.getRootNode();
            if ((currNode != null) && currNode.contains(searchNode))
                return tree;
        }
        return null;
    }

    /**
     * Adds every column of the condition in any role, skipping duplicates by identity; a null
     * condition adds nothing.
     */
    void collectConditionColumns(JoinCondition joinCond, SortedSet leftColumns) throws QueryEngineException2
    {
        if (joinCond == null)
        {
            return;
        }
        // add left and right columns
        for (TableDescriptor col = joinCond.firstColumn(ColumnRole.ALL); col != null; col = joinCond.nextColumn(ColumnRole.ALL))
        {
            addIfAbsent(leftColumns, col);
        }
    }

    /**
     * Sorts a join node's columns against the trees built so far: condColumns gets all its
     * columns, treesWithoutColumns those that no tree has as a join column, and treesWithColumns
     * the child-condition columns no single tree covers, minus those already in
     * treesWithoutColumns. addJoinTree uses the three sets as the new tree's dependent, own and
     * join columns.
     */
    void collectJoinColumns(SortedSet treesWithColumns, SortedSet treesWithoutColumns, SortedSet condColumns,
            JoinQueryNode joinNode) throws QueryEngineException2
    {
        // collect all the join columns
        joinNode.collectColumns(ColumnRole.ALL, condColumns);
        // collect the join columns of all the existing trees
        SortedSet allJoinColumns = new TreeSet();
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree tree = (JoinTree)it.next();
            if (tree == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }
            for (Iterator it2 = tree.getJoinColumns().iterator(); it2.hasNext();)
            {
                TableDescriptor col = (TableDescriptor)it2.next();
                addIfAbsent(allJoinColumns, col);
            }
        }
        // keep the condition columns that no tree has yet
        for (Iterator it = condColumns.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            if (!allJoinColumns.contains(col))
            {
                addIfAbsent(treesWithoutColumns, col);
            }
        }
        // collect the condition columns of child joins that no tree covers
        SortedSet joinCondColumns = new TreeSet();
        // A child counts as covered when findBestTreeIndex finds one tree holding all its columns;
        // a child with no columns maps to index 0, which is covered whenever at least one tree
        // exists.
        for (JoinQueryNode joinQueryNode = (JoinQueryNode)joinNode.firstChild(); joinQueryNode != null; joinQueryNode = (JoinQueryNode)joinNode.nextChild())
        {
            SortedSet joinCols = new TreeSet();
            joinQueryNode.collectColumns(ColumnRole.ALL, joinCols);
            JoinTree tree = null;
            int id = findBestTreeIndex(joinCols);
            if (id >= 0)
            {
                tree = getTree(id);
            }
            if (tree == null)
            {
                collectConditionColumns(joinQueryNode.getCondition(), joinCondColumns);
            }
        }
        // Example: treesWithoutColumns {c} and uncovered child-condition columns {b,c} put only b
        // into treesWithColumns.
        for (Iterator it = joinCondColumns.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            if (!treesWithoutColumns.contains(col))
            {
                addIfAbsent(treesWithColumns, col);
            }
        }
    }

    /**
     * Adds to targetCols every source column also found in exampleCols; the result reports whether
     * targetCols is non-empty afterwards, so columns it held before the call also count.
     */
    boolean collectMatchingColumns(SortedSet sourceCols, SortedSet exampleCols, SortedSet targetCols)
    {
        // add the source columns that are also in the example columns
        for (Iterator it = sourceCols.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            if (exampleCols.contains(col))
            {
                addIfAbsent(targetCols, col);
            }
        }
        return (targetCols.size() > 0) ? true : false;
    }

    /**
     * Counts the members of targetCols found in sourceCols; set sizes are not compared. Example:
     * source {a,b,c} and target {b,c,d} give 2.
     */
    int countCommonColumns(SortedSet sourceCols, SortedSet targetCols)
    {
        int count = 0;
        for (Iterator it = targetCols.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            if (sourceCols.contains(col))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Enabling may move this tree's binary and leaf columns to the first other tree, not yet
     * enabled, that shares exactly one link column, and then enables that tree too. Disabling only
     * clears the flag.
     */
    public void setTreeEnabled(JoinTree tree, boolean enabled)
    {
        if (tree == null)
            return;
        tree.setEnabled(enabled);
        // nothing more to do when disabling
        if (!enabled)
            return;
        // A tree with no link columns first gathers its dependent and own columns as binary and
        // leaf columns, so they can be handed on below.
        if (tree.linkColumns.size() == 0)
        {
            tree.getBinaryAndLeafColumns().addAll(tree.getDependentColumns());
            tree.getBinaryAndLeafColumns().addAll(tree.getOwnColumns());
        }
        boolean analyzed = false;
        // Recursion is bounded: each nested call enables a tree that was disabled, and enabled
        // trees are never chosen as otherTree again.
        for (Iterator it = joinTrees.iterator(); it.hasNext() && !analyzed;)
        {
            JoinTree otherTree = (JoinTree)it.next();
            Assert.isTrue((otherTree != null));
            if ((otherTree != null) && !tree.equals(otherTree) && !otherTree.isEnabled()
                    && (otherTree.linkColumns.size() > 0))
            {
                // Exactly one shared link column is required; trees sharing none or several are
                // passed over. Example: link columns {a,b} and {b,c} share only b, so the columns
                // move.
                int comp = countCommonColumns(tree.linkColumns, otherTree.linkColumns);
                if (comp == 1)
                {
                    // move the columns to the other tree
                    otherTree.getBinaryAndLeafColumns().addAll(tree.getBinaryAndLeafColumns());
                    tree.getBinaryAndLeafColumns().clear();
                    // enable the other tree as well
                    setTreeEnabled(otherTree, true);
                    // only do one of these
                    analyzed = true;
                }
            }
        }
        return;
    }

    /**
     * Walks AND branches and sorts each leaf condition: when exactly two of its columns are in
     * treeWithColumns, its columns go into commonColumnsOld, otherwise into commonColumnsNew.
     * Example: a leaf a = b with both in the set goes to the first set; a = x with only a in it
     * goes to the second.
     */
    protected void splitJoinCondition(JoinCondition joinCond, SortedSet commonColumnsOld, SortedSet commonColumnsNew,
            int numCommonColumns, SortedSet treeWithColumns) throws QueryEngineException2
    {
        if (joinCond.getOperator() == ConditionOperator.AND)
        {
            splitJoinCondition(joinCond.getLeftCondition(), commonColumnsOld, commonColumnsNew, numCommonColumns,
                    treeWithColumns);
            splitJoinCondition(joinCond.getRightCondition(), commonColumnsOld, commonColumnsNew, numCommonColumns,
                    treeWithColumns);
            return;
        }
        // get all the columns used in the condition
        SortedSet commonColumns = new TreeSet();
        collectConditionColumns(joinCond, commonColumns);
        int numNewCommonColumns = countCommonColumns(commonColumns, treeWithColumns);
        if (numNewCommonColumns == 2)
        {
            numCommonColumns++;
            commonColumnsOld.addAll(commonColumns);
        }
        else
        {
            commonColumnsNew.addAll(commonColumns);
        }
    }

    /**
     * Requires a tree with a root node; a null tree or root is an internal error, while a root
     * without a condition returns with nothing collected.
     */
    void collectUnusedColumns(JoinTree tree, SortedSet treeWithColumns, SortedSet unusedColumns) throws QueryEngineException2
    {
        if (tree == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        int numCommonColumns = 0;
        int numCommonColumnsOld = 0;
        SortedSet commonColumnsOld = new TreeSet();
        SortedSet commonColumnsNew = new TreeSet();
        QueryNode queryNode = tree.getRootNode();
        if (queryNode == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        JoinCondition joinCond = queryNode.getCondition();
        if (joinCond == null)
        {
            Assert.isTrue(false);
            return;
        }
        // split the condition columns by how many of them the tree uses
        splitJoinCondition(joinCond, commonColumnsNew, commonColumnsOld, numCommonColumnsOld, treeWithColumns);
        if ((numCommonColumnsOld < numCommonColumns) && (numCommonColumnsOld > 0))
        {
            commonColumnsOld.removeAll(commonColumnsNew);
            unusedColumns.addAll(commonColumnsOld);
        }
    }

    /**
     * True when some tree's non-empty binary-and-leaf set holds every column of match; an empty
     * match counts as held by any tree whose set is non-empty.
     */
    boolean hasFullMatch(SortedSet match)
    {
        JoinTree joinTree = null;
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            joinTree = (JoinTree)it.next();
            SortedSet binaryAndLeafCols = joinTree.getBinaryAndLeafColumns();
            if (binaryAndLeafCols != null && binaryAndLeafCols.size() > 0)
            {
                if (countCommonColumns(binaryAndLeafCols, match) == match.size())
                    return true;
            }
        }
        return false;
    }

    /** adds the columns to the given tree and to the trees it links to */
    public void addColumnsToTree(JoinTree bestTree, SortedSet columns) throws QueryEngineException2
    {
        if (bestTree == null)
        {
            return;
        }
        // Join columns decide whether this tree takes part at all; with none of the requested
        // columns the call ends and no linked tree is visited.
        SortedSet tableColumns = bestTree.getJoinColumns();
        // nothing to do if the tree has none of the columns
        int numCommonColumns = countCommonColumns(tableColumns, columns);
        if (numCommonColumns == 0)
        {
            return;
        }

        // mark the columns used in this tree and enable it
        boolean enableTree = false;
        // Each requested join column is recorded as used, and the tree is enabled once, on the
        // first match, since enabling may move columns to another tree.
        for (Iterator it = tableColumns.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            if (columns.contains(col))
            {
                addIfAbsent(bestTree.getUsedColumns(), col);
                if (!enableTree)
                {
                    enableTree = true;
                    setTreeEnabled(bestTree, true);
                }
            }
        }

        // Example: own columns {a,b} with requested {a,b} stop below; own columns {a} with
        // requested {a,b} go on to the linked trees.
        SortedSet treeWithCols = bestTree.getOwnColumns();
        // if we already have all the columns, we don't have to do anything
        if (treeWithCols.size() == columns.size()
                && countCommonColumns(treeWithCols, columns) == treeWithCols.size())
        {
            return;
        }
        // commonCols starts as a copy of the requested columns and may gain dependent columns
        // below; it is the set offered to linked trees.
        SortedSet commonCols = new TreeSet();
        for (Iterator it = columns.iterator(); it.hasNext();)
        {
            TableDescriptor col = (TableDescriptor)it.next();
            addIfAbsent(commonCols, col);
        }
        SortedSet unusedTableColumns = bestTree.getDependentColumns();
        // collect the columns that are never used in join conditions
        SortedSet complexJoinColumns = new TreeSet();
        // The unused-column analysis runs only with more than one dependent column; an exception
        // from it is asserted and then ignored, leaving complexJoinColumns with whatever was added
        // before it.
        if (unusedTableColumns.size() > 1)
        {
            try
            {
                collectUnusedColumns(bestTree, columns, complexJoinColumns);
            }
            catch (Exception e)
            {
                Assert.isTrue(false);
            }
        }
        // check to see if any tree had all columns
        boolean fullMatch = hasFullMatch(columns);
        // When no tree's binary-and-leaf set covers all requested columns, the dependent columns
        // not excluded above are offered to linked trees as well.
        if (!fullMatch)
        {
            for (Iterator it = unusedTableColumns.iterator(); it.hasNext();)
            {
                TableDescriptor col = (TableDescriptor)it.next();
                if (!complexJoinColumns.contains(col))
                {
                    addIfAbsent(commonCols, col);
                }
            }
        }
        // look through all the trees that this tree points to and see if they
        // have any of the added columns
        List links = bestTree.getLinks();
        // For each linked tree, the offered columns that are among its join columns go to the tree
        // findBestTreeIndex picks for them, which need not be the linked tree itself.
        for (Iterator it = links.iterator(); it.hasNext();)
        {
            Integer id = (Integer)it.next();
            JoinTree linkedTree = getTree(id.intValue());
            if (linkedTree != null)
            {
                SortedSet linkedTreeTableCols = linkedTree.getJoinColumns();
                // find the common columns
                SortedSet linkedCols = new TreeSet();
                boolean addToTree = collectMatchingColumns(commonCols, linkedTreeTableCols, linkedCols);
                if (addToTree)
                {
                    // recurse down the tree
                    JoinTree destTree = getTree(findBestTreeIndex(linkedCols));
                    // getTree returns null for -1, so a column set that no tree holds completely
                    // is not passed on.
                    if (destTree != null)
                    {
                        addColumnsToTree(destTree, linkedCols);
                    }
                }
            }
        }
    }

    void addJoinTree(QueryNode queryNode) throws QueryEngineException2
    {
        if (queryNode == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        // The id is taken before the tree is added; getTree finds trees by list position, so ids
        // and positions agree as long as every created tree is appended.
        JoinTree joinTree = new JoinTree(options, queryNode, nextTreeId);
        nextTreeId++;
        // collect the columns needed for this tree
        SortedSet treeWithCols = joinTree.getDependentColumns();
        SortedSet treeWithoutCols = joinTree.getOwnColumns();
        SortedSet condCols = joinTree.getJoinColumns();
        // The dependent, own and join sets are filled in place through the getters, so the tree is
        // complete before linking starts.
        collectJoinColumns(treeWithCols, treeWithoutCols, condCols, (JoinQueryNode)queryNode);
        // find the trees that have the columns this tree needs
        if (joinTrees.size() > 0)
        {
            // this set is used for determining tree dependencies. We work
            // this set down until all the elements are removed or we can
            // no longer find a dependent tree.
            boolean treeExists = true;
            // missingColumns is a working copy, so the tree's dependent set itself stays whole.
            SortedSet missingColumns = new TreeSet();
            for (Iterator it = treeWithCols.iterator(); it.hasNext();)
            {
                addIfAbsent(missingColumns, (TableDescriptor)it.next());
            }
            // Each round links one tree and removes at least one column, because the chosen tree
            // matched at least one missing column. Example: missing {a,b,c}, tree 0 joins {a,b,x},
            // tree 1 joins {c}: round one links 0 and removes a and b, round two links 1 and
            // empties the set.
            while (missingColumns.size() > 0 && treeExists)
            {
                // reset loop variable
                treeExists = false;
                // the join tree that the matching columns come from
                JoinTree matchingTree = null;
                int maxMatches = 0;
                int minCount = 0;
                // look through all the trees to find the one with the
                // most missing columns
                for (Iterator it = joinTrees.iterator(); it.hasNext();)
                {
                    JoinTree alreadyBuiltTree = (JoinTree)it.next();
                    if (alreadyBuiltTree == null)
                    {
                        Assert.isTrue(false);
                        throw new QueryEngineException2(ErrorMessages.getResources(),
                                "UnexpectedQueryEngineError");
                    }
                    int matches = 0;
                    SortedSet availableCols = alreadyBuiltTree.getJoinColumns();
                    for (Iterator it2 = availableCols.iterator(); it2.hasNext();)
                    {
                        TableDescriptor sourceColumn = (TableDescriptor)it2.next();
                        if (missingColumns.contains(sourceColumn))
                        {
                            matches++;
                        }
                    }
                    // The most missing columns wins; minCount records the tie-break value, which
                    // in single-link mode is the candidate's join column count and otherwise its
                    // columns shared with this tree's join columns.
                    if (matches > maxMatches)
                    {
                        matchingTree = alreadyBuiltTree;
                        maxMatches = matches;
                        if (optimizeForSingleLink)
                        {
                            minCount = availableCols.size();
                        }
                        else
                        {
                            minCount = countCommonColumns(condCols, availableCols);
                        }
                    }
                    else
                    {
                        // Ties keep the earlier tree unless, in single-link mode, the candidate
                        // has fewer join columns, or otherwise shares more columns with this
                        // tree's join columns.
                        if (matches > 0 && matches == maxMatches)
                        {
                            if (optimizeForSingleLink)
                            {
                                int availableColsSize = availableCols.size();
                                if (availableColsSize < minCount)
                                {
                                    matchingTree = alreadyBuiltTree;
                                    maxMatches = matches;
                                    minCount = availableColsSize;
                                }
                            }
                            else // give preference to the tree with more
                            // common columns
                            {
                                int other = countCommonColumns(condCols, availableCols);
                                if (other > minCount)
                                {
                                    matchingTree = alreadyBuiltTree;
                                    maxMatches = matches;
                                    minCount = other;
                                }
                            }
                        }
                    }
                }
                if (matchingTree != null)
                {
                    // Links made here point only to trees already in the list, which have lower
                    // ids than the new tree.
                    joinTree.addLink(matchingTree.getId());
                    // remove the columns that are in the matching tree and
                    // leave
                    // columns that still need to be found for the next round
                    SortedSet availableCols = matchingTree.getJoinColumns();
                    for (Iterator it2 = availableCols.iterator(); it2.hasNext();)
                    {
                        TableDescriptor sourceColumn = (TableDescriptor)it2.next();
                        // make sure to flag that we were able to remove a
                        // column from the missing list.
                        if (missingColumns.remove(sourceColumn))
                        {
                            treeExists = true;
                        }
                    }
                }
            }
        }
        // if we are optimizing for a single link, make sure we have at least one join link
        if ((joinTrees.size() > 0) && optimizeForSingleLink)
        {
            // In single-link mode every tree after the first must depend on some columns;
            // otherwise IllegalManyToOneLink is thrown and the tree is not added.
            if (joinTree.getDependentColumns().size() == 0)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "IllegalManyToOneLink");
            }
        }
        // add the join tree to the list of join trees
        joinTrees.add(joinTree);
    }

    /**
     * Looks for the column by identity over the whole set before calling add; a null column is
     * refused with false, and true means no identical object was present and add was called.
     */
    static boolean addIfAbsent(SortedSet colSet, TableDescriptor col)
    {
        if (col == null)
        {
            Assert.isTrue(false);
            return false;
        }
        for (Iterator it = colSet.iterator(); it.hasNext();)
        {
            TableDescriptor curr = (TableDescriptor)it.next();
            if (curr == col)
            {
                return false;
            }
        }
        colSet.add(col);
        return true;
    }

    /**
     * Adds the condition's SECOND-role columns, skipping duplicates by identity; a null condition
     * adds nothing.
     */
    void collectRightColumns(JoinCondition joinCond, SortedSet rightColumns) throws QueryEngineException2
    {
        if (joinCond == null)
        {
            return;
        }
        for (TableDescriptor col = joinCond.firstColumn(ColumnRole.SECOND); col != null; col = joinCond.nextColumn(ColumnRole.SECOND))
        {
            addIfAbsent(rightColumns, col);
        }
    }

    /**
     * Adds the condition's FIRST-role columns, skipping duplicates by identity; a null condition
     * adds nothing.
     */
    void collectLeftColumns(JoinCondition joinCond, SortedSet leftColumns) throws QueryEngineException2
    {
        if (joinCond == null)
        {
            return;
        }
        for (TableDescriptor col = joinCond.firstColumn(ColumnRole.FIRST); col != null; col = joinCond.nextColumn(ColumnRole.FIRST))
        {
            addIfAbsent(leftColumns, col);
        }
    }

    /**
     * Rank is the number of a tree's join columns beyond the requested ones; the lowest rank wins
     * and ties keep the earlier tree. Example: requested {a,b}, tree 0 joins {a,b,c,d} (rank 2),
     * tree 1 joins {a,b,e} (rank 1): tree 1's id is returned. -1 means no tree holds them all.
     */
    int findBestTreeIndex(SortedSet columns)
    {
        // if there are no columns then the root tree is the best
        if (columns.isEmpty())
        {
            // 0 is returned even when no tree exists; getTree then gives null, which callers
            // report as an error.
            return 0;
        }
        // find the tree that has all the columns and the fewest others
        int findRank = 0;
        int findTree = -1;
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree tree = (JoinTree)it.next();
            if (tree == null)
            {
                Assert.isTrue(false);
                return -1;
            }
            SortedSet treeCols = tree.getJoinColumns();
            int treeRank = findRank;
            // make sure the tree has all the columns
            boolean foundAll = true;
            for (Iterator it2 = columns.iterator(); it2.hasNext() && foundAll;)
            {
                foundAll = treeCols.contains((TableDescriptor)it2.next());
            }
            if (foundAll)
            {
                treeRank = (treeCols.size() - columns.size());
                if (treeRank < findRank || findTree == -1)
                {
                    findRank = treeRank;
                    // The tree's id is returned rather than its loop position; getTree treats the
                    // two as the same.
                    findTree = tree.getId();
                }
            }
        }
        return findTree;
    }

    void addSingleColumnTree(TableDescriptor col, QueryNode root) throws QueryEngineException2
    {
        // The new tree has no root and holds the one column as both own and join column, so
        // findTreeForColumn can return it but findTreeForNode never does.
        JoinTree newTree = new JoinTree(options, null, nextTreeId);
        nextTreeId++;
        SortedSet nonJoinCols = newTree.getOwnColumns();
        SortedSet joinCols = newTree.getJoinColumns();
        nonJoinCols.add(col);
        joinCols.add(col);
        // As in addJoinTree, a later tree in single-link mode must have dependent columns or
        // InvalidJoinTreeNode is thrown and the tree is not added.
        if ((joinTrees.size() > 0) && optimizeForSingleLink)
        {
            if (newTree.getDependentColumns().size() == 0)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "InvalidJoinTreeNode");
            }
        }
        joinTrees.add(newTree);
    }

    /**
     * Walks the node tree depth first, left before right, pruning each node's condition with
     * treeDependent set; each node is judged against the tree that owns it, or against the tree
     * inherited from its parent when none does.
     */
    void collectTreeColumns(JoinTree tree, QueryNode queryNode, SortedSet foundColumns) throws QueryEngineException2
    {
        if (queryNode == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "InvalidJoinTreeNode");
        }
        // find the tree
        JoinTree currTree = null;
        currTree = findTreeForNode(queryNode);
        if (currTree == null)
            currTree = tree;
        // first do the columns in this node's join condition
        JoinCondition joinCond = queryNode.getCondition();
        if (joinCond != null)
        {
            pruneCondition(currTree, joinCond, foundColumns, true);
        }
        QueryNode childQueryNode = queryNode.getLeftNode();
        if (childQueryNode != null)
        {
            // collect all columns in this node
            collectTreeColumns(currTree, childQueryNode, foundColumns);
        }
        childQueryNode = queryNode.getRightNode();
        if (childQueryNode != null)
        {
            // collect all columns in this node
            collectTreeColumns(currTree, childQueryNode, foundColumns);
        }
    }

    void joinColumnsToTree(SortedSet columns) throws QueryEngineException2
    {
        // get the best tree that has these columns
        int bestId = findBestTreeIndex(columns);
        // An empty column set maps to index 0, so with at least one tree the first tree is used.
        JoinTree bestTree = getTree(bestId);
        if (bestTree == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        QueryNode root = bestTree.getRootNode();
        if (root != null)
        {
            collectTreeColumns(bestTree, root, columns);
        }
        // The root is read again after optimizing because optimize may replace it.
        if (optimizeForSingleLink)
        {
            bestTree.optimize();
        }
        collectNodeColumns(bestTree.getRootNode(), columns);
        return;
    }

    /**
     * The left child is handled in the SECOND role and the right child in the FIRST role. In
     * single-link mode the left side goes to mergeSubtree even when null, while a null right side
     * is skipped; attachNode handles null children itself.
     */
    void collectNodeColumns(QueryNode node, SortedSet columns) throws QueryEngineException2
    {
        if (node == null)
        {
            return;
        }
        QueryNode leftNode = node.getLeftNode();
        if (optimizeForSingleLink)
        {
            mergeSubtree(node, leftNode, ColumnRole.SECOND, columns);
        }
        else
        {
            if (!suppressOuterJoins)
            {
                attachNode(node, leftNode, ColumnRole.SECOND, columns);
            }
        }
        QueryNode rightNode = node.getRightNode();
        if (optimizeForSingleLink)
        {
            if (rightNode != null)
            {
                mergeSubtree(node, rightNode, ColumnRole.FIRST, columns);
            }
        }
        else
        {
            if (!suppressOuterJoins)
            {
                attachNode(node, rightNode, ColumnRole.FIRST, columns);
            }
        }
    }

    /**
     * A condition is cleared in place by nulling both operands and setting the operator to NONE.
     * With treeDependent set it is cleared unless both sides refer to trees; without it, it is
     * cleared when either side refers to a tree other than the given one.
     */
    void pruneCondition(JoinTree tree, JoinCondition joinCond, SortedSet foundColumns, boolean treeDependent)
            throws QueryEngineException2
    {
        if (joinCond == null)
        {
            return;
        }
        ConditionOperator operator = joinCond.getOperator();
        // An OR is judged as a whole: checkConditionLinks finds no columns on an OR itself, so
        // with treeDependent set an OR is cleared and without it an OR is kept.
        if (operator == ConditionOperator.OR)
        {
            boolean allIds = true;
            boolean foundTwoCols = checkConditionLinks(tree, joinCond, allIds, treeDependent);
            if ((!treeDependent && foundTwoCols) || (!foundTwoCols && treeDependent))
            {
                // we have an empty conditional
                joinCond.setLeftOperand((ColumnInfo2)null);
                joinCond.setRightOperand((ColumnInfo2)null);
                joinCond.setOperator(ConditionOperator.NONE);
            }
        }
        else if (operator == ConditionOperator.AND)
        {
            // AND branches are pruned separately, so one side can be emptied while the other
            // stays.
            JoinCondition childCond = joinCond.getLeftCondition();
            if (childCond != null)
            {
                pruneCondition(tree, childCond, foundColumns, treeDependent);
            }
            childCond = joinCond.getRightCondition();
            if (childCond != null)
            {
                pruneCondition(tree, childCond, foundColumns, treeDependent);
            }
        }
        else
        {
            boolean allIds = false;
            boolean badCondition = false;
            boolean foundTwoCols = checkConditionLinks(tree, joinCond, allIds, treeDependent);
            // Outside single-link mode a leaf is also cleared when one of its operand columns is
            // not used by any tree.
            if (!optimizeForSingleLink)
            {
                badCondition = isDanglingCondition(tree, joinCond, foundColumns);
            }
            if ((!treeDependent && foundTwoCols) || (!foundTwoCols && treeDependent) || badCondition)
            {
                // we have an empty conditional
                joinCond.setLeftOperand((ColumnInfo2)null);
                joinCond.setRightOperand((ColumnInfo2)null);
                joinCond.setOperator(ConditionOperator.NONE);
            }
        }
        return;
    }

    /**
     * NONE counts as dangling, AND and OR never do, and a leaf dangles when any operand column is
     * missing from every tree's used columns. Example: with used columns {a,b}, a = b is kept and
     * a = c dangles. A null tree or condition gives false.
     */
    boolean isDanglingCondition(JoinTree currTree, JoinCondition joinCond, SortedSet foundColumns)
            throws QueryEngineException2
    {
        if ((currTree == null) || (joinCond == null))
        {
            Assert.isTrue(false);
            return false;
        }
        ConditionOperator op = joinCond.getOperator();
        if (op == ConditionOperator.NONE)
        {
            return true;
        }
        else if ((op == ConditionOperator.OR) || (op == ConditionOperator.AND))
        {
            return false;
        }
        SortedSet treeCols = new TreeSet();
        // add the used columns of all trees
        for (Iterator it = joinTrees.iterator(); it.hasNext();)
        {
            JoinTree joinTree = (JoinTree)it.next();
            if (joinTree != null)
            {
                treeCols.addAll(joinTree.getUsedColumns());
            }
        }
        SortedSet joinRefCols = new TreeSet();
        // add the columns of both operands to one list
        ConditionColumns.addLeftOperandColumns(joinCond, joinRefCols);
        ConditionColumns.addRightOperandColumns(joinCond, joinRefCols);
        for (Iterator it = joinRefCols.iterator(); it.hasNext();)
        {
            TableDescriptor joinColumn = (TableDescriptor)it.next();
            if (!treeCols.contains(joinColumn))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites one side of parentNode so that only trees with used columns stay joined: a column
     * whose tree has no used columns is dropped with the condition, an unused child node is
     * replaced by one of its children or columns, and a used child adds its used columns to
     * allColumns before its own children are handled.
     */
    void attachNode(QueryNode parentNode, QueryNode childJoinNode, ColumnRole columnIndex, SortedSet allColumns)
            throws QueryEngineException2
    {
        Assert.isTrue(!optimizeForSingleLink);
        Assert.isTrue(!suppressOuterJoins);
        TableDescriptor colRef = null;
        // no child node: check to see if there is a column
        if (childJoinNode == null)
        {
            // SECOND means the left side and FIRST the right side, matching how collectNodeColumns
            // calls this method.
            colRef = (columnIndex == ColumnRole.SECOND) ? parentNode.getLeftColumn()
                    : parentNode.getRightColumn();
            // if there is no column for this node, just return
            if (colRef == null)
            {
                return;
            }
            JoinTree columnTree = findTreeForColumn(colRef);
            if (columnTree == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }
            // the column's tree is not used: drop the column and the condition
            if (columnTree.getUsedColumns().isEmpty())
            {
                // Dropping the left column moves the right column into its place; in both cases
                // the right column and the condition are then cleared.
                if (columnIndex == ColumnRole.SECOND)
                {
                    parentNode.setLeftColumn(parentNode.getRightColumn());
                }
                parentNode.setRightColumn(null);
                parentNode.setCondition(null);
            }
        }
        else
        // it is a join node, so collect all the tree columns
        {
            JoinTree join = findTreeForNode(childJoinNode);
            if (join == null)
            {
                Assert.isTrue(false);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }
            // The child tree's used columns join allColumns before descending, so deeper rewrites
            // treat them as needed.
            boolean treeHasDependencies = !join.getUsedColumns().isEmpty();
            if (treeHasDependencies)
            {
                // add all the columns that must exist in order for
                // this tree to exist
                for (Iterator it = join.getUsedColumns().iterator(); it.hasNext();)
                {
                    TableDescriptor col = (TableDescriptor)it.next();
                    if (!allColumns.contains(col))
                    {
                        allColumns.add(col);
                    }
                }
                if (optimizeForSingleLink)
                {
                    join.optimize();
                    childJoinNode = join.getRootNode();
                }
                collectNodeColumns(childJoinNode, allColumns);
            }
            else
            {
                QueryNode newJoinNode = null;
                QueryNode joinL = childJoinNode.getLeftNode();
                TableDescriptor colL = childJoinNode.getLeftColumn();
                QueryNode joinR = childJoinNode.getRightNode();
                TableDescriptor colR = childJoinNode.getRightColumn();
                TableDescriptor newColRef = null;
                // With two child nodes, the left one is kept if its tree's join columns share any
                // column with allColumns, otherwise the right one.
                if (joinL != null && joinR != null)
                {
                    // select the child node whose tree has one of the columns
                    JoinTree subtree = findTreeForNode(joinL);
                    if (subtree == null)
                    {
                        Assert.isTrue(false);
                        throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
                    }
                    SortedSet treeCols = subtree.getJoinColumns();
                    boolean useLeftTree = false;
                    for (Iterator it = allColumns.iterator(); it.hasNext() && !useLeftTree;)
                    {
                        if (treeCols.contains((TableDescriptor)it.next()))
                        {
                            useLeftTree = true;
                        }
                    }
                    newJoinNode = (useLeftTree) ? joinL : joinR;
                }
                else if (colL != null)
                {
                    // With only a left column, a column whose tree has used columns is kept as a
                    // plain column; otherwise the right column and right node take its place. The
                    // right-column branch mirrors this.
                    boolean preferLeft = !findTreeForColumn(colL).getUsedColumns().isEmpty();
                    if (preferLeft)
                    {
                        newColRef = colL;
                    }
                    else
                    {
                        newColRef = colR;
                        newJoinNode = joinR;
                    }
                }
                else if (colR != null)
                {
                    boolean preferRight = !findTreeForColumn(colR).getUsedColumns().isEmpty();
                    if (preferRight)
                    {
                        newColRef = colR;
                    }
                    else
                    {
                        newJoinNode = joinL;
                        newColRef = colL;
                    }
                }
                // The chosen node or column takes the child's place on the same side; the column
                // is set only when no node was chosen.
                if (columnIndex == ColumnRole.SECOND)
                {
                    parentNode.setLeftNode(newJoinNode);
                    if (newJoinNode == null)
                    {
                        parentNode.setLeftColumn(newColRef);
                    }
                }
                else
                {
                    Assert.isTrue((columnIndex == ColumnRole.FIRST));
                    parentNode.setRightNode(newJoinNode);
                    if (newJoinNode == null)
                    {
                        parentNode.setRightColumn(newColRef);
                    }
                }
                // Recursing on the replacement repeats the checks one level lower; each call moves
                // to a child of the previous child, so the walk ends.
                attachNode(parentNode, newJoinNode, columnIndex, allColumns);
                return;
            }
        }
    }

    /**
     * Single-link counterpart of attachNode: walks down from childJoinNode, preferring left
     * children, until a node owned by some tree is met, moving conditions that touch other trees'
     * columns into parentTree on the way. When a subtree is found, its link node is detached, its
     * condition and join type move to parentTree, and the subtree's nodes are then processed.
     */
    void mergeSubtree(QueryNode parentNode, QueryNode childJoinNode, ColumnRole columnIndex, SortedSet allColumns)
            throws QueryEngineException2
    {
        Assert.isTrue(optimizeForSingleLink);
        JoinTree parentTree = findTreeForNode(parentNode);
        if (parentTree == null)
        {
            Assert.isTrue(false);
            throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
        }
        JoinTree subTree = null;
        // this node will hold the subnode connecting to the subtree
        QueryNode subQueryNode = parentNode;
        QueryNode currQueryNode = childJoinNode;
        boolean isAnyJoinedSeparately = false;
        while ((subTree == null) && (currQueryNode != null))
        {
            // subQueryNode trails one step behind currQueryNode, so when a tree is found
            // subQueryNode is the node directly above it.
            subTree = findTreeForNode(currQueryNode);
            if (subTree == null)
            {
                JoinCondition cd = subQueryNode.getCondition();
                JoinType2 type = subQueryNode.getJoinType();
                SortedSet joinColumns = new TreeSet();
                ConditionColumns.addLeftOperandColumns(cd, joinColumns);
                ConditionColumns.addRightOperandColumns(cd, joinColumns);
                isAnyJoinedSeparately = false;
                // One condition column outside parentTree is enough to copy the condition and its
                // join type into parentTree and then prune it there with treeDependent off.
                for (Iterator it = joinColumns.iterator(); it.hasNext() && !isAnyJoinedSeparately;)
                {
                    TableDescriptor joinCol = (TableDescriptor)it.next();
                    if (findTreeForColumn(joinCol) != parentTree)
                    {
                        isAnyJoinedSeparately = true;
                        parentTree.addCondition(cd);
                        parentTree.setJoinType(type);
                    }
                }
                if (isAnyJoinedSeparately)
                {
                    pruneCondition(parentTree, cd, allColumns, false);
                }
                subQueryNode = currQueryNode;
                // The walk goes left when a left node exists, otherwise right, and stops after a
                // leaf.
                QueryNode tmp = subQueryNode.getLeftNode();
                if (tmp == null)
                {
                    tmp = subQueryNode.getRightNode();
                }
                currQueryNode = tmp;
            }
        }
        // With no child to walk, the parent's left column decides: its tree becomes the subtree
        // only when it is a tree other than parentTree.
        if ((childJoinNode == null) && (subTree == null))
        {
            JoinTree colTree = findTreeForColumn(parentNode.getLeftColumn());
            // the column of this node is in the same tree
            if (colTree == parentTree)
            {
                colTree = null;
            }
            subTree = colTree;
        }
        // use the tree of the last node's column if it holds only that column
        if ((subTree == null) && (currQueryNode == null) && (subQueryNode != null))
        {
            // This fallback applies only after the walk ran past a leaf without meeting an owned
            // node; a tree with more than one join column is rejected.
            subTree = findTreeForColumn(subQueryNode.getLeftColumn());
            if (subTree != null)
            {
                if (subTree.getJoinColumns().size() > 1)
                {
                    subTree = null;
                }
            }
        }
        if (subTree == null)
            return;
        Assert.isTrue((subQueryNode != null));
        // Detaching the left node cuts the subtree off the walked chain, and a right column then
        // becomes the left column.
        subQueryNode.setLeftNode(null);
        TableDescriptor col = subQueryNode.getRightColumn();
        if (col != null)
        {
            subQueryNode.setLeftColumn(col);
            subQueryNode.setRightColumn(null);
        }
        // The link condition and join type are moved to parentTree and cleared on the node, so the
        // condition is not kept in both places.
        parentTree.addCondition(subQueryNode.getCondition());
        parentTree.setJoinType(subQueryNode.getJoinType());
        subQueryNode.setCondition(null);
        if (true)
        {
            if (optimizeForSingleLink)
            {
                subTree.optimize();
                currQueryNode = subTree.getRootNode();
            }
            // The subtree is optimized and walked from its possibly new root; its dependent
            // columns are first applied to every tree and then serve as allColumns for that walk.
            applyToAllTrees(subTree.getDependentColumns());
            collectNodeColumns(currQueryNode, subTree.getDependentColumns());
        }
    }

    /**
     * Looks a tree up by list position; a negative or too large id gives null instead of an
     * exception.
     */
    JoinTree getTree(int treeId)
    {
        if ((treeId < 0) || treeId >= joinTrees.size())
        {
            return null;
        }
        return (JoinTree)joinTrees.get(treeId);
    }

    /**
     * Only leaf conditions are inspected; AND and OR leave both flags false. A side counts when it
     * is an expression whose column, or first list item, belongs to a tree other than joinTree, or
     * to any tree when treeDependent is set. Example: a = b with a in joinTree and b in another
     * tree gives true in both modes; with b in no tree, false in both.
     */
    boolean checkConditionLinks(JoinTree joinTree, JoinCondition joinCond, boolean useAnd, boolean treeDependent)
            throws QueryEngineException2
    {
        boolean foundLeftCol = false;
        boolean foundRightCol = false;
        ConditionOperator op = joinCond.getOperator();
        if ((op != ConditionOperator.OR) && (op != ConditionOperator.AND))
        {
            if (joinCond.getLeftOperandKind() == OperandKind.EXPRESSION)
            {
                ColumnInfo2 colInfo = joinCond.getLeftOperand();
                // A missing operand ends the check with false for the whole condition, even if the
                // other side would count.
                if (colInfo == null)
                    return false;
                TableDescriptor col = null;
                final ExpressionKind colType = colInfo.getKind();
                if (colType == ExpressionKind.COLUMN)
                {
                    col = colInfo.getColumn();
                }
                else
                {
                    if (colType != ExpressionKind.LIST)
                    {
                        Assert.isTrue(false);
                        return false;
                    }
                    Assert.isTrue(colType == ExpressionKind.LIST);
                    // For a list only its first item is looked up.
                    col = (TableDescriptor)((ListExpression)colInfo).getItems().get(0);
                }
                Assert.isTrue(col != null);
                JoinTree referTree = findTreeForColumn(col);
                foundLeftCol = (referTree != null) && ((referTree != joinTree) || treeDependent);
            }
            if (joinCond.getRightOperandKind() == OperandKind.EXPRESSION)
            {
                ColumnInfo2 colInfo = joinCond.getRightOperand();
                if (colInfo == null)
                    return false;
                TableDescriptor col = null;
                final ExpressionKind colType = colInfo.getKind();
                if (colType == ExpressionKind.COLUMN)
                {
                    col = colInfo.getColumn();
                }
                else
                {
                    if (colType != ExpressionKind.LIST)
                    {
                        Assert.isTrue(false);
                        return false;
                    }
                    Assert.isTrue(colType == ExpressionKind.LIST);
                    col = (TableDescriptor)((ListExpression)colInfo).getItems().get(0);
                }
                Assert.isTrue((col != null));
                JoinTree referTree = findTreeForColumn(col);
                foundRightCol = (referTree != null) && ((referTree != joinTree) || treeDependent);
            }
        }
        // if column dependency is set, both sides must refer to a tree
        if (!treeDependent)
            return (foundLeftCol || foundRightCol);
        else
            return (foundLeftCol && foundRightCol);
    }

    /**
     * Depth-first search along links that returns true as soon as any reachable tree has used
     * columns; trees without used columns are looked through to their own links, and a missing
     * linked tree is asserted and skipped.
     */
    boolean hasLeafLinks(JoinTree baseTree)
    {
        boolean hasLeaf = false;
        JoinTree tree = null;
        for (Iterator it = baseTree.getLinks().iterator(); it.hasNext() && !hasLeaf;)
        {
            tree = getTree(((Integer)it.next()).intValue());
            if (tree != null)
            {
                // see whether the pointed to tree is a leaf one.
                if (!tree.getUsedColumns().isEmpty())
                {
                    hasLeaf = true;
                }
                // otherwise check the trees it links to
                else
                {
                    hasLeaf = hasLeafLinks(tree);
                }
            }
            else
            {
                Assert.isTrue(false);
            }
        }
        return hasLeaf;
    }

    /**
     * Builds a chain of tree ids from startTree downwards: its links are reduced pairwise to a
     * common tree with compareTrees, and that tree is appended and followed. Since addJoinTree
     * links a tree only to trees already built, which have lower ids, each step moves to a lower
     * id and the chain ends.
     */
    void collectTreePath(JoinTree startTree, List treePath)
    {
        if (startTree == null)
        {
            Assert.isTrue(false);
            return;
        }
        // add the current tree to the list
        treePath.add(new Integer(startTree.getId()));
        // find the common tree of all linked trees and follow it
        List links = startTree.getLinks();
        int maxId = -1;
        for (Iterator it = links.iterator(); it.hasNext();)
        {
            Integer id = (Integer)it.next();
            // Example: links 3 and 2 whose paths are [3,1,0] and [2,1,0] reduce to 1; if
            // compareTrees returns -1, the next link id is taken as it stands.
            if (maxId < 0)
            {
                maxId = id.intValue();
            }
            else
            {
                maxId = compareTrees(maxId, id.intValue());
            }
        }
        if (maxId >= 0)
        {
            treePath.add(new Integer(maxId));
            collectTreePath(getTree(maxId), treePath);
        }
    }

    /**
     * Negative ids are refused with -1; otherwise both ids are resolved and their common tree is
     * returned.
     */
    int compareTrees(int leftTreeId, int rightTreeId)
    {
        if ((leftTreeId < 0) || (rightTreeId < 0))
        {
            Assert.isTrue(false);
            return -1;
        }
        JoinTree leftTree = getTree(leftTreeId);
        JoinTree rightTree = getTree(rightTreeId);
        return findCommonTree(leftTree, rightTree);
    }

    /**
     * Returns the first id on leftTree's path that also appears on rightTree's path, or -1.
     * Example: paths [3,1,0] and [2,1,0] give 1; a null tree gives -1 at once.
     */
    int findCommonTree(JoinTree leftTree, JoinTree rightTree)
    {
        final int foundNone = -1;
        int foundMin = foundNone;
        if ((leftTree == null) || (rightTree == null))
            return foundMin;
        List leftList = new ArrayList();
        collectTreePath(leftTree, leftList);
        List rightList = new ArrayList();
        collectTreePath(rightTree, rightList);
        Integer treeId;
        for (Iterator it = leftList.iterator(); it.hasNext() && (foundMin < 0);)
        {
            treeId = (Integer)it.next();
            for (Iterator it2 = rightList.iterator(); it2.hasNext() && (foundMin < 0);)
            {
                Integer curr = (Integer)it2.next();
                if (curr.intValue() == treeId.intValue())
                {
                    foundMin = curr.intValue();
                }
            }
        }
        return foundMin;
    }
}
