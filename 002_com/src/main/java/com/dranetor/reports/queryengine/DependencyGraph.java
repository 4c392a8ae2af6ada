/*
 * Partitions a join tree into Dependency records. Each record owns the tables it adds and lists
 * the ids of the earlier dependencies that supply the tables it imports. The resulting graph is
 * then used to mark which dependencies a requested table set needs, to strip joins and links that
 * serve no needed table, and to assemble the needed dependencies into a tree of QueryNode objects.
 * The calls go in order: buildDependencies fills dependencyList, markNeeded records needed tables
 * inside each dependency, and buildQueryTree trims and then builds. All methods share
 * dependencyList, whose list position serves as a dependency's node id, along with nextId and
 * tableToQueryNodeMap. The doingXData flag turns on splitting by data source and the alternate
 * trimming paths.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * No method in this class assigns enforceingJoins, so it stays false unless set from outside; when
 * true and not in XData mode, markNeeded skips the graph walk and trimJoinTree leaves the tree as
 * it is.
 */
public class DependencyGraph extends QEBase {

    /**
     * The two mode flags are fixed here; noXData matters only when doingXData is set, because
     * isXDataSource returns before reading it otherwise.
     */
    public DependencyGraph(Session session, final boolean doingXData, final boolean noXData) {
        super(session);
        this.doingXData = doingXData;
        this.noXData = noXData;
    }

    /**
     * Turns the join tree into dependencies by visiting the nodes that JoinNode.AddJoinNodes
     * collects. A node judged to stay on the current source becomes the pending node. A node that
     * starts a new source first flushes the pending node as a join-node dependency, then either
     * adds its from table as a one-table dependency or keeps itself pending. Example outside XData
     * mode, where every node counts as a new source: a node joining table A to table B adds a
     * dependency for A and leaves the node pending, to be flushed by the next node or by the final
     * step.
     */
    void buildDependencies(final IJoinNode rootNode) throws QueryEngineException {
        if (rootNode == null) {
            throw new QueryEngineException("JRC00000714", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        // prevJoinNode is the pending join node not yet turned into a dependency; conn is the
        // connection of the current source, carried from one iteration to the next through
        // ConnectionHolder.
        IJoinNode prevJoinNode = null;
        IConnection conn = null;
        List list = new ArrayList<IJoinNode>();
        JoinNode.AddJoinNodes(rootNode, list);

        for (final IJoinNode joinNode : (List<IJoinNode>) list) {
            // A fresh holder is seeded with the running connection each time, because
            // isXDataSource both reads the previous connection and writes back the one it found.
            final ConnectionHolder connHolder = new ConnectionHolder();
            connHolder.connection = conn;
            final boolean isXDataPossible = this.isXDataSource(joinNode, prevJoinNode, connHolder);
            conn = connHolder.connection;
            // Same source: the node replaces the pending one without flushing it, so only the
            // latest node of such a run is later passed to addDependency.
            if (!isXDataPossible) {
                // still the same source: keep collecting into the pending join node
                prevJoinNode = joinNode;
                continue;
            }
            // A new source begins here, so the pending node becomes its own dependency before this
            // node is handled, and the connection is reset so the next source check starts with
            // none.
            if (prevJoinNode != null) {
                this.addDependency(prevJoinNode);
                prevJoinNode = null;
                conn = null;
            }
            // Tables are read only when the operand type says table; other operand types leave
            // these null.
            ITable fromTable = null;
            if (joinNode.getFromOperandType() == JoinOperandType.table) {
                fromTable = joinNode.getFromTable();
            }
            ITable toTable = null;
            if (joinNode.getToOperandType() == JoinOperandType.table) {
                toTable = joinNode.getToTable();
            }
            // If an existing dependency already owns the to-subtree (findDependency compares with
            // isCopy), the node is kept pending so the whole join is added later; otherwise the
            // lone from table gets a dependency of its own.
            if (fromTable != null) {
                boolean hasDependentSubtree = false;
                final IJoinNode toSubtree = joinNode.getToSubtree();
                if (toSubtree != null && this.findDependency(toSubtree) != null) {
                    hasDependentSubtree = true;
                }
                if (hasDependentSubtree) {
                    prevJoinNode = joinNode;
                }
                else {
                    this.addDependency(fromTable);
                    conn = null;
                }
            }
            // A to table or a to-subtree also makes the node pending; with a to table, the
            // continue only skips the subtree test, which would set the same value.
            if (toTable != null) {
                prevJoinNode = joinNode;
                continue;
            }
            if (joinNode.getToSubtree() != null) {
                prevJoinNode = joinNode;
            }
        }

        // Flushes the last pending node, because the loop only flushes when the next new source
        // appears.
        if (prevJoinNode != null) {
            this.addDependency(prevJoinNode);
        }
    }

    /**
     * Lets each dependency update its own needed state for the table set through checkNeeded; an
     * empty set is skipped, and a null list entry raises an internal error.
     */
    private void markNeededSimple(final SortedSet<ITable> tableSet) throws QueryEngineException {
        if (tableSet.isEmpty()) {
            return;
        }
        for (final Dependency dependency : this.dependencyList) {
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000715", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            dependency.checkNeeded(tableSet);
        }
    }

    /**
     * Marks the dependencies needed for tableSet. The simple pass runs first. Outside XData mode,
     * and when joins are not enforced, the method then starts from the smallest dependency
     * supplying every requested table and spreads the need to the dependencies it imports from.
     */
    void markNeeded(final SortedSet<ITable> tableSet) throws QueryEngineException {
        if (tableSet.isEmpty()) {
            return;
        }
        this.markNeededSimple(tableSet);
        if (!this.enforceingJoins && !this.doingXData) {
            // searchGraph gives -1 when no single dependency supplies every requested table, which
            // is reported as CannotBuildQuery.
            final int nodeId = this.searchGraph(tableSet);
            if (nodeId < 0) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000716", "", QueryEngineResources.getFactory(), "CannotBuildQuery");
            }
            final Dependency dependency = this.getDependency(nodeId);
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000717", "", QueryEngineResources.getFactory(), "CannotBuildQuery");
            }
            this.markNeeded(dependency, tableSet);
        }
    }

