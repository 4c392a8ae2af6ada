/*
 * Builds and prunes a graph of table dependencies for a composite query. DependencyGraph records
 * one Dependency per join node or single table in dependencyList and links each new dependency to
 * earlier ones that supply the tables it needs. trim then picks the smallest dependency that
 * supplies the requested tables and walks its join tree. It blanks link conditions and removes or
 * detaches subtrees and leaf tables according to the doingXData and enforceingJoins flags. The
 * chain and intersection helpers follow dependant ids to find the first dependency that two others
 * share.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.QueryEngineResources;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Query type implementing IDFQuery; the nested classes below carry the dependency analysis that
 * prunes a join tree down to the tables a query needs.
 */
public class CompositeQuery implements IDFQuery {

    private Collection<Link> links;

    /**
     * Mutable holder for one IDFConnection; the field starts null until something assigns it.
     */
    static class ConnectionHolder {
        IDFConnection connection = null;
    }

    /**
     * Pairs a QueryNode with a flag named for whether it was added to its parent; both start
     * empty, as null and false.
     */
    static class BuildQueryResult {

        QueryNode queryNode = null;

        boolean addedToParent = false;

    }

    /**
     * Graph of Dependency nodes, one per join node or single table added, where each dependency
     * records the ids of earlier dependencies whose supplied tables cover what it needs.
     * getDependency reads an id as a position in dependencyList, so lookups line up only while
     * dependencies are appended in the order their ids were handed out.
     */
    static class DependencyGraph {

        /**
         * When set, trimJoinTree leaves both sides of every node untouched, so no excess tables
         * are removed.
         */
        protected boolean enforceingJoins = false;

        /**
         * Switches the graph into XData mode: addDependency breaks ties by preferring smaller
         * suppliers, later dependencies must need external tables, redundant-link checks are
         * skipped, and trimming detaches child trees instead of collapsing them.
         */
        protected boolean doingXData = false;

        /**
         * Dependencies in creation order; searchGraph keeps the earlier of two equal matches, so
         * this order also decides ties.
         */
        protected List<Dependency> dependencyList = new ArrayList<>();

        /**
         * Next id to hand out; incremented right after each Dependency is constructed.
         */
        protected int nextId = 0;

        /**
         * Passed to every Dependency this graph creates.
         */
        private CompositeQuery compositeQuery;

