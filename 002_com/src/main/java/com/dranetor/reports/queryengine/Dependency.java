/*
 * Models one node of a dependency graph built over a join tree: it tracks the tables it adds,
 * which of them a caller needs, and the ids of other dependencies it relies on. checkNeeded fills
 * internalTablesNeeded from tablesAdded. buildQuery then turns those needed tables into a cached
 * QueryPlan, taking its join tree from a fresh DependencyGraph built on a clone.
 * addExternalLinkTree and setExternalJoinType must run before buildQuery, because their values are
 * copied into the plan only when it is first built.
 */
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

class Dependency extends QEBase
{

    /**
     * All table sets start empty and the external join type starts as unknown. The join tree node
     * may be null; buildQuery then skips the graph rebuild and checkNeeded never treats the join
     * as a relation join.
     */
    Dependency(Session session, IJoinNode joinTreeNode, int nodeId)
    {
        super(session);
        id = 0;
        tablesSupplied = new TreeSet<ITable>();
        tablesAdded = new TreeSet<ITable>();
        externalTablesNeeded = new TreeSet<ITable>();
        internalTablesNeeded = new TreeSet<ITable>();
        alreadyLinkedTables = new TreeSet<ITable>();
        theJoinTreeNode = null;
        qeJoinTree = null;
        queryNode = null;
        externalLinkTree = null;
        externalJoinType = JoinType.unknown;
        depIdArray = new ArrayList<Integer>();
        theJoinTreeNode = joinTreeNode;
        id = nodeId;
    }

    boolean getUsingLinks()
    {
        return usingLinks;
    }

    void setUsingLinks(boolean usingLinks)
    {
        this.usingLinks = usingLinks;
    }

    /**
     * True once at least one table has been recorded in internalTablesNeeded, normally by
     * checkNeeded.
     */
    boolean isNeeded()
    {
        return !internalTablesNeeded.isEmpty();
    }

    IJoinNode getJoinTreeNode()
    {
        return theJoinTreeNode;
    }

    int getNodeId()
    {
        return id;
    }

    /**
     * These getters hand out the live sets, so a caller that adds to one changes this dependency
     * directly.
     */
    SortedSet<ITable> getAlreadyLinkedTables()
    {
        return alreadyLinkedTables;
    }

    SortedSet<ITable> getInternalTablesNeeded()
    {
        return internalTablesNeeded;
    }

    SortedSet<ITable> getTablesSupplied()
    {
        return tablesSupplied;
    }

    SortedSet<ITable> getTablesAdded()
    {
        return tablesAdded;
    }

    SortedSet<ITable> getExternalTablesNeeded()
    {
        return externalTablesNeeded;
    }

    QueryPlan getQueryNode()
    {
        return queryNode;
    }

    /**
     * Ids are appended in call order, and repeated ids are kept.
     */
    void setDependantOn(int dependencyId)
    {
        depIdArray.add(new Integer(dependencyId));
    }

    List<Integer> getDependantIdList()
    {
        return depIdArray;
    }

    /**
     * Records each table of tablesAdded that the given set needs and reports whether any matched
     * on this call. With tablesAdded {A, B} and tables {A}, A is recorded and true is returned.
     * Under a table relation join, B is recorded as well when its non-null connection is the same
     * object as the connection of some table in the set.
     */
    boolean checkNeeded(SortedSet<ITable> tables)
    {
        boolean needed = false;
        boolean relationJoin = false;
        JoinType joinType = JoinType.unknown;
        if (theJoinTreeNode != null)
            joinType = theJoinTreeNode.getJoinType();
        // For table relation joins, tables sharing a connection count as matching
        if (joinType == JoinType.tableRelationJoin)
            relationJoin = true;
        for (Iterator iterator = tablesAdded.iterator(); iterator.hasNext();)
        {
            boolean found = false;
            ITable table = (ITable)iterator.next();
            IConnection connection = table.getConnection();
            Iterator otherIterator = tables.iterator();
            // contains relies on the sorted set's ordering, so the identity and connection scan
            // below runs only when that lookup misses.
            if (tables.contains(table))
                found = true;
            while (otherIterator.hasNext() && !found)
            {
                ITable otherTable = (ITable)otherIterator.next();
                if (table == otherTable)
                    found = true;
                // Connections are compared by reference, and a null connection never matches.
                if (relationJoin && connection != null && otherTable.getConnection() == connection)
                    found = true;
            }

            if (found)
            {
                if (!internalTablesNeeded.contains(table))
                    internalTablesNeeded.add(table);
                // Returns true even when the table was already recorded by an earlier call.
                needed = true;
            }
        }

        return needed;
    }