    /**
     * Builds a query node for each needed dependency in list order. The first node becomes the
     * root unless a root was passed in. Later nodes not already attached to a parent are added
     * under the root. A node that was attached to its parent, or already sits under the root, is
     * rejected when its dependency's external join is a full or right outer join. Returns the
     * possibly new root.
     */
    QueryNode buildQueryTree(QueryNode rootNode,
                             final SortedSet<ITable> tableSet) throws QueryEngineException {
        // trim runs first because it rewrites join and link trees and can add tables to tableSet
        // (through trimChildTreeOfExcess) before any query node is built.
        this.trim(tableSet);
        for (final Dependency dependency : this.dependencyList) {
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000718", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            if (dependency.isNeeded()) {
                // In XData mode the dependency's join is duplicated before building, as trim also
                // does for the dependency it starts from.
                if (this.doingXData) {
                    dependency.duplicateQEJoin();
                }
                final BuildQueryResult result = this.buildQuery(dependency);
                CrystalAssert.ASSERT(result.queryNode != null);
                if (rootNode == null) {
                    rootNode = result.queryNode;
                    continue;
                }
                // A node that buildQuery hung under its parent, or that the root already holds, is
                // not added again; only these cases reach the join-type check below.
                if (!result.addedToParent && !rootNode.hasChildNode(result.queryNode)) {
                    rootNode.addChildNode(result.queryNode);
                    continue;
                }
                final JoinType externalJoinType = dependency.getExternalJoinType();
                if (externalJoinType != null
                        && (externalJoinType == JoinType.fullOuterJoin || externalJoinType == JoinType.rightOuterJoin)) {
                    throw new QueryEngineException("JRC00000719", "", QueryEngineResources.getFactory(),
                            "InvalidJoinType");
                }
            }
        }
        return rootNode;
    }

    /**
     * Builds the query node for one dependency, and recursively makes sure its single parent
     * dependency has a node so this one can be hung under it. addedToParent is set only when a
     * fresh build was attached; a node returned by getQueryNode comes back with it false, which
     * buildQueryTree then handles through hasChildNode.
     */
    BuildQueryResult buildQuery(final Dependency dependency) throws QueryEngineException {
        final BuildQueryResult buildQueryResult = new BuildQueryResult();
        if (dependency == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000720", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        // When getQueryNode already returns a node, the call ends here without touching the map or
        // the parent.
        buildQueryResult.queryNode = dependency.getQueryNode();

        if (buildQueryResult.queryNode != null) {
            // already built
            return buildQueryResult;
        }
        buildQueryResult.queryNode = dependency.buildQuery();
        if (buildQueryResult.queryNode == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000721", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        // Records in tableToQueryNodeMap which query node answers for each of its tables; a table
        // appearing in two built nodes keeps the later one, since put overwrites.
        for (final ITable table : buildQueryResult.queryNode.getTables()) {
            this.tableToQueryNodeMap.put(table, buildQueryResult.queryNode);
        }
        final List<Integer> dependantIdList = dependency.getDependantIdList();
        // A dependency importing from two or more parents cannot be placed under a single parent
        // in the tree, so it raises IllegalManyToOneLink.
        if (dependantIdList.size() > 1) {
            throw new QueryEngineException("JRC00000722", "", QueryEngineResources.getFactory(), "IllegalManyToOneLink");
        }
        // The parent is built first, or fetched if it already has a node; this node is then added
        // as its child, and the parent's child lookup order is set from this dependency's external
        // join type.
        if (!dependantIdList.isEmpty()) {
            final BuildQueryResult parentResult = this.buildQuery(this.getDependency(dependantIdList.get(0)));
            if (parentResult.queryNode != null) {
                parentResult.queryNode.addChildNode(buildQueryResult.queryNode);
                parentResult.queryNode.setChildLookupOrder(dependency.getExternalJoinType());
                buildQueryResult.addedToParent = true;
            }
        }
        return buildQueryResult;
    }

    /**
     * With containsAll, returns true only when every table of searchedTables is in tables;
     * otherwise returns true as soon as one is. An empty searchedTables gives false in both modes,
     * because found starts false and the loop never runs. Example: tables {A,B} and searched {B,C}
     * give true in any-mode and false in all-mode.
     */
    boolean tableListContains(final SortedSet<ITable> tables,
                              final SortedSet<ITable> searchedTables,
                              final boolean containsAll) {
        final Iterator<ITable> tableIter = searchedTables.iterator();
        boolean found = false;
        while (tableIter.hasNext()) {
            found = tables.contains(tableIter.next());
            if (!found && containsAll) {
                return false;
            }
            if (found && !containsAll) {
                return true;
            }
        }
        return found;
    }

    /**
     * Grows neededTables with the tables that enforced joins drag in. For each join yielded by
     * getFirstJoin/getNextJoin that is enforced on the from side (or both), its from-side link
     * tables become needed when any to-side link table is already needed or known. Enforcement on
     * the to side does the mirror. A null joinNode does nothing; an enforced join without links is
     * an internal error.
     */
    void addEnforcedJoins(final IJoinNode joinNode,
                          final SortedSet<ITable> knownTables,
                          final SortedSet<ITable> neededTables) throws QueryEngineException {
        if (joinNode == null) {
            return;
        }
        final JoinNode rootJoin = (JoinNode) joinNode;
        for (JoinNode join = (JoinNode) rootJoin.getFirstJoin(); join != null; join = (JoinNode) rootJoin.getNextJoin()) {
            final TableJoinEnforcedType enforcedType = join.getTableJoinEnforcedType();
            if (enforcedType == TableJoinEnforcedType.notEnforced) {
                continue;
            }
            final LinkNode links = (LinkNode) join.getLinks();
            if (links == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000723", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            // With enforcedBoth the from-side step runs first, so tables it adds to neededTables
            // can satisfy the to-side test of the same join.
            if (enforcedType == TableJoinEnforcedType.enforcedBoth || enforcedType == TableJoinEnforcedType.enforcedFrom) {
                final SortedSet<ITable> toTables = new TreeSet<ITable>();
                this.appendToTables(links, toTables);
                if (this.tableListContains(neededTables, toTables, false) || this.tableListContains(knownTables, toTables, false)) {
                    this.appendFromTables(links, neededTables);
                }
            }
            if (enforcedType == TableJoinEnforcedType.enforcedBoth || enforcedType == TableJoinEnforcedType.enforcedTo) {
                final SortedSet<ITable> fromTables = new TreeSet<ITable>();
                this.appendFromTables(links, fromTables);
                if (this.tableListContains(neededTables, fromTables, false) || this.tableListContains(knownTables, fromTables, false)) {
                    this.appendToTables(links, neededTables);
                }
            }
        }
    }

    /**
     * Decides whether joinNode starts a new dependency; true means a new source. Outside XData
     * mode the answer is always true, and a node without links is a new source too. noXData keeps
     * every linked node on the current source. For other join types the node stays only if all of
     * its added tables are linkable and share one connection that matches the previous one in
     * connHolder, and it passes the multi-join test below. The connection found is written back to
     * connHolder.
     */
    boolean isXDataSource(final IJoinNode joinNode,
                          final IJoinNode prevJoinNode,
                          final ConnectionHolder connHolder) throws QueryEngineException {
        if (!this.doingXData) {
            return true;
        }
        if (joinNode == null) {
            CrystalAssert.ASSERT(false);
            return true;
        }
        final ILinkNode linkNode = joinNode.getLinks();
        if (linkNode == null) {
            return true;
        }
        if (this.noXData) {
            return false;
        }
        final JoinType joinType = joinNode.getJoinType();
        // The three join type values listed here always count as a new source, and
        // tableRelationJoin never does; no tables are examined for them.
        switch (joinType.value()) {
            case 64:
            case 128:
            case 256: {
                return true;
            }
            default: {
                if (joinType == JoinType.tableRelationJoin) {
                    return false;
                }
                final SortedSet<ITable> importedTables = new TreeSet<ITable>();
                final SortedSet<ITable> addedTables = new TreeSet<ITable>();
                // addedTables receives the node's tables that no existing dependency supplies yet.
                this.getTablesInfo(importedTables, addedTables, new TreeSet<ITable>(), (JoinNode) joinNode);
                final SortedSet<ITable> linkTables = new TreeSet<ITable>();
                LinkNode.AddFromTables(linkNode, linkTables);
                LinkNode.AddToTables(linkNode, linkTables);
                for (final Dependency dependency : this.dependencyList) {
                    for (final ITable table : dependency.getTablesAdded()) {
                        linkTables.remove(table);
                    }
                }
                boolean isNewSource = false;
                // First test: any added table that is not linkable makes the node a new source; a
                // null table also returns true, after the assert.
                final Iterator<ITable> linkableIter = addedTables.iterator();
                while (linkableIter.hasNext() && !isNewSource) {
                    final ITable table = linkableIter.next();
                    if (table == null) {
                        CrystalAssert.ASSERT(false);
                        return true;
                    }
                    if (!table.getIsLinkable()) {
                        isNewSource = true;
                    }
                }
                // all added tables must share one connection, which must match the previous one
                IConnection connection = null;
                // Second test, skipped once a new source is found. The first added table fixes the
                // connection. A later table on a different connection object (compared by
                // reference) marks a new source, and so does a mismatch with the connection held
                // from the previous source. Example: tables on c1 and c1 with holder c1 stay on
                // the source; tables on c1 and c2 break at the second table.
                final Iterator<ITable> connectionIter = addedTables.iterator();
                while (connectionIter.hasNext() && !isNewSource) {
                    final IConnection tableConnection = connectionIter.next().getConnection();
                    if (connection != null && connection != tableConnection) {
                        isNewSource = true;
                    }
                    else {
                        connection = tableConnection;
                    }
                    if (!isNewSource && connHolder.connection != null && connection != connHolder.connection) {
                        isNewSource = true;
                    }
                }
                // Third test, run only when a pending node exists. Each sub-join whose link tables
                // include an added table plus at least one other table counts as linking. More
                // than one linking join breaks the source when any of them is not an inner join,
                // or when the connection lacks canSupportExternalJoins. Example: two linking inner
                // joins on a connection with that capability stay on the same source.
                if (!isNewSource && prevJoinNode != null) {
                    // count the joins linking the added tables to other tables
                    int linkingJoinCount = 0;
                    boolean hasOuterJoin = false;
                    for (IJoinNode join = ((JoinNode) joinNode).getFirstJoin(); join != null; join = ((JoinNode) joinNode).getNextJoin()) {
                        final ILinkNode joinLinks = join.getLinks();
                        final SortedSet<ITable> joinTables = new TreeSet<ITable>();
                        this.appendFromTables(joinLinks, joinTables);
                        this.appendToTables(joinLinks, joinTables);
                        boolean touchesAdded = false;
                        boolean touchesOther = false;
                        for (final ITable table : addedTables) {
                            if (joinTables.contains(table)) {
                                joinTables.remove(table);
                                touchesAdded = true;
                            }
                        }
                        // The added tables were removed from joinTables, so anything left is a
                        // table from outside the added set.
                        if (touchesAdded && joinTables.size() > 0) {
                            touchesOther = true;
                        }
                        if (touchesAdded && touchesOther) {
                            linkingJoinCount++;
                            if (join.getJoinType() != JoinType.innerJoin) {
                                hasOuterJoin = true;
                            }
                        }
                    }
                    if (linkingJoinCount > 1 && (hasOuterJoin || !((Connection) connection)
                            .isCapabilitySupported(DatabaseInfoType.canSupportExternalJoins))) {
                        isNewSource = true;
                    }
                }
                // The connection is written back even when a new source was found, so the caller's
                // running connection becomes this node's; it is null when the loops stopped before
                // reading any table.
                connHolder.connection = connection;
                return isNewSource;
            }
        }
    }

    /**
     * Returns the first dependency in list order whose added tables contain table, so a table is
     * attributed to the dependency that introduced it, not to one that merely supplies it. Null
     * list entries are asserted and skipped.
     */
    Dependency findDependency(final ITable table) {
        if (table == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        final Iterator<Dependency> iterator = this.dependencyList.iterator();
        while (iterator.hasNext()) {
            final Dependency dependency = iterator.next();
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
            }
            else {
                final SortedSet<ITable> tablesAdded = dependency.getTablesAdded();
                boolean found = tablesAdded.contains(table);
                if (found) {
                    return dependency;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first dependency whose join tree node reports isCopy for joinNode. Dependencies
     * without a join tree node are skipped. Unlike the table overload, a null list entry ends the
     * search with null.
     */
    Dependency findDependency(final IJoinNode joinNode) {
        if (joinNode == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        final Iterator<Dependency> depIter = this.dependencyList.iterator();
        while (depIter.hasNext()) {
            final Dependency dependency = depIter.next();
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                return null;
            }
            final IJoinNode nodeJoinTree = dependency.getJoinTreeNode();
            if (nodeJoinTree == null) {
                continue;
            }
            boolean isCopy = nodeJoinTree.isCopy(joinNode);
            if (isCopy) {
                return dependency;
            }
        }
        return null;
    }

    /**
     * Collects the tables on both sides of the link tree through the node's first/next table walk,
     * keeping one entry per object.
     */
    void getAllTables(final ILinkNode linkNode,
                      final SortedSet<ITable> tables) throws QueryEngineException {
        if (linkNode == null) {
            return;
        }
        for (ITable table = linkNode.getFirstTable(SideOfNode.bothSides); table != null; table = linkNode.getNextTable(SideOfNode.bothSides)) {
            DependencyGraph.addDistinctTable(tables, table);
        }
    }

    /**
     * Fills the three sets for joinNode, measured against the dependencies that exist at call
     * time. allTables gets every table of the node, and addedTables gets those that no existing
     * dependency supplies. importedTables gets the link tables of sub-joins that no single
     * dependency fully supplies, minus the added tables. Example: the node has tables {A,B}, an
     * existing dependency supplies {A}, and a sub-join links A to B: added is {B}, imported is
     * {A}.
     */
    void getTablesInfo(final SortedSet<ITable> importedTables,
                       final SortedSet<ITable> addedTables,
                       final SortedSet<ITable> allTables,
                       final JoinNode joinNode) throws QueryEngineException {
        joinNode.addTables(SideOfNode.bothSides, allTables);
        final SortedSet<ITable> suppliedTables = new TreeSet<ITable>();
        for (final Dependency dependency : this.dependencyList) {
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000724", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            for (final ITable table : dependency.getTablesSupplied()) {
                DependencyGraph.addDistinctTable(suppliedTables, table);
            }
        }
        for (final ITable table : allTables) {
            if (!suppliedTables.contains(table)) {
                DependencyGraph.addDistinctTable(addedTables, table);
            }
        }
        final SortedSet<ITable> linkedTables = new TreeSet<ITable>();
        for (JoinNode subJoinNode = (JoinNode) joinNode.getFirstJoin(); subJoinNode != null; subJoinNode = (JoinNode) joinNode.getNextJoin()) {
            final SortedSet<ITable> subTables = new TreeSet<ITable>();
            subJoinNode.addTables(SideOfNode.bothSides, subTables);
            // A sub-join whose tables one dependency already supplies in full contributes nothing;
            // an empty table set makes searchGraph return 0, so that case takes the first
            // dependency when the list is not empty.
            final int nodeId = this.searchGraph(subTables);
            Dependency dependency = null;
            if (nodeId >= 0) {
                dependency = this.getDependency(nodeId);
            }
            if (dependency == null) {
                this.getAllTables(subJoinNode.getLinks(), linkedTables);
            }
        }
        for (final ITable table : linkedTables) {
            if (!addedTables.contains(table)) {
                DependencyGraph.addDistinctTable(importedTables, table);
            }
        }
    }

    /**
     * Adds to commonTables each table of tablesA that is also in tablesB, and returns whether
     * commonTables ends up non-empty, which also counts anything it held before the call.
     */
    boolean intersection(final SortedSet<ITable> tablesA,
                         final SortedSet<ITable> tablesB,
                         final SortedSet<ITable> commonTables) {
        final Iterator<ITable> tableIter = tablesA.iterator();
        while (tableIter.hasNext()) {
            final ITable table = tableIter.next();
            if (tablesB.contains(table)) {
                DependencyGraph.addDistinctTable(commonTables, table);
            }
        }
        return commonTables.size() > 0;
    }

    /**
     * Counts how many tables of searchedTables are in tables; a result equal to
     * searchedTables.size() is used elsewhere as a subset test.
     */
    int contains(final SortedSet<ITable> tables, final SortedSet<ITable> searchedTables) {
        int count = 0;
        for (final ITable table : searchedTables) {
            if (tables.contains(table)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Sets the dependency's using-links flag. When the flag is turned on, alreadyLinkedTables is
     * seeded with the external-needed and added tables if still empty. The method then looks for
     * another dependency whose non-empty linked set shares exactly one table with this one. If
     * found, this set moves into the other, is cleared here, and the other is processed the same
     * way. Example: this {A,B} and other {B,C} share B, so the other becomes {A,B,C} and this one
     * becomes empty.
     */
    public void setUsingLinks(final Dependency dependency, final boolean usingLinks) {
        if (dependency == null) {
            return;
        }
        dependency.setUsingLinks(usingLinks);
        if (!usingLinks) {
            return;
        }
        if (dependency.alreadyLinkedTables.size() == 0) {
            final SortedSet<ITable> linkedTables = dependency.getAlreadyLinkedTables();
            linkedTables.addAll(dependency.getExternalTablesNeeded());
            linkedTables.addAll(dependency.getTablesAdded());
        }
        final Iterator<Dependency> depIter = this.dependencyList.iterator();
        boolean merged = false;
        while (depIter.hasNext() && !merged) {
            final Dependency other = depIter.next();
            CrystalAssert.ASSERT(other != null);
            if (other != null && !dependency.equals(other) && other.alreadyLinkedTables.size() > 0) {
                final int sharedCount = this.contains(dependency.alreadyLinkedTables, other.alreadyLinkedTables);
                // Sets sharing no table are unrelated, and sets sharing two or more are not merged
                // either.
                if (sharedCount != 1) {
                    continue;
                }
                // exactly one shared table: merge the linked tables into the other dependency
                other.getAlreadyLinkedTables().addAll(dependency.getAlreadyLinkedTables());
                // Clearing this set stops the recursive call on the other dependency from merging
                // back into this one, because an empty set fails the size check.
                dependency.getAlreadyLinkedTables().clear();
                this.setUsingLinks(other, true);
                merged = true;
            }
        }
    }

    /**
     * Sorts the leaf links under a tree of AND nodes; any other operator, OR included, is treated
     * as one leaf. A leaf counts as needed when exactly two of the required tables are among its
     * tables. Its tables then go into neededTables, otherwise into unneededTables, so one table
     * can land in both. Example: required {A,B,C}; leaf A=B is needed and leaf A=D is not, leaving
     * counts at 1 and 2.
     */
    protected void findNeededLinks(final ILinkNode linkNode,
                                   final SortedSet<ITable> neededTables,
                                   final SortedSet<ITable> unneededTables,
                                   final int[] counts,
                                   final SortedSet<ITable> requiredTables)
            throws QueryEngineException {
        // Under an AND both sides are examined with the same sets. counts[0] counts the needed
        // leaf links and counts[1] all leaf links.
        if (linkNode.getLinkOperator() == LinkOperator.and) {
            this.findNeededLinks(linkNode.getFromSubtree(), neededTables, unneededTables, counts, requiredTables);
            this.findNeededLinks(linkNode.getToSubtree(), neededTables, unneededTables, counts, requiredTables);
        }
        else {
            final TreeSet<ITable> linkTables = new TreeSet<ITable>();
            this.getAllTables(linkNode, linkTables);
            ++counts[1];
            if (this.contains(linkTables, requiredTables) == 2) {
                ++counts[0];
                neededTables.addAll(linkTables);
            }
            else {
                unneededTables.addAll(linkTables);
            }
        }
    }

    /**
     * Reports the tables that occur in the dependency's own links but only in links not needed for
     * requiredTables. Continuing the findNeededLinks example, with counts at 1 and 2, needed
     * tables {A,B} and candidates {A,D}, only D is reported. Counts of 0 and 2, or 2 and 2, report
     * nothing.
     */
    void getTablesInUnneededLinks(final Dependency dependency, final SortedSet<ITable> requiredTables, final SortedSet<ITable> unneededTables) throws QueryEngineException {
        if (dependency == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000725", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        final SortedSet<ITable> candidateTables = new TreeSet<ITable>();
        final SortedSet<ITable> neededTables = new TreeSet<ITable>();
        final IJoinNode joinTreeNode = dependency.getJoinTreeNode();
        if (joinTreeNode == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000726", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        final ILinkNode links = joinTreeNode.getLinks();
        if (links == null) {
            CrystalAssert.ASSERT(false);
            return;
        }
        // Tables of unneeded links are reported only when some, but not all, links are needed.
        final int[] counts = new int[2];
        this.findNeededLinks(links, neededTables, candidateTables, counts, requiredTables);
        if (counts[0] < counts[1] && counts[0] > 0) {
            candidateTables.removeAll(neededTables);
            unneededTables.addAll(candidateTables);
        }
    }

    /**
     * True when some dependency's non-empty alreadyLinkedTables holds every required table; an
     * empty requirement is met by any non-empty linked set.
     */
    boolean requiredTablesAlreadyLinked(final SortedSet<ITable> requiredTables) {
        SortedSet<ITable> linkedTables = null;
        for (Dependency next : this.dependencyList) {
            linkedTables = next.getAlreadyLinkedTables();
            if (linkedTables != null &&
                    linkedTables.size() > 0 &&
                    this.contains(linkedTables, requiredTables) == requiredTables.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the needed tables of one dependency and pushes the requirement up to its parents.
     * Requested tables it supplies become internal needed tables and switch on its links. If its
     * added tables are exactly the requested ones, the walk stops. Otherwise the needed set is the
     * request plus, unless the request is already linked, its external tables minus those only in
     * unneeded links. Each parent supplying part of that set is then handled through the smallest
     * dependency supplying that part.
     */
    public void markNeeded(final Dependency dependency, final SortedSet<ITable> tableSet) throws QueryEngineException {
        if (dependency == null) {
            return;
        }
        final SortedSet<ITable> tablesSupplied = dependency.getTablesSupplied();
        // A dependency supplying none of the requested tables takes no part, which also ends the
        // recursion.
        if (this.contains(tablesSupplied, tableSet) == 0) {
            return;
        }
        int linksMarked = 0;
        final Iterator<ITable> suppliedIter = tablesSupplied.iterator();
        while (suppliedIter.hasNext()) {
            final ITable table = suppliedIter.next();
            if (tableSet.contains(table)) {
                DependencyGraph.addDistinctTable(dependency.getInternalTablesNeeded(), table);
                // setUsingLinks runs once, on the first matching table, because it can merge link
                // groups.
                if (linksMarked == 0) {
                    linksMarked = 1;
                    this.setUsingLinks(dependency, true);
                }
            }
        }
        final SortedSet<ITable> tablesAdded = dependency.getTablesAdded();
        // Equal sizes with every added table present mean tableSet equals tablesAdded, so nothing
        // has to be imported from parents.
        if (tablesAdded.size() == tableSet.size() && this.contains(tablesAdded, tableSet) == tablesAdded.size()) {
            return;
        }
        final TreeSet<ITable> neededTables = new TreeSet<ITable>();
        for (final ITable table : tableSet) {
            DependencyGraph.addDistinctTable(neededTables, table);
        }
        final SortedSet<ITable> externalTablesNeeded = dependency.getExternalTablesNeeded();
        final SortedSet<ITable> unneededTables = new TreeSet<ITable>();
        // The unneeded-link analysis runs only when more than one external table is needed; an
        // exception from it is only asserted, and whatever unneededTables holds at that point is
        // used.
        if (externalTablesNeeded.size() > 1) {
            try {
                this.getTablesInUnneededLinks(dependency, tableSet, unneededTables);
            }
            catch (Exception ex) {
                CrystalAssert.ASSERT(false);
            }
        }
        // If one linked group already holds every requested table, external tables are not added,
        // so parents are asked only for requested tables they supply.
        if (!this.requiredTablesAlreadyLinked(tableSet)) {
            final Iterator<ITable> externalIter = externalTablesNeeded.iterator();
            while (externalIter.hasNext()) {
                final ITable table = externalIter.next();
                if (!unneededTables.contains(table)) {
                    DependencyGraph.addDistinctTable(neededTables, table);
                }
            }
        }
        // For each parent id, the part of the needed set that parent supplies goes to the smallest
        // dependency supplying all of it, which need not be the parent. When none does,
        // searchGraph gives -1, getDependency gives null, and the parent is skipped.
        final Iterator<Integer> idIter = dependency.getDependantIdList().iterator();
        while (idIter.hasNext()) {
            final Integer dependantId = idIter.next();
            final Dependency parent = this.getDependency(dependantId);
            if (parent != null) {
                final SortedSet<ITable> parentTables = parent.getTablesSupplied();
                final TreeSet<ITable> commonTables = new TreeSet<ITable>();
                if (this.intersection(neededTables, parentTables, commonTables)) {
                    final Dependency found = this.getDependency(this.searchGraph(commonTables));
                    if (found == null) {
                        continue;
                    }
                    this.markNeeded(found, commonTables);
                }
            }
        }
    }

    /**
     * Creates a dependency for a join node with the next id, fills its imported, added and
     * supplied sets, and resolves each imported table greedily to earlier dependencies, recording
     * each choice through setDependantOn before the dependency is appended to the list.
     */
    void addDependency(final IJoinNode joinNode) throws QueryEngineException {
        if (joinNode == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000727", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        final Dependency dependency = new Dependency(this.session, joinNode, this.nextId);
        ++this.nextId;
        final SortedSet<ITable> importedTables = dependency.getExternalTablesNeeded();
        final SortedSet<ITable> addedTables = dependency.getTablesAdded();
        final SortedSet<ITable> allTables = dependency.getTablesSupplied();
        // The dependency's own sets are filled before it joins the list, so getTablesInfo measures
        // it only against earlier dependencies.
        this.getTablesInfo(importedTables, addedTables, allTables, (JoinNode) joinNode);
        if (this.dependencyList.size() > 0) {
            final SortedSet<ITable> unresolvedTables = new TreeSet<ITable>();
            final Iterator<ITable> importedIter = importedTables.iterator();
            while (importedIter.hasNext()) {
                final ITable table = importedIter.next();
                DependencyGraph.addDistinctTable(unresolvedTables, table);
            }
            // repeatedly pick the dependency supplying most of the still unresolved tables
            boolean progress = true;
            // Each round picks the existing dependency supplying the most unresolved tables, marks
            // the new dependency as depending on it, and removes everything it supplies. The loop
            // ends when all tables are resolved or a round finds no candidate. Example: unresolved
            // {A,B}, one dependency supplies {A} and another {A,B,C}; the second wins with two
            // matches and both tables resolve in one round.
            while (unresolvedTables.size() > 0 && progress) {
                progress = false;
                Dependency bestDependency = null;
                int bestMatchCount = 0;
                int bestScore = 0;
                for (final Dependency candidate : this.dependencyList) {
                    if (candidate == null) {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000728", "", QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                    }
                    int matchCount = 0;
                    final SortedSet<ITable> candidateTables = candidate.getTablesSupplied();
                    for (final ITable table : candidateTables) {
                        if (unresolvedTables.contains(table)) {
                            ++matchCount;
                        }
                    }
                    // Ties on match count are broken by a score: in XData mode a strictly smaller
                    // supplied set wins, otherwise strictly more overlap with the new dependency's
                    // own tables wins, and the earlier candidate keeps an equal score.
                    if (matchCount > bestMatchCount) {
                        bestDependency = candidate;
                        bestMatchCount = matchCount;
                        if (this.doingXData) {
                            bestScore = candidateTables.size();
                        }
                        else {
                            bestScore = this.contains(allTables, candidateTables);
                        }
                    }
                    else {
                        // Candidates that match nothing, or fewer tables than the current best,
                        // are skipped.
                        if (matchCount <= 0 || matchCount != bestMatchCount) {
                            continue;
                        }
                        if (this.doingXData) {
                            if (candidateTables.size() >= bestScore) {
                                continue;
                            }
                            bestDependency = candidate;
                            bestMatchCount = matchCount;
                            bestScore = candidateTables.size();
                        }
                        else {
                            final int score = this.contains(allTables, candidateTables);
                            if (score <= bestScore) {
                                continue;
                            }
                            bestDependency = candidate;
                            bestMatchCount = matchCount;
                            bestScore = score;
                        }
                    }
                }
                // With no candidate, progress stays false, so the loop ends with tables still
                // unresolved.
                if (bestDependency == null) {
                    continue;
                }
                dependency.setDependantOn(bestDependency.getNodeId());
                // A winner matched at least one unresolved table, so it always removes one and
                // sets progress, and no round repeats without shrinking the set.
                for (final ITable table : bestDependency.getTablesSupplied()) {
                    if (unresolvedTables.remove(table)) {
                        progress = true;
                    }
                }
            }
        }
        // In XData mode, any dependency after the first that imports no table from earlier ones is
        // rejected.
        if (this.dependencyList.size() > 0 && this.doingXData && dependency.getExternalTablesNeeded().size() == 0) {
            throw new QueryEngineException("JRC00000729", "", QueryEngineResources.getFactory(), "IllegalManyToOneLink");
        }
        this.dependencyList.add(dependency);
    }

    /**
     * Adds table unless the same object is already in the set, and returns whether that identity
     * check passed. A null table is rejected after an assert. The SortedSet's own ordering still
     * decides whether add keeps an object it considers equal to one already present.
     */
    static boolean addDistinctTable(final SortedSet<ITable> tables,
                                    final ITable table) {
        if (table == null) {
            CrystalAssert.ASSERT(false);
            return false;
        }
        // compares by identity
        for (final ITable existing : tables) {
            if (existing == table) {
                return false;
            }
        }
        tables.add(table);
        return true;
    }

    /**
     * Collects only the from-side tables of the link tree.
     */
    void appendFromTables(final ILinkNode linkNode, final SortedSet<ITable> tables) throws QueryEngineException {
        if (linkNode == null) {
            return;
        }
        for (ITable table = linkNode.getFirstTable(SideOfNode.fromSide); table != null; table = linkNode.getNextTable(SideOfNode.fromSide)) {
            DependencyGraph.addDistinctTable(tables, table);
        }
    }

    /**
     * Collects only the to-side tables of the link tree.
     */
    void appendToTables(final ILinkNode linkNode, final SortedSet<ITable> tables) throws QueryEngineException {
        if (linkNode == null) {
            return;
        }
        for (ITable table = linkNode.getFirstTable(SideOfNode.toSide); table != null; table = linkNode.getNextTable(SideOfNode.toSide)) {
            DependencyGraph.addDistinctTable(tables, table);
        }
    }

    // returns the id of the smallest dependency supplying all the given tables, or -1
    int searchGraph(final SortedSet<ITable> tableSet) {
        // An empty request returns 0, the first dependency's id, not -1. Otherwise the dependency
        // supplying every table with the fewest extra tables wins, and the earlier one keeps a
        // tie. Example: request {A,B}; dependency 0 supplies {A,B,C} (excess 1) and dependency 1
        // supplies {A,B} (excess 0), so the result is 1.
        if (tableSet.isEmpty()) {
            return 0;
        }
        int bestExcess = 0;
        int bestId = -1;
        for (final Dependency dependency : this.dependencyList) {
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                return -1;
            }
            final SortedSet<ITable> tablesSupplied = dependency.getTablesSupplied();
            final Iterator<ITable> tableIter = tableSet.iterator();
            boolean suppliesAll = true;
            while (tableIter.hasNext() && suppliesAll) {
                final ITable table = tableIter.next();
                suppliesAll = tablesSupplied.contains(table);
            }
            if (!suppliesAll) {
                continue;
            }
            final int excess = tablesSupplied.size() - tableSet.size();
            if (excess < bestExcess || bestId == -1) {
                bestId = dependency.getNodeId();
                bestExcess = excess;
            }
        }
        return bestId;
    }

    /**
     * Creates a one-table dependency with no join node; its added and supplied sets hold just the
     * table. This method does not fill its external set, which the XData check below reads.
     */
    void addDependency(ITable table) throws QueryEngineException {
        Dependency dependency = new Dependency(this.session, null, this.nextId);
        ++this.nextId;
        final SortedSet<ITable> tablesAdded = dependency.getTablesAdded();
        final SortedSet<ITable> tablesSupplied = dependency.getTablesSupplied();
        tablesAdded.add(table);
        tablesSupplied.add(table);
        if (this.dependencyList.size() > 0 && this.doingXData && dependency.getExternalTablesNeeded().size() == 0) {
            throw new QueryEngineException("JRC00000730", "", QueryEngineResources.getFactory(), "InvalidJoinTreeNode");
        }
        this.dependencyList.add(dependency);
    }

    /**
     * Walks the join tree depth first and blanks links that do not fit their dependency on an
     * internal pass. Each node is judged against the dependency that owns it through isCopy, or
     * else the one inherited from its ancestor, so subtrees owned by another dependency are
     * checked against that one.
     */
    void trimUnusedLinks(final Dependency dependency, final IJoinNode joinNode, final SortedSet<ITable> tableSet) throws QueryEngineException {
        if (joinNode == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000731", "", QueryEngineResources.getFactory(), "InvalidJoinTreeNode");
        }
        Dependency toDep = this.findDependency(joinNode);
        if (toDep == null) {
            toDep = dependency;
        }
        final ILinkNode linkNode = joinNode.getLinks();
        if (linkNode != null) {
            this.trimLinkTree(toDep, linkNode, tableSet, true);
        }
        final IJoinNode fromNode = joinNode.getFromSubtree();
        if (fromNode != null) {
            this.trimUnusedLinks(toDep, fromNode, tableSet);
        }
        final IJoinNode toNode = joinNode.getToSubtree();
        if (toNode != null) {
            this.trimUnusedLinks(toDep, toNode, tableSet);
        }
    }

    /**
     * Picks the smallest dependency supplying all of tableSet, blanks its misfit links, duplicates
     * its join in XData mode, and trims its join tree. The join tree node is read again after
     * duplication, so trimming acts on whatever node the dependency holds by then.
     */
    void trim(final SortedSet<ITable> tableSet) throws QueryEngineException {
        final Dependency dependency = this.getDependency(this.searchGraph(tableSet));
        if (dependency == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000732", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        final IJoinNode joinTreeNode = dependency.getJoinTreeNode();
        if (joinTreeNode != null) {
            this.trimUnusedLinks(dependency, joinTreeNode, tableSet);
        }
        if (this.doingXData) {
            dependency.duplicateQEJoin();
        }
        this.trimJoinTree(dependency.getJoinTreeNode(), tableSet);
    }

    /**
     * Trims each side of a join node with the helper for the current mode. In XData mode the from
     * side is always passed, even when null, and the to side only when present. Outside XData mode
     * both sides go to trimChildTreeOfExcess, which handles a null subtree by looking at that
     * side's table.
     */
    void trimJoinTree(final IJoinNode joinNode, final SortedSet<ITable> tableSet) throws QueryEngineException {
        if (joinNode == null) {
            return;
        }
        final IJoinNode fromSubtree = joinNode.getFromSubtree();
        if (this.doingXData) {
            this.trimChildTreeForXData(joinNode, fromSubtree, SideOfNode.fromSide, tableSet);
        }
        else if (!this.enforceingJoins) {
            this.trimChildTreeOfExcess(joinNode, fromSubtree, SideOfNode.fromSide, tableSet);
        }
        final IJoinNode toSubtree = joinNode.getToSubtree();
        if (this.doingXData) {
            if (toSubtree != null) {
                this.trimChildTreeForXData(joinNode, toSubtree, SideOfNode.toSide, tableSet);
            }
        }
        else if (!this.enforceingJoins) {
            this.trimChildTreeOfExcess(joinNode, toSubtree, SideOfNode.toSide, tableSet);
        }
    }

    /**
     * Blanks a link by clearing both fields and setting the operator to unknown. AND nodes are
     * walked into. checkForExternalLink returns false for an OR node, so an OR node is blanked on
     * an internal pass and kept on an external one. A leaf is blanked when it is external on an
     * external pass, when it is not external on an internal pass, or, outside XData mode, when it
     * is redundant.
     */
    void trimLinkTree(final Dependency dependency, final ILinkNode linkNode, final SortedSet<ITable> tableSet, final boolean internal)
            throws QueryEngineException {
        if (linkNode == null) {
            return;
        }
        final LinkOperator linkOperator = linkNode.getLinkOperator();
        if (linkOperator == LinkOperator.or) {
            final boolean isExternal = this.checkForExternalLink(dependency, linkNode, true, internal);

            if ((!internal && isExternal) || (!isExternal && internal)) {
                linkNode.setFromField(null);
                linkNode.setToField(null);
                linkNode.setLinkOperator(LinkOperator.unknown);
            }
        }
        else {
            if (linkOperator == LinkOperator.and) {
                final ILinkNode fromSubtree = linkNode.getFromSubtree();
                if (fromSubtree != null) {
                    this.trimLinkTree(dependency, fromSubtree, tableSet, internal);
                }
                final ILinkNode toSubtree = linkNode.getToSubtree();
                if (toSubtree != null) {
                    this.trimLinkTree(dependency, toSubtree, tableSet, internal);
                }
            }
            else {
                boolean isRedundant = false;
                boolean isExternal = this.checkForExternalLink(dependency, linkNode, false, internal);

                if (!this.doingXData) {
                    isRedundant = this.checkForRedundantLink(dependency, linkNode, tableSet);
                }
                if ((!internal && isExternal) || (!isExternal && internal) || isRedundant) {
                    linkNode.setFromField(null);
                    linkNode.setToField(null);
                    linkNode.setLinkOperator(LinkOperator.unknown);
                }
            }
        }
    }

    /**
     * A link is redundant when one of its tables is needed inside no dependency; a link already
     * set to unknown counts as redundant, and AND/OR nodes never do. Example: if the internal
     * needed tables across dependencies are {A,B}, link A=C is redundant and link A=B is not.
     */
    boolean checkForRedundantLink(final Dependency dependency, final ILinkNode linkNode, final SortedSet<ITable> tableSet)
            throws QueryEngineException {
        if (dependency == null || linkNode == null) {
            CrystalAssert.ASSERT(false);
            return false;
        }
        final LinkOperator linkOperator = linkNode.getLinkOperator();
        if (linkOperator == LinkOperator.unknown) {
            return true;
        }
        if (linkOperator == LinkOperator.or || linkOperator == LinkOperator.and) {
            return false;
        }
        final SortedSet<ITable> neededTables = new TreeSet<ITable>();
        for (final Dependency other : this.dependencyList) {
            if (other != null) {
                final SortedSet<ITable> internalTables = other.getInternalTablesNeeded();
                neededTables.addAll(internalTables);
            }
        }
        final SortedSet<ITable> linkTables = new TreeSet<ITable>();
        LinkNode.AddFromTables(linkNode, linkTables);
        LinkNode.AddToTables(linkNode, linkTables);
        final Iterator<ITable> tableIter = linkTables.iterator();
        while (tableIter.hasNext()) {
            final ITable table = tableIter.next();
            if (!neededTables.contains(table)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside XData mode, removes the parts of a join subtree whose dependencies have no needed
     * tables. A needed child subtree adds its needed tables to tableSet and is trimmed in turn. An
     * unneeded child is replaced on the parent by a piece of itself, and that replacement is
     * checked again.
     */
    void trimChildTreeOfExcess(final IJoinNode parentNode, IJoinNode childNode, final SideOfNode side, final SortedSet<ITable> tableSet) throws QueryEngineException {
        CrystalAssert.ASSERT(!this.doingXData);
        CrystalAssert.ASSERT(!this.enforceingJoins);
        boolean childNeeded = false;
        if (childNode == null) {
            ITable childTable = null;
            if (side == SideOfNode.fromSide) {
                childTable = parentNode.getFromTable();
            }
            else {
                childTable = parentNode.getToTable();
            }
            if (childTable == null) {
                return;
            }
            final Dependency tableDependency = this.findDependency(childTable);
            if (tableDependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000733", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            final SortedSet<ITable> internalTables = tableDependency.getInternalTablesNeeded();
            // An unneeded table leaf is dropped together with the node's links; trimming the from
            // side keeps the node's other table by moving it into the from slot.
            if (internalTables.isEmpty()) {
                if (side == SideOfNode.fromSide) {
                    parentNode.setFromTable(parentNode.getToTable());
                }
                parentNode.setToTable(null);
                parentNode.setLinks(null);
            }
        }
        else {
            final Dependency childDependency = this.findDependency(childNode);
            if (childDependency == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000734", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }
            if (!childDependency.getInternalTablesNeeded().isEmpty()) {
                childNeeded = true;
            }
            if (childNeeded) {
                final SortedSet<ITable> internalTables = childDependency.getInternalTablesNeeded();
                // tableSet is the caller's set, so these additions stay visible to the rest of the
                // trim and to the set passed into buildQueryTree.
                for (final ITable table : internalTables) {
                    if (!tableSet.contains(table)) {
                        tableSet.add(table);
                    }
                }
                if (this.doingXData) {
                    childDependency.duplicateQEJoin();
                    childNode = childDependency.getJoinTreeNode();
                }
                this.trimJoinTree(childNode, tableSet);
            }
            else {
                // the child is not needed: replace it by the part of it that is
                final IJoinNode fromSubtree = childNode.getFromSubtree();
                final ITable fromTable = childNode.getFromTable();
                final IJoinNode toSubtree = childNode.getToSubtree();
                final ITable toTable = childNode.getToTable();
                IJoinNode replacementNode = null;
                ITable replacementTable = null;
                // With two subtrees, the from subtree is kept if it supplies any requested table,
                // else the to subtree. With a from table, that table stays if its dependency needs
                // any table, else the to side replaces it; a lone to table is handled the mirror
                // way. Example: from table A is unneeded and the to side is table B, so the to
                // subtree, or B when there is none, takes the child's place.
                if (fromSubtree != null && toSubtree != null) {
                    final Dependency fromDependency = this.findDependency(fromSubtree);
                    if (fromDependency == null) {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000735", "", QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                    }
                    final SortedSet<ITable> fromTables = fromDependency.getTablesSupplied();
                    final Iterator<ITable> tableIter = tableSet.iterator();
                    while (tableIter.hasNext() && replacementNode == null) {
                        final ITable table = tableIter.next();
                        if (fromTables.contains(table)) {
                            replacementNode = fromSubtree;
                        }
                    }
                    if (replacementNode == null) {
                        replacementNode = toSubtree;
                    }
                }
                else if (fromTable != null) {
                    if (!this.findDependency(fromTable).getInternalTablesNeeded().isEmpty()) {
                        replacementTable = fromTable;
                    }
                    else {
                        replacementNode = toSubtree;
                        replacementTable = toTable;
                    }
                }
                else if (toTable != null) {
                    if (!this.findDependency(toTable).getInternalTablesNeeded().isEmpty()) {
                        replacementTable = toTable;
                    }
                    else {
                        replacementNode = fromSubtree;
                        replacementTable = fromTable;
                    }
                }
                // The replacement node takes the child's slot; a table is written only when no
                // node replaced it, and both can end up null.
                if (side == SideOfNode.fromSide) {
                    parentNode.setFromSubtree(replacementNode);
                    if (replacementNode == null) {
                        parentNode.setFromTable(replacementTable);
                    }
                }
                else {
                    CrystalAssert.ASSERT(side == SideOfNode.toSide);
                    parentNode.setToSubtree(replacementNode);
                    if (replacementNode == null) {
                        parentNode.setToTable(replacementTable);
                    }
                }
                // The replacement is checked again because the kept piece can itself contain
                // unneeded parts; a null replacement falls into the table branch above.
                this.trimChildTreeOfExcess(parentNode, replacementNode, side, tableSet);
            }
        }
    }

    /**
     * In XData mode, finds the first dependency below parentNode on one side, detaches it, and
     * moves the joining links into the parent dependency as external links. Nodes on the way that
     * belong to no dependency are walked through, from subtree first. Links on those nodes that
     * touch a table outside the parent dependency are also recorded as external and trimmed in
     * external mode. The detached child is then marked needed for its external tables and its own
     * tree is trimmed against them.
     */
    void trimChildTreeForXData(final IJoinNode parentNode,
                               final IJoinNode childNode,
                               final SideOfNode side,
                               final SortedSet<ITable> tableSet) throws QueryEngineException {
        CrystalAssert.ASSERT(this.doingXData);
        final Dependency parentDependency = this.findDependency(parentNode);
        if (parentDependency == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000736", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        Dependency childDependency = null;
        IJoinNode currentNode = parentNode;
        IJoinNode nextNode = childNode;
        // walk down until a node belonging to another dependency is found
        while (childDependency == null && nextNode != null) {
            childDependency = this.findDependency(nextNode);
            if (childDependency == null) {
                // The links examined belong to the node above nextNode, starting with parentNode
                // itself.
                final ILinkNode links = currentNode.getLinks();
                final JoinType joinType = currentNode.getJoinType();
                final SortedSet<ITable> linkTables = new TreeSet<ITable>();
                LinkNode.AddFromTables(links, linkTables);
                LinkNode.AddToTables(links, linkTables);
                boolean isExternal = false;
                final Iterator<ITable> tableIter = linkTables.iterator();
                while (tableIter.hasNext() && !isExternal) {
                    final ITable table = tableIter.next();
                    // A table that no dependency added also counts as external here, because
                    // findDependency returns null, which differs from the parent dependency.
                    if (this.findDependency(table) != parentDependency) {
                        isExternal = true;
                        parentDependency.addExternalLinkTree(links);
                        parentDependency.setExternalJoinType(joinType);
                    }
                }
                if (isExternal) {
                    this.trimLinkTree(parentDependency, links, tableSet, false);
                }
                currentNode = nextNode;
                nextNode = currentNode.getFromSubtree();
                if (nextNode == null) {
                    nextNode = currentNode.getToSubtree();
                }
            }
        }
        // With no child subtree, the parent's from table stands for the child, unless that table
        // belongs to the parent dependency itself.
        if (childNode == null) {
            childDependency = this.findDependency(parentNode.getFromTable());
            if (childDependency == parentDependency) {
                childDependency = null;
            }
        }
        // When the walk ran off the bottom, the last node's from table is taken as the child, but
        // only if its dependency supplies a single table.
        if (childDependency == null && nextNode == null && currentNode != null) {
            childDependency = this.findDependency(currentNode.getFromTable());
            if (childDependency != null && childDependency.getTablesSupplied().size() > 1) {
                childDependency = null;
            }
        }
        if (childDependency == null) {
            return;
        }
        CrystalAssert.ASSERT(currentNode != null);
        // detach the child dependency and move its links to the parent as external links
        currentNode.setFromSubtree(null);
        // With the from subtree removed and the to table shifted into the from slot, the node
        // keeps its remaining table; its links pass to the parent dependency with the node's join
        // type and are then cleared from the node.
        final ITable toTable = currentNode.getToTable();
        if (toTable != null) {
            currentNode.setFromTable(toTable);
            currentNode.setToTable(null);
        }
        parentDependency.addExternalLinkTree(currentNode.getLinks());
        parentDependency.setExternalJoinType(currentNode.getJoinType());
        currentNode.setLinks(null);
        if (this.doingXData) {
            childDependency.duplicateQEJoin();
            nextNode = childDependency.getJoinTreeNode();
        }
        // The child's external tables take the place of tableSet for the child's own marking and
        // trimming.
        this.markNeededSimple(childDependency.getExternalTablesNeeded());
        this.trimJoinTree(nextNode, childDependency.getExternalTablesNeeded());
    }

    /**
     * Looks a dependency up by using its node id as a list position; out-of-range ids, including
     * -1 from searchGraph, give null.
     */
    Dependency getDependency(final int nodeId) {
        if (nodeId >= 0 && nodeId < this.dependencyList.size()) {
            return this.dependencyList.get(nodeId);
        }
        return null;
    }

    /**
     * Tells whether a field link reaches outside the dependency. Each side with a field operand is
     * resolved to a table: a database field gives its table directly, and an expression field
     * gives the first table it lists. A side counts when some dependency added that table and, on
     * an external pass, that dependency is a different one; on an internal pass any owning
     * dependency counts. Internal passes need both sides to count, external passes either side.
     * Example on an external pass: link A.x = B.y, this dependency owns A and another owns B, so
     * the result is true.
     */
    boolean checkForExternalLink(final Dependency dependency, final ILinkNode linkNode, final boolean isOrLink, final boolean internal) {
        ITable table = null;
        boolean fromExternal = false;
        boolean toExternal = false;
        final LinkOperator linkOperator = linkNode.getLinkOperator();
        if (linkOperator == LinkOperator.or || linkOperator == LinkOperator.and) {
            return false;
        }
        if (linkNode.getFromOperandType() == LinkOperandType.field) {
            final IDatabaseField fromField = linkNode.getFromField();
            if (fromField == null) {
                return false;
            }
            final FieldKind fieldKind = fromField.getFieldKind();
            if (fieldKind == FieldKind.database) {
                table = fromField.getTable();
            }
            else {
                if (fieldKind != FieldKind.expression) {
                    CrystalAssert.ASSERT(false);
                    return false;
                }
                CrystalAssert.ASSERT(fieldKind == FieldKind.expression);
                // An expression field is attributed only to the first table in its getTables list.
                table = (ITable) ((IExpressionField) fromField).getTables().get(0);
            }
            CrystalAssert.ASSERT(table != null);
            final Dependency tableDependency = this.findDependency(table);
            if (tableDependency != null && (tableDependency != dependency || internal)) {
                fromExternal = true;
            }
        }
        if (linkNode.getToOperandType() == LinkOperandType.field) {
            final IDatabaseField toField = linkNode.getToField();
            if (toField == null) {
                return false;
            }
            final FieldKind fieldKind = toField.getFieldKind();
            if (fieldKind == FieldKind.database) {
                table = toField.getTable();
            }
            else {
                if (fieldKind != FieldKind.expression) {
                    CrystalAssert.ASSERT(false);
                    return false;
                }
                CrystalAssert.ASSERT(fieldKind == FieldKind.expression);
                table = (ITable) ((IExpressionField) toField).getTables().get(0);
            }
            CrystalAssert.ASSERT(table != null);
            final Dependency tableDependency = this.findDependency(table);
            if (tableDependency != null && (tableDependency != dependency || internal)) {
                toExternal = true;
            }
        }
        if (internal) {
            return fromExternal && toExternal;
        }
        return fromExternal || toExternal;
    }

    /**
     * Follows the dependant ids upward, depth first, and returns true as soon as any ancestor has
     * internal needed tables; a null parent is asserted and skipped.
     */
    boolean externalDependenciesNeeded(final Dependency dependency) {
        boolean needed = false;
        final Iterator<Integer> idIter = dependency.getDependantIdList().iterator();
        while (idIter.hasNext() && !needed) {
            final Dependency parent = this.getDependency(idIter.next());
            if (parent != null) {
                if (!parent.getInternalTablesNeeded().isEmpty()) {
                    needed = true;
                    continue;
                }
                needed = this.externalDependenciesNeeded(parent);
                continue;
            }
            CrystalAssert.ASSERT(false);
        }
        return needed;
    }

    /**
     * Appends this dependency's id, then reduces its parent ids to one shared ancestor through
     * findIntersectionOfDependencies; if there is one, it is appended and the walk continues from
     * it. A single parent is taken as it is, and with no parents the chain stops.
     */
    void getDependencyChain(final Dependency dependency, final List<Integer> chain) {
        if (dependency == null) {
            CrystalAssert.ASSERT(false);
            return;
        }
        chain.add(Integer.valueOf(dependency.getNodeId()));
        final List<Integer> dependantIdList = dependency.getDependantIdList();
        int commonId = -1;
        for (final Integer dependantId : dependantIdList) {
            if (commonId < 0) {
                commonId = dependantId;
                continue;
            }
            commonId = this.findIntersectionOfDependencies(commonId, dependantId.intValue());
        }
        if (commonId >= 0) {
            chain.add(Integer.valueOf(commonId));
            this.getDependencyChain(this.getDependency(commonId), chain);
        }
    }

    /**
     * Negative ids give -1 after an assert.
     */
    int findIntersectionOfDependencies(final int firstId, final int secondId) {
        if (firstId >= 0 && secondId >= 0) {
            return this.findIntersectionOfDependencies(this.getDependency(firstId), this.getDependency(secondId));
        }
        CrystalAssert.ASSERT(false);
        return -1;
    }

    /**
     * Builds both ancestor chains and returns the first id in the first chain that also occurs in
     * the second, or -1 when none does or either dependency is null. Example: a first chain 5, 3
     * and a second chain 4, 3 give 3, because 5 is not in the second chain.
     */
    int findIntersectionOfDependencies(final Dependency first, final Dependency second) {
        int commonId = -1;
        if (first != null && second != null) {
            final List<Integer> firstChain = new ArrayList<Integer>();
            this.getDependencyChain(first, firstChain);
            final List<Integer> secondChain = new ArrayList<Integer>();
            this.getDependencyChain(second, secondChain);
            final Iterator<Integer> firstIter = firstChain.iterator();
            while (firstIter.hasNext() && commonId < 0) {
                final Integer firstId = firstIter.next();
                final Iterator<Integer> secondIter = secondChain.iterator();
                while (secondIter.hasNext() && commonId < 0) {
                    final Integer secondId = secondIter.next();
                    if (secondId.intValue() == firstId.intValue()) {
                        commonId = secondId;
                    }
                }
            }
            return commonId;
        }
        return commonId;
    }

    /**
     * When true, markNeeded stops after the simple pass and trimJoinTree skips excess trimming
     * outside XData mode.
     */
    protected boolean enforceingJoins = false;
    /**
     * Makes buildDependencies split by data source and selects the XData trimming and
     * join-duplication paths.
     */
    protected boolean doingXData = false;
    /**
     * Makes isXDataSource keep every linked node on the current source in XData mode.
     */
    private final boolean noXData;
    /**
     * Dependencies in creation order; getDependency treats a node id as a position in this list.
     */
    protected List<Dependency> dependencyList = new ArrayList<Dependency>();
    /**
     * Filled by buildQuery with the query node built for each table.
     */
    protected Map<ITable, QueryNode> tableToQueryNodeMap = new HashMap<ITable, QueryNode>();
    /**
     * Id for the next dependency created; both addDependency overloads take it and advance it.
     */
    protected int nextId = 0;
}
