package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A Join Group holds a join node and the tables joined by it, and builds a QueryBlock for those tables.
 */
class JoinGroup extends QEBase
{
    protected int depth = 0;
    /**
     * These TreeSets have no comparator, so the tables must be mutually comparable, and contains
     * and add go by compareTo. The sort order is also the iteration order used by buildQueryBlock
     * and absorbMatchingTables.
     */
    protected SortedSet<ITable> leftTables = new TreeSet<ITable>();
    protected SortedSet<ITable> candidateTables = new TreeSet<ITable>();
    protected SortedSet<ITable> rightTables = new TreeSet<ITable>();
    protected SortedSet<ITable> joinedTables = new TreeSet<ITable>();
    protected SortedSet<ITable> pendingTables = new TreeSet<ITable>();

    protected IJoinNode joinNode = null;
    /**
     * Set by buildQueryBlock from the best dependency's join node. cloneJoinNode replaces it with
     * a copy.
     */
    protected IJoinNode joinNodeClone = null;

    protected QueryPlan queryBlock = null;
    protected ILinkNode linkNode = null;
    protected JoinType joinType = JoinType.unknown;
    protected List<Integer> positions = new ArrayList<Integer>();
    protected boolean absorbed;


    JoinGroup(Session session, IJoinNode joinNode, int depth)
    {
        super(session);
        this.joinNode = joinNode;
        this.depth = depth;
    }

    boolean isAbsorbed()
    {
        return this.absorbed;
    }

    void setAbsorbed(boolean b)
    {
        this.absorbed = b;
    }

    boolean hasJoinedTables()
    {
        return !joinedTables.isEmpty();
    }

    IJoinNode getJoinNode()
    {
        return joinNode;
    }

    int getDepth()
    {
        return depth;
    }

    SortedSet<ITable> getPendingTables()
    {
        return pendingTables;
    }

    SortedSet<ITable> getJoinedTables()
    {
        return joinedTables;
    }

    SortedSet<ITable> getLeftTables()
    {
        return leftTables;
    }

    SortedSet<ITable> getCandidateTables()
    {
        return candidateTables;
    }

    SortedSet<ITable> getRightTables()
    {
        return rightTables;
    }

    QueryPlan getQueryBlock()
    {
        return queryBlock;
    }

    void addPosition(int position)
    {
        positions.add(new Integer(position));
    }

    List<Integer> getPositions()
    {
        return positions;
    }

    /**
     * Add the candidate tables that match a table of the given set to the joined tables.
     * 
     * @return <code>true</code> if any candidate table matched.
     */
    boolean absorbMatchingTables(SortedSet<ITable> absorberTables)
    {
        // A candidate matches if absorberTables contains it or holds the same object. For
        // tableRelationJoin, an absorber table sharing the candidate's non-null connection object
        // also matches. Matches go into joinedTables, but candidates are not removed. The result
        // is true if any candidate matched.
        boolean sameGroup = false;
        boolean useTableRelations = false;
        JoinType joinType = JoinType.unknown;
        if (joinNode != null)
            joinType = joinNode.getJoinType();
        if (joinType == JoinType.tableRelationJoin)
            useTableRelations = true;
        // for each candidate
        for (ITable candidate : candidateTables)
        {
            boolean foundGroupTable = false;
            IConnection connection = candidate.getConnection();
            Iterator<ITable> i = absorberTables.iterator();
            // check if common with set of tables
            if (absorberTables.contains(candidate))
                foundGroupTable = true;
            while (i.hasNext() && !foundGroupTable) // while not found
            {
                ITable inTable = i.next();

                // With table relation joins, a table from the same connection matches as well
                if (useTableRelations)
                {
                    if (candidate == inTable)
                        foundGroupTable = true;
                    // check connections as well
                    if (connection != null && inTable.getConnection() == connection)
                        foundGroupTable = true;
                }
                else
                {
                    if (candidate == inTable)
                        foundGroupTable = true;
                }

            } // end while
            if (foundGroupTable)
            { // found in set
                // add to this set of tables as well
                if (!joinedTables.contains(candidate))
                    joinedTables.add(candidate);
                sameGroup = true;
            }
        } // end for each candidate
        return sameGroup;
    }