    /**
     * Builds the plan once and then returns the same instance, so later changes to links, join
     * type or needed tables do not reach it.
     */
    QueryPlan buildQuery()
        throws QueryEngineException
    {
        if (queryNode != null)
            return queryNode;
        QueryPlan node = new QueryPlan(session);
        ITable table = null;
        // node.addTable runs after each pass of the body, so a null table throws before it is
        // added. After the loop, table holds the last needed table, which requires
        // internalTablesNeeded to be non-empty.
        for (Iterator iterator = internalTablesNeeded.iterator(); iterator.hasNext(); node.addTable(table))
        {
            table = (ITable)iterator.next();
            if (table == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000737", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
        }

        // The plan's connection comes from the last table in set order and must be the concrete
        // Connection class.
        IConnection connection = table.getConnection();
        if (!(connection instanceof Connection))
        {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000738", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        node.setConnection((Connection)connection);
        node.determineQueryType();
        if (theJoinTreeNode != null)
        {
            DependencyGraph graph = new DependencyGraph(session, false, false);
            // Useless join nodes are removed from the stored tree before cloning, so the graph
            // sees the trimmed shape.
            JoinNode.RemoveUselessJoinNodes(theJoinTreeNode);
            IJoinNode joinTreeCopy = null;
            try
            {
                joinTreeCopy = (IJoinNode)theJoinTreeNode.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new QueryEngineException("JRC00000739", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            // The graph is built from the copy, then marked and trimmed to the needed tables. It
            // is then searched for the covering dependency, whose join tree becomes the plan's.
            graph.buildDependencies(joinTreeCopy);
            graph.markNeeded(internalTablesNeeded);
            graph.trim(internalTablesNeeded);
            int dependencyId = graph.searchGraph(internalTablesNeeded);
            Dependency dependency = graph.getDependency(dependencyId);
            if (dependency == null)
                throw new QueryEngineException("JRC00000740", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            qeJoinTree = dependency.theJoinTreeNode;
        }
        node.setJoinTree(qeJoinTree);
        node.setParentRowsetLinks(externalLinkTree);
        node.setParentJoinType(externalJoinType);
        queryNode = node;
        return queryNode;
    }

    /**
     * Stores a clone of the given link tree. Each later call nests the links gathered so far on
     * the left of a new AND node, so L1, L2 and L3 give AND(AND(L1, L2), L3). A clone failure is
     * rethrown unchecked here, unlike the other clone sites.
     */
    void addExternalLinkTree(ILinkNode linkNode)
        throws QueryEngineException
    {
        ILinkNode linkCopy = null;
        if (linkNode != null)
            try
            {
                linkCopy = (ILinkNode)linkNode.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new UnsupportedOperationException(e);
            }
        if (externalLinkTree == null)
        {
            externalLinkTree = linkCopy;
        } else
        {
            // Combine the existing links and the new ones under an AND node
            ILinkNode andNode = session.createLinkNode();
            andNode.setOperator(LinkOperator.and);
            andNode.setLeftNode(externalLinkTree);
            andNode.setRightNode(linkCopy);
            externalLinkTree = andNode;
        }
    }

    void setExternalJoinType(JoinType externalJoinType)
    {
        this.externalJoinType = externalJoinType;
    }

    JoinType getExternalJoinType()
    {
        return externalJoinType;
    }

    /**
     * Replaces qeJoinTree with its own clone. Does nothing until buildQuery has set a join tree.
     */
    void duplicateQEJoin()
        throws QueryEngineException
    {
        if (qeJoinTree != null)
        {
            IJoinNode joinTreeCopy = null;
            try
            {
                joinTreeCopy = (IJoinNode)qeJoinTree.clone();
            }
            catch (CloneNotSupportedException e)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000741", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            qeJoinTree = joinTreeCopy;
        }
    }

    void getLinkedTables(SortedSet<ITable> tables)
    {
        getLinkedTables(tables, theJoinTreeNode);
    }

    /**
     * Pre-order walk that adds the left and right table of every node, then recurses into both
     * children. A null node ends that branch.
     */
    private void getLinkedTables(SortedSet<ITable> tables, IJoinNode joinNode)
    {
        if (joinNode == null)
            return;
        ITable fromTable = joinNode.getLeftTable();
        if (fromTable != null)
            DependencyGraph.addTable(tables, fromTable);
        ITable toTable = joinNode.getRightTable();
        if (toTable != null)
            DependencyGraph.addTable(tables, toTable);
        getLinkedTables(tables, joinNode.getLeftNode());
        getLinkedTables(tables, joinNode.getRightNode());
    }

    protected boolean usingLinks;
    protected int id;
    protected SortedSet<ITable> tablesSupplied;
    protected SortedSet<ITable> tablesAdded;
    protected SortedSet<ITable> externalTablesNeeded;
    protected SortedSet<ITable> internalTablesNeeded;
    protected SortedSet<ITable> alreadyLinkedTables;
    protected IJoinNode theJoinTreeNode;
    /**
     * Join tree picked by buildQuery from the rebuilt graph. Stays null when there is no join tree
     * node.
     */
    protected IJoinNode qeJoinTree;
    protected QueryPlan queryNode;
    protected ILinkNode externalLinkTree;
    protected JoinType externalJoinType;
    protected List<Integer> depIdArray;
}