        /**
         * Registers a dependency for a join node and links it to earlier dependencies. The needed
         * external tables are covered greedily: each round takes the existing dependency that
         * supplies the most still-missing tables and records its id with setDependantOn. This
         * repeats until all are covered or no dependency supplies any of the rest. Tables that no
         * earlier dependency supplies are left uncovered; no error is raised for them.
         */
        void addDependency(JoinNode joinNode) throws QueryEngineException {
            if (joinNode == null) {
                QueryEngineException e = new QueryEngineException("JRC00000727", "",
                    QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                CrystalAssert.ASSERT(false);
                throw e;
            }

            // The new dependency takes the current nextId as its node id, which matches the index
            // it gets when appended at the end.
            Dependency dependency = new Dependency(this.compositeQuery, joinNode,
                this.nextId);
            ++this.nextId;
            SortedSet<IDFTable> tablesNeeded = dependency.getExternalTablesNeeded();
            SortedSet<IDFTable> tablesAdded = dependency.getTablesAdded();
            SortedSet<IDFTable> tablesSupplied = dependency.getTablesSupplied();
            getTablesInfo(tablesNeeded, tablesAdded, tablesSupplied, joinNode);

            // determine the dependency relationship for this dependency (Node)
            if (this.dependencyList.size() > 0) {
                SortedSet<IDFTable> tablesNotFound = new TreeSet<>();

                // search all tables currently defined for the tables needed
                // by this new dependency
                boolean foundDependency = true;
                int maxMatch;

                // tablesNotFound starts as a copy of the needed tables and shrinks as suppliers
                // are chosen.
                for (IDFTable table : tablesNeeded) {
                    addDistinctTable(tablesNotFound, table);
                }

                // continue to process dependencies until none are found
                while (tablesNotFound.size() > 0 && foundDependency) {
                    // Reset each round; a chosen supplier removes at least maxMatch tables, which
                    // is above zero, so the loop stops early only when no dependency matches any
                    // missing table.
                    foundDependency = false;

                    // choose the dependency supplying the most needed tables
                    maxMatch = 0;
                    Dependency bestDependency = null;
                    int bestRecency = 0;

                    Iterator<Dependency> dependencyIterator = this.dependencyList
                        .iterator();
                    while (dependencyIterator.hasNext()) {
                        Dependency testDependency = dependencyIterator.next();

                        if (testDependency == null) {
                            QueryEngineException e = new QueryEngineException(
                                "JRC00000728", "", QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                            CrystalAssert.ASSERT(false);
                            throw e;
                        }

                        int matchesFound = 0;
                        SortedSet<IDFTable> tablesSuppliedTest = testDependency
                            .getTablesSupplied();

                        Iterator<IDFTable> tablesIterator = tablesSuppliedTest
                            .iterator();
                        while (tablesIterator.hasNext()) {
                            IDFTable tableName = tablesIterator.next();

                            if (tablesNotFound.contains(tableName)) {
                                ++matchesFound;
                            }
                        }

                        // Example: needed {A,B,C}, dependency 0 supplies {A,B}, dependency 1
                        // supplies {C,D}. Round one scores 2 and 1, so 0 is chosen and {C}
                        // remains; round two scores 0 and 1, so 1 is chosen and the set empties. A
                        // chosen supplier scores zero afterwards because all its matching tables
                        // were removed, so none is picked twice.
                        if (matchesFound > maxMatch) {
                            bestDependency = testDependency;
                            maxMatch = matchesFound;
                            // In XData mode bestRecency holds the winner's supplied-set size, and
                            // an equal score later wins only with a strictly smaller set.
                            // Otherwise it holds the contains score between the new dependency's
                            // supplied tables and the candidate's, and an equal score wins only
                            // with a strictly higher value.
                            if (this.doingXData) {
                                bestRecency = tablesSuppliedTest.size();
                            } else {
                                bestRecency = contains(tablesSupplied,
                                    tablesSuppliedTest);
                            }
                        } else if (matchesFound > 0 && matchesFound == maxMatch) {
                            if (this.doingXData) {
                                if (tablesSuppliedTest.size() < bestRecency) {
                                    bestDependency = testDependency;
                                    maxMatch = matchesFound;
                                    bestRecency = tablesSuppliedTest.size();
                                }
                            } else {
                                int thisRecency = contains(tablesSupplied,
                                    tablesSuppliedTest);
                                if (thisRecency > bestRecency) {
                                    bestDependency = testDependency;
                                    maxMatch = matchesFound;
                                    bestRecency = thisRecency;
                                }
                            }
                        }
                    }

                    // When every candidate scored zero, bestDependency stays null, foundDependency
                    // stays false and the outer loop ends with the remaining tables unsupplied.
                    if (bestDependency != null) {
                        int bestMatch = bestDependency.getNodeId();

                        // save the dependency
                        dependency.setDependantOn(bestMatch);

                        // re calculate tables still in need
                        for (IDFTable table : bestDependency.getTablesSupplied()) {
                            // Only tables still missing are removed; removing any of them marks
                            // progress and keeps the loop going.
                            if (tablesNotFound.remove(table)) {
                                foundDependency = true;
                            }
                        }
                    }
                }
            }

            if (this.dependencyList.size() > 0) {
                // In XData mode every dependency after the first must need at least one external
                // table; otherwise the join is rejected as an illegal many-to-one link before the
                // dependency is stored.
                if (this.doingXData) {
                    if (dependency.getExternalTablesNeeded().size() == 0) {
                        // a sub tree without external tables is invalid here
                        QueryEngineException e = new QueryEngineException(
                            "JRC00000729", "", QueryEngineResources.getFactory(),
                            "IllegalManyToOneLink");
                        throw e;
                    }
                }
            }

            // Appending here puts the dependency at index nodeId provided every earlier id was
            // appended too.
            this.dependencyList.add(dependency);
        }

        /**
         * Adds a table unless the same object is already in the set, and returns whether it was
         * added. The scan compares references rather than the set's ordering; a null table trips
         * the assertion and returns false without changing the set.
         */
        static boolean addDistinctTable(SortedSet<IDFTable> table,
            IDFTable tableToAdd) {
            if (tableToAdd == null) {
                CrystalAssert.ASSERT(false);
                return false;
            }

            Iterator<IDFTable> iterator = table.iterator();
            while (iterator.hasNext()) {
                IDFTable table2 = iterator.next();
                if (table2 == tableToAdd) {
                    return false;
                }
            }

            table.add(tableToAdd);
            return true;
        }

        /**
         * Collects the tables on the from side of a link node by stepping getFirstTable and
         * getNextTable until null; a null node adds nothing.
         */
        void appendFromTables(LinkNode linkNode, SortedSet<IDFTable> tables)
            throws QueryEngineException {
            if (linkNode == null) {
                return;
            }

            IDFTable table = linkNode.getFirstTable(SideOfNode.fromSide);
            while (table != null) {
                addDistinctTable(tables, table);
                table = linkNode.getNextTable(SideOfNode.fromSide);
            }
        }

        /**
         * Same walk as appendFromTables but over the to side of the link node.
         */
        void appendToTables(LinkNode linkNode, SortedSet<IDFTable> tables)
            throws QueryEngineException {
            if (linkNode == null) {
                return;
            }

            IDFTable table = linkNode.getFirstTable(SideOfNode.toSide);
            while (table != null) {
                addDistinctTable(tables, table);
                table = linkNode.getNextTable(SideOfNode.toSide);
            }
        }

        /**
         * Finds the dependency that supplies every given table with the fewest extra tables and
         * returns its node id, or -1 when none supplies them all. An empty request returns 0, the
         * id of the first dependency. Example: for {A}, a dependency supplying {A,B,C} has excess
         * 2 and one supplying {A,B} has excess 1, so the second is returned.
         */
        int searchGraph(SortedSet<IDFTable> tables) {
            if (tables.isEmpty()) {
                return 0;
            }

            int retVal = -1;
            int leastExcess = 0;

            Iterator<Dependency> iterator = this.dependencyList.iterator();
            while (iterator.hasNext()) {
                Dependency dependency = iterator.next();

                if (dependency == null) {
                    CrystalAssert.ASSERT(false);
                    return -1;
                }

                SortedSet<IDFTable> tablesSupplied = dependency.getTablesSupplied();

                // check that the current dependency node supplies all the
                // tables needed
                Iterator<IDFTable> tablesIterator = tables.iterator();
                boolean supplied = true;
                // Stops at the first requested table this dependency does not supply.
                while (tablesIterator.hasNext() && supplied) {
                    IDFTable tableName = tablesIterator.next();
                    supplied = tablesSupplied.contains(tableName);
                }

                if (supplied) {
                    // found a good candidate, check to see if is a better candidate
                    int excess = tablesSupplied.size() - tables.size();

                    // The retVal check lets the first full supplier win even though leastExcess
                    // starts at 0; later ones need strictly less excess, so equal excess keeps the
                    // earlier dependency.
                    if (excess < leastExcess || retVal == -1) {
                        retVal = dependency.getNodeId();
                        leastExcess = excess;
                    }
                }
            }

            return retVal;
        }

        // adds a dependency for a single table
        void addDependency(IDFTable table) throws QueryEngineException {
            // A table dependency has no join node; the table is both added and supplied by it, so
            // searchGraph can match it for that table alone.
            Dependency dependency = new Dependency(this.compositeQuery, null,
                this.nextId);
            ++this.nextId;

            SortedSet<IDFTable> tablesAdded = dependency.getTablesAdded();
            SortedSet<IDFTable> tablesSupplied = dependency.getTablesSupplied();
            tablesAdded.add(table);
            tablesSupplied.add(table);

            if (this.dependencyList.size() > 0) {
                // Same XData rule as for join nodes: after the first dependency, one needing no
                // external tables is rejected, here as an invalid join tree node.
                if (this.doingXData) {
                    if (dependency.getExternalTablesNeeded().size() == 0) {
                        QueryEngineException e = new QueryEngineException(
                            "JRC00000730", "", QueryEngineResources.getFactory(),
                            "InvalidJoinTreeNode");
                        throw e;
                    }
                }
            }

            this.dependencyList.add(dependency);
        }

        /**
         * Walks a join tree depth first and trims each node's link tree against the dependency
         * that owns it. A node without its own dependency inherits the one passed down from its
         * parent. anySuffice is true here, so a comparison survives only when both operands are
         * fields of tables mapped to some dependency and, outside XData, the link is not
         * redundant.
         */
        void trimUnusedLinks(Dependency dependency, JoinNode joinNode,
            SortedSet<IDFTable> tablesToKeep) throws QueryEngineException {
            if (joinNode == null) {
                QueryEngineException e = new QueryEngineException("JRC00000731", "",
                    QueryEngineResources.getFactory(), "InvalidJoinTreeNode");
                CrystalAssert.ASSERT(false);
                throw e;
            }

            Dependency dependencyToUse = findDependency(joinNode);
            if (dependencyToUse == null) {
                dependencyToUse = dependency;
            }

            LinkNode linkNode = joinNode.getLinks();
            if (linkNode != null) {
                trimLinkTree(dependencyToUse, linkNode, tablesToKeep, true);
            }

            JoinNode fromSubTree = joinNode.getFromSubtree();
            if (fromSubTree != null) {
                trimUnusedLinks(dependencyToUse, fromSubTree, tablesToKeep);
            }

            JoinNode toSubTree = joinNode.getToSubtree();
            if (toSubTree != null) {
                trimUnusedLinks(dependencyToUse, toSubTree, tablesToKeep);
            }

        }

        /**
         * Entry point for pruning: takes the smallest dependency supplying all tables to keep,
         * blanks unneeded links across its join tree, then trims the tree itself. If no dependency
         * fully supplies the request, searchGraph returns -1, getDependency returns null and the
         * call fails with an unexpected query engine error. tablesToKeep may grow during trimming,
         * since kept subtrees add their needed tables to it.
         */
        void trim(SortedSet<IDFTable> tablesToKeep) throws QueryEngineException {
            // find the dependency that supplies the tables to keep
            int nNode = searchGraph(tablesToKeep);
            Dependency dependency = getDependency(nNode);
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                QueryEngineException e = new QueryEngineException("JRC00000732", "",
                    QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                throw e;
            }
            JoinNode joinTree = dependency.getJoinTreeNode();
            if (joinTree != null) {
                trimUnusedLinks(dependency, joinTree, tablesToKeep);
            }

            if (this.doingXData) {
                dependency.duplicateQEJoin();
            }

            // The join tree is read again after duplicateQEJoin so that trimJoinTree works on
            // whatever tree the dependency holds after that call.
            joinTree = dependency.getJoinTreeNode();
            trimJoinTree(joinTree, tablesToKeep);
        }

        /**
         * Trims both children of one node by mode: XData detaches child trees belonging to another
         * dependency, the default mode collapses children holding no needed tables, and with
         * enforceingJoins set nothing is trimmed. In XData the from side is processed even without
         * a subtree, because trimChildTreeForXData then checks the node's from table. The default
         * mode always processes both sides, where a null subtree means a leaf table.
         */
        void trimJoinTree(JoinNode joinNode, SortedSet<IDFTable> tablesToKeep)
            throws QueryEngineException {
            if (joinNode == null) {
                return;
            }
            JoinNode fromSubTree = joinNode.getFromSubtree();

            if (this.doingXData) {
                trimChildTreeForXData(joinNode, fromSubTree, SideOfNode.fromSide,
                    tablesToKeep);
            } else if (!this.enforceingJoins) {
                trimChildTreeOfExcess(joinNode, fromSubTree, SideOfNode.fromSide,
                    tablesToKeep);
            }

            JoinNode toSubTree = joinNode.getToSubtree();
            if (this.doingXData) {
                if (toSubTree != null) {
                    trimChildTreeForXData(joinNode, toSubTree, SideOfNode.toSide,
                        tablesToKeep);
                }
            } else if (!this.enforceingJoins) {
                trimChildTreeOfExcess(joinNode, toSubTree, SideOfNode.toSide,
                    tablesToKeep);
            }

        }

        /**
         * Blanks link conditions in a link tree. AND nodes are never blanked themselves but
         * recurse into both subtrees. Every other node is blanked when its checkForExternalLink
         * result differs from anySuffice, and outside XData comparison nodes are also blanked when
         * redundant. With anySuffice false this removes conditions that reach another dependency;
         * with true it removes those not fully covered.
         */
        void trimLinkTree(Dependency dependency, LinkNode linkNode,
            SortedSet<IDFTable> tablesToKeep, boolean anySuffice)
            throws QueryEngineException {

            if (linkNode == null) {
                return;
            }

            LinkOperator linkOp = linkNode.getLinkOperator();

            if (linkOp == LinkOperator.or) {
                // for OR links either both tables reference external links
                // or neither table does ...
                boolean eitherUsed = checkForExternalLink(dependency, linkNode,
                    true, anySuffice);

                // The two-part condition is true exactly when eitherUsed and anySuffice differ.
                if ((!anySuffice && eitherUsed) || (!eitherUsed && anySuffice)) {
                    linkNode.setFromField(null);
                    linkNode.setToField(null);
                    linkNode.setLinkOperator(LinkOperator.unknown);
                }
            } else if (linkOp == LinkOperator.and) {
                LinkNode fromSubLink = linkNode.getFromSubtree();
                if (fromSubLink != null) {
                    trimLinkTree(dependency, fromSubLink, tablesToKeep, anySuffice);
                }

                LinkNode toSubLink = linkNode.getToSubtree();
                if (toSubLink != null) {
                    trimLinkTree(dependency, toSubLink, tablesToKeep, anySuffice);
                }
            } else {
                // for all other link node types either table references an
                // external link
                boolean eitherUsed = checkForExternalLink(dependency, linkNode, false,
                    anySuffice);

                // also make sure the operation is not redundant ...
                boolean redundant = false;
                if (!this.doingXData) {
                    redundant = checkForRedundantLink(dependency, linkNode,
                        tablesToKeep);
                }

                if ((!anySuffice && eitherUsed) || (!eitherUsed && anySuffice)
                    || redundant) {
                    // A blanked link has no fields and an unknown operator, so later checks see it
                    // as redundant and checkForExternalLink reports it as not external.
                    linkNode.setFromField(null);
                    linkNode.setToField(null);
                    linkNode.setLinkOperator(LinkOperator.unknown);
                }
            }
        }

        // check a link to see if it is redundant and can be called a false link
        boolean checkForRedundantLink(Dependency dependency, LinkNode linkNode,
            SortedSet<IDFTable> tablesRequested) throws QueryEngineException {

            // Null inputs trip the assertion and report the link as not redundant.
            if (dependency == null || linkNode == null) {
                CrystalAssert.ASSERT(false);
                return false;
            }

            // unknown links are always redundant, or/and links never are
            LinkOperator linkOp = linkNode.getLinkOperator();
            if (linkOp == LinkOperator.unknown) {
                return true;
            } else if (linkOp == LinkOperator.or || linkOp == LinkOperator.and) {
                return false;
            }

            // collect the internal tables needed by all dependencies
            SortedSet<IDFTable> internalTablesNeeded = new TreeSet<>();
            // The union covers every dependency in the graph, not only the one passed in, so a
            // table counts as needed if any dependency needs it internally.
            for (Dependency dep : this.dependencyList) {
                if (dep != null) {
                    internalTablesNeeded.addAll(dep.getInternalTablesNeeded());
                }
            }

            SortedSet<IDFTable> linkTables = new TreeSet<>();
            LinkNode.AddFromTables(linkNode, linkTables);
            LinkNode.AddToTables(linkNode, linkTables);

            // the link is redundant if any of its tables is not needed
            Iterator<IDFTable> iterator = linkTables.iterator();
            while (iterator.hasNext()) {
                IDFTable nextTable = iterator.next();
                // Example: for a link A.x = B.y where the union is {A}, B is missing and the link
                // is redundant even though A is needed.
                if (!internalTablesNeeded.contains(nextTable)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Collapses one child side of head in the default mode. A null subtree means a leaf table,
         * which is dropped when its dependency needs no internal tables. A subtree whose
         * dependency needs tables is kept, its needed tables join tablesToKeep and it is trimmed
         * recursively. Otherwise the subtree is replaced by one grandchild subtree or leaf table,
         * and the same side is processed again. A leaf or subtree without a dependency is an
         * unexpected error.
         */
        void trimChildTreeOfExcess(JoinNode head, JoinNode subTree,
            SideOfNode childSide, SortedSet<IDFTable> tablesToKeep)
            throws QueryEngineException {
            CrystalAssert.ASSERT(this.doingXData == false);
            CrystalAssert.ASSERT(this.enforceingJoins == false);

            Dependency subDependency;
            IDFTable subTable;
            if (subTree == null) {
                if (childSide == SideOfNode.fromSide) {
                    subTable = head.getFromTable();
                } else {
                    subTable = head.getToTable();
                }
                if (subTable != null) {
                    subDependency = findDependency(subTable);
                    if (subDependency == null) {
                        CrystalAssert.ASSERT(false);
                        QueryEngineException e = new QueryEngineException(
                            "JRC00000733", "", QueryEngineResources.getFactory(),
                            "UnexpectedQueryEngineError");
                        throw e;
                    }
                    // drop the leaf table when it holds no needed tables
                    if (subDependency.getInternalTablesNeeded().isEmpty()) {
                        // Example: head joins A on the from side and B on the to side, and A is
                        // not needed; B moves to the from side, the to side and the links are
                        // cleared, and head is left as a plain table. For an unneeded to table
                        // only the clearing happens.
                        if (childSide == SideOfNode.fromSide) {
                            head.setFromTable(head.getToTable());
                        }
                        head.setToTable(null);
                        head.setLinks(null);

                    }
                }
                return;
            }

            // handle subTrees
            subDependency = findDependency(subTree);
            if (subDependency == null) {
                CrystalAssert.ASSERT(false);
                QueryEngineException e = new QueryEngineException("JRC00000734", "",
                    QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                throw e;
            }

            boolean hasTablesNeeded = !subDependency.getInternalTablesNeeded()
                .isEmpty();

            // check to see if the subNode holds tables needed
            if (hasTablesNeeded) {
                // make sure we keep the tables need by this sub tree
                Iterator<IDFTable> iterator = subDependency.getInternalTablesNeeded()
                    .iterator();
                // tablesToKeep is the caller's set and is changed in place, so tables added here
                // stay required for the rest of the trim, including sides processed later.
                while (iterator.hasNext()) {
                    IDFTable nextTable = iterator.next();
                    if (!tablesToKeep.contains(nextTable)) {
                        tablesToKeep.add(nextTable);
                    }
                }

                if (this.doingXData) {
                    subDependency.duplicateQEJoin();
                    subTree = subDependency.getJoinTreeNode();
                }

                trimJoinTree(subTree, tablesToKeep);

            } else {
                // no dependencies in sub tree so process the tables of this sub tree
                JoinNode grandChildTree = subTree.getFromSubtree();
                IDFTable leafTable = subTree.getFromTable();
                JoinNode grandChildTree2 = subTree.getToSubtree();
                IDFTable leafTable2 = subTree.getToTable();
                JoinNode selectedTree = null;
                IDFTable selectedTable = null;

                // start by checking if we have 2 sub trees ...
                if (grandChildTree != null && grandChildTree2 != null) {
                    // check if either sub tree has needed tables
                    Dependency gDependency = findDependency(grandChildTree);
                    if (gDependency == null) {
                        CrystalAssert.ASSERT(false);
                        QueryEngineException e = new QueryEngineException(
                            "JRC00000735", "", QueryEngineResources.getFactory(),
                            "UnexpectedQueryEngineError");
                        throw e;
                    }

                    // the tables supplied decide which sub tree is kept
                    SortedSet<IDFTable> supplied = gDependency.getTablesSupplied();
                    // The from grandchild is kept when it supplies any table still to keep;
                    // otherwise the to grandchild is kept, even if it supplies none.
                    Iterator<IDFTable> iterator = tablesToKeep.iterator();
                    while (iterator.hasNext() && selectedTree == null) {
                        IDFTable tableNeeded = iterator.next();
                        if (supplied.contains(tableNeeded)) {
                            selectedTree = grandChildTree;
                        }
                    }

                    // select the to sub tree by default
                    if (selectedTree == null) {
                        selectedTree = grandChildTree2;
                    }

                } else if (leafTable != null) {
                    // A needed from leaf replaces the subtree on its own; otherwise the to side
                    // replaces it, as a subtree when there is one and as the to table when not.
                    Dependency lDependency = findDependency(leafTable);
                    SortedSet<IDFTable> needed = lDependency.getInternalTablesNeeded();
                    if (!needed.isEmpty()) {
                        selectedTable = leafTable;
                    } else {
                        selectedTree = grandChildTree2;
                        selectedTable = leafTable2;
                    }

                } else if (leafTable2 != null) {
                    // Mirror case for a to leaf when there is no from leaf: it is kept if needed,
                    // else the from grandchild subtree takes its place.
                    Dependency lDependency = findDependency(leafTable2);
                    SortedSet<IDFTable> needed = lDependency.getInternalTablesNeeded();
                    if (!needed.isEmpty()) {
                        selectedTable = leafTable2;
                    } else {
                        selectedTree = grandChildTree;
                        selectedTable = leafTable;
                    }
                }

                // move the selection onto the child side
                if (childSide == SideOfNode.fromSide) {
                    // The subtree is set first and the table is written only when no subtree was
                    // selected. The recursive call below then handles the new child: a selected
                    // subtree is examined again, and a selected table goes through the leaf case
                    // above.
                    head.setFromSubtree(selectedTree);
                    if (selectedTree == null) {
                        head.setFromTable(selectedTable);
                    }
                } else {
                    CrystalAssert.ASSERT(childSide == SideOfNode.toSide);
                    head.setToSubtree(selectedTree);
                    if (selectedTree == null) {
                        head.setToTable(selectedTable);
                    }
                }
                // continue trimming
                trimChildTreeOfExcess(head, selectedTree, childSide, tablesToKeep);
            }

        }

        /**
         * XData version of child trimming. Walking down from head, it moves link conditions that
         * reach other dependencies into head's dependency as external links, until it meets a node
         * with its own dependency or runs out of nodes. If a separate dependency turns up there,
         * or behind a leaf table, the child is cut from its parent and the parent's links become
         * external links of head's dependency. The found dependency's own join tree is then
         * trimmed with its external tables as the tables to keep.
         */
        void trimChildTreeForXData(JoinNode head, JoinNode subTree,
            SideOfNode childSide, SortedSet<IDFTable> tablesToKeep)
            throws QueryEngineException {
            // see if the current head has dependencies that also involve the child
            // tree
            CrystalAssert.ASSERT(this.doingXData == true);

            // Head must map to a dependency; the link tables below are compared against it by
            // reference.
            Dependency dependency = findDependency(head);
            if (dependency == null) {
                CrystalAssert.ASSERT(false);
                QueryEngineException e = new QueryEngineException("JRC00000736", "",
                    QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                throw e;
            }
            Dependency subTreeDependency = null;
            JoinNode childTree = subTree;
            JoinNode parentNode = head;

            // walk down the child tree until a node with a dependency is found
            while (subTreeDependency == null && childTree != null) {
                subTreeDependency = findDependency(childTree);
                if (subTreeDependency == null) {
                    // no dependency here: keep links that reach outside this dependency
                    LinkNode links = parentNode.getLinks();
                    JoinType joinType = parentNode.getJoinType();

                    SortedSet<IDFTable> linkTables = new TreeSet<>();
                    LinkNode.AddFromTables(links, linkTables);
                    LinkNode.AddToTables(links, linkTables);

                    // search the tables linked to see if there is a new link
                    // that involves another leaf and not just a propagation
                    boolean newLink = false;

                    Iterator<IDFTable> iterator = linkTables.iterator();
                    while (iterator.hasNext() && !newLink) {
                        IDFTable linkTable = iterator.next();

                        // A link reaching a table of another dependency is copied into head's
                        // dependency together with the node's join type. trimLinkTree with
                        // anySuffice false then blanks the conditions that reach outside, leaving
                        // only those within head's dependency.
                        if (findDependency(linkTable) != dependency) {
                            newLink = true;

                            // copy off the linktree
                            dependency.addExternalLinkTree(links);
                            dependency.setExternalJoinType(joinType);
                        }
                    }

                    if (newLink) {
                        // clean up the link fields
                        trimLinkTree(dependency, links, tablesToKeep, false);
                    }

                    // The walk descends into the from subtree when there is one and the to subtree
                    // otherwise, so only one path is followed.
                    parentNode = childTree;
                    childTree = parentNode.getFromSubtree();
                    if (childTree == null) {
                        childTree = parentNode.getToSubtree();
                    }
                }
            }
            // check for a dependency where the tree ends
            if (subTree == null) {
                // Without a child tree, head's from table is the candidate; a table of head's own
                // dependency is not a separate dependency and is discarded.
                IDFTable fromTable = head.getFromTable();
                subTreeDependency = findDependency(fromTable);
                if (subTreeDependency == dependency) {
                    subTreeDependency = null;
                }

            }

            // check for a dependency where the single leaf node remains
            if (subTreeDependency == null && childTree == null && parentNode != null) {
                // After the walk runs off the bottom, the last node's from table counts only when
                // its dependency supplies no more than one table.
                subTreeDependency = findDependency(parentNode.getFromTable());
                if (subTreeDependency != null) {
                    // only a dependency supplying a single table is used
                    if (subTreeDependency.getTablesSupplied().size() > 1) {
                        subTreeDependency = null;
                    }
                }
            }

            // No separate dependency was found, so the tree stays attached; only the link moves
            // made during the walk remain.
            if (subTreeDependency == null) {
                return;
            }

            CrystalAssert.ASSERT(parentNode != null);

            // Detaching: the from subtree is cut and a to table moves to the from side, leaving
            // parentNode as a single-table node whose links are handed to head's dependency and
            // then cleared.
            parentNode.setFromSubtree(null);

            // move the to table onto the from side
            IDFTable childTable = parentNode.getToTable();
            if (childTable != null) {
                parentNode.setFromTable(childTable);
                parentNode.setToTable(null);
            }

            // keep the links of the parent as external links of the dependency
            dependency.addExternalLinkTree(parentNode.getLinks());
            dependency.setExternalJoinType(parentNode.getJoinType());
            parentNode.setLinks(null);

            // The found dependency's join tree is duplicated and becomes the tree trimmed below,
            // in place of the node reached by the walk.
            if (this.doingXData) {
                subTreeDependency.duplicateQEJoin();
                childTree = subTreeDependency.getJoinTreeNode();
            }

            // The found dependency's external tables are marked and used as its keep set, so the
            // recursion prunes that tree down to what it must supply to others.
            markNeededSimple(subTreeDependency.getExternalTablesNeeded());
            trimJoinTree(childTree, subTreeDependency.getExternalTablesNeeded());

        }

        /**
         * Treats the id as a list position; -1 and any other out-of-range id give null, which
         * callers turn into assertions or errors.
         */
        Dependency getDependency(int nodeId) {
            Dependency retVal = null;

            if (nodeId >= 0 && nodeId < this.dependencyList.size()) {
                retVal = this.dependencyList.get(nodeId);
            }

            return retVal;
        }

        /**
         * Tells whether a comparison link reaches tables of other dependencies. AND and OR nodes
         * give false, as does a field operand without a field. A side counts when its table maps
         * to a dependency other than the given one, or to any dependency when anySufficient is
         * set; then both sides must count, otherwise either is enough. Example: for a non-field
         * operand compared with B.y, B in another dependency, the result is true without
         * anySufficient and false with it.
         */
        boolean checkForExternalLink(Dependency dependency, LinkNode linkNode,
            boolean orSituation, boolean anySufficient) {

            boolean fromSide = false;
            boolean toSide = false;

            LinkOperator linkOp = linkNode.getLinkOperator();
            if (linkOp == LinkOperator.or || linkOp == LinkOperator.and) {
                return false;
            }

            if (linkNode.getFromOperandType() == LinkOperandType.field) {
                IDFField field = linkNode.getFromField();
                if (field == null) {
                    return false;
                }
                IDFTable table = field.getTable();
                CrystalAssert.ASSERT(table != null);
                Dependency fromDependency = findDependency(table);
                // the table belongs to a different dependency, or any
                // dependency counts
                if (fromDependency != null
                    && (fromDependency != dependency || anySufficient)) {
                    fromSide = true;
                }
            }

            if (linkNode.getToOperandType() == LinkOperandType.field) {
                IDFField field = linkNode.getToField();
                if (field == null) {
                    return false;
                }
                IDFTable table = field.getTable();
                CrystalAssert.ASSERT(table != null);
                Dependency toDependency = findDependency(table);
                // the table belongs to a different dependency, or any
                // dependency counts
                if (toDependency != null
                    && (toDependency != dependency || anySufficient)) {
                    toSide = true;
                }
            }

            if (anySufficient) {
                return fromSide && toSide;
            } else {
                return fromSide || toSide;
            }

        }

        /**
         * Follows the dependant ids depth first and reports whether any reachable dependency needs
         * internal tables, stopping at the first one found. An id that maps to no dependency trips
         * the assertion and is skipped.
         */
        boolean externalDependenciesNeeded(Dependency dependency) {
            boolean found = false;

            Iterator<Integer> iterator = dependency.getDependantIdList().iterator();
            while (iterator.hasNext() && !found) {
                Integer id = iterator.next();
                Dependency dep = getDependency(id);
                if (dep != null) {
                    if (!dep.getInternalTablesNeeded().isEmpty()) {
                        found = true;
                    } else {
                        found = externalDependenciesNeeded(dep);
                    }
                } else {
                    CrystalAssert.ASSERT(false);
                }
            }

            return found;
        }

        /**
         * Appends the starting dependency's id and then follows a single path: its dependant ids
         * are folded pairwise with findIntersectionOfDependencies into one id, which is appended
         * and walked from in turn. Example: dependant ids 1 and 2 whose chains meet at 0 fold to
         * 0, so the chain continues from dependency 0. With no dependant ids the chain ends after
         * the starting id.
         */
        void getDependencyChain(Dependency startingPoint, List<Integer> idList) {
            if (startingPoint == null) {
                CrystalAssert.ASSERT(false);
                return;
            }
            idList.add(new Integer(startingPoint.getNodeId()));

            int nextNodeId = -1;
            Iterator<Integer> iterator = startingPoint.getDependantIdList().iterator();
            while (iterator.hasNext()) {
                Integer id = iterator.next();
                if (nextNodeId < 0) {
                    nextNodeId = id;
                } else {
                    nextNodeId = findIntersectionOfDependencies(nextNodeId,
                        id.intValue());
                }

            }

            if (nextNodeId >= 0) {
                idList.add(new Integer(nextNodeId));

                Dependency nextDependency = getDependency(nextNodeId);
                getDependencyChain(nextDependency, idList);
            }

        }

        // finds the first dependency that is shared between the two
        int findIntersectionOfDependencies(int id1, int id2) {
            // Negative ids trip the assertion and give -1; ids beyond the list give -1 through the
            // null dependencies below.
            if (id1 < 0 || id2 < 0) {
                CrystalAssert.ASSERT(false);
                return -1;
            }

            Dependency dependency1 = getDependency(id1);
            Dependency dependency2 = getDependency(id2);

            return findIntersectionOfDependencies(dependency1, dependency2);
        }

        /**
         * Builds the chain of each dependency and returns the first id of the first chain, in
         * chain order, that also appears in the second, or -1 when they share none. Since every
         * chain starts with its own id, the result is dependency1's id whenever that id lies on
         * dependency2's chain.
         */
        int findIntersectionOfDependencies(Dependency dependency1,
            Dependency dependency2) {
            int retVal = -1;

            if (dependency1 == null || dependency2 == null) {
                return retVal;
            }

            List<Integer> idList1 = new ArrayList<>();
            getDependencyChain(dependency1, idList1);

            List<Integer> idList2 = new ArrayList<>();
            getDependencyChain(dependency2, idList2);

            boolean found = false;
            Iterator<Integer> iterator1 = idList1.iterator();
            while (iterator1.hasNext() && !found) {
                Integer iD1 = iterator1.next();
                Iterator<Integer> iterator2 = idList2.iterator();
                while (iterator2.hasNext() && !found) {
                    Integer iD2 = iterator2.next();
                    if (iD2.intValue() == iD1.intValue()) {
                        found = true;
                        retVal = iD2.intValue();
                    }
                }
            }

            return retVal;

        }

    }

}