    /**
     * Build the query block for the joined tables, or return the one built before. The connection of the block is
     * taken from the last joined table.
     * 
     * @throws QueryEngineException Thrown when the query block cannot be built.
     */
    QueryPlan buildQueryBlock() throws QueryEngineException
    {
        // if we've already built then return the built query plan
        if (queryBlock != null)
            return queryBlock;

        // The first built plan is cached and returned, so later changes to joinedTables, linkNode
        // or joinType do not reach it.
        QueryPlan queryPlan = new QueryPlan(session);

        // Add each table to the query block.
        ITable table = null;
        Iterator<ITable> it = joinedTables.iterator();
        while (it.hasNext())
        {
            table = it.next();
            if (table == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000737", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            queryPlan.addTable(table);
        }

        // if the table doesn't have a connection, there is a problem
        if (!(table.getConnection() instanceof Connection))
        {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000738", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }

        // set the QueryBlock connection and query style
        queryPlan.setConnection((Connection) table.getConnection());
        // Runs after all tables are added, because the query type depends on them. The connection
        // comes from the last table in sort order and must be a Connection instance.
        queryPlan.determineQueryType();

        if (joinNode != null)
        {
            DependencyGraph dg = new DependencyGraph(session, false, false);

            JoinNode.collapseLeafSubtrees(joinNode);

            // The dependency graph works on a clone of the node tree
            IJoinNode cloneTree = null;
            try
            {
                // The dependency graph works on this copy, taken after collapseSingleTables has
                // run on joinNode.
                cloneTree = (IJoinNode) joinNode.clone();
            }
            catch (CloneNotSupportedException ex)
            {
                throw new QueryEngineException("JRC00000739", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            dg.addJoinNodes(cloneTree);
            dg.linkTables(joinedTables);
            dg.assignTables(joinedTables);

            // Without a resolvable root the build fails. When joinNode is null this block is
            // skipped and joinNodeClone keeps its current value.
            JoinGroup root = dg.getDependency(dg.findBestDependency(joinedTables));
            if (root == null)
            {
                throw new QueryEngineException("JRC00000740", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            this.joinNodeClone = root.joinNode;
        }

        queryPlan.setJoinNode(joinNodeClone);
        queryPlan.setLinkNode(linkNode);
        // joinType must be set through setJoinType before the first build.
        queryPlan.setInnerJoin(joinType);

        // Cache the query block for re-use.
        queryBlock = queryPlan;
        return queryBlock;
    }

    void addLinkNode(ILinkNode linkNode) throws QueryEngineException
    {
        ILinkNode anotherLinkNode = null;
        if (linkNode != null)
        {
            try
            {
                // A copy is stored, so later changes to the caller's node do not affect this
                // group.
                anotherLinkNode = (ILinkNode) linkNode.clone();
            }
            catch (CloneNotSupportedException cloneEx)
            {
                throw new UnsupportedOperationException(cloneEx);
            }

        }

        // Simple case, just one link node here
        if (this.linkNode == null)
            this.linkNode = anotherLinkNode;

        // Multiple link nodes - insert AND node with current LinkNode 
        else
        {
            // Each extra node nests to the left: after a, b and c the result is ((a AND b) AND c).
            ILinkNode lcAnd = session.getLinkNode();
            lcAnd.setOperator(LinkOperator.and);
            lcAnd.setLeftNode(this.linkNode);
            lcAnd.setRightNode(anotherLinkNode);
            this.linkNode = lcAnd;
        }

    }

    void setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
    }

    JoinType getJoinType()
    {
        return joinType;
    }

    void cloneJoinNode() throws QueryEngineException
    {
        // Does nothing until buildQueryBlock has set joinNodeClone. A block built earlier keeps
        // the previous node.
        if (this.joinNodeClone != null)
        {
            IJoinNode cloneTree = null;
            try
            {
                cloneTree = (IJoinNode) this.joinNodeClone.clone();
            }
            catch (CloneNotSupportedException ex)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000741", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            this.joinNodeClone = cloneTree;
        }
    }

    void collectTables(SortedSet<ITable> tables)
    {
        collectTables(tables, joinNode);
    }

    /**
     * Adds all non-null ITables found in a joinNode tree to the given set.
     */
    private void collectTables(SortedSet<ITable> tables, IJoinNode node)
    {
        // A null subtree ends the recursion. Tables are added through DependencyGraph.addTable
        // rather than directly to the set.
        if (node == null)
            return;
        // add current nodes interface pointers
        ITable fromTable = node.getLeftTable();
        if (fromTable != null)
        {
            DependencyGraph.addTable(tables, fromTable);
        }
        ITable toTable = node.getRightTable();
        if (toTable != null)
            DependencyGraph.addTable(tables, toTable);
        // recurse subtrees
        collectTables(tables, node.getLeftNode());
        collectTables(tables, node.getRightNode());
    }

}
