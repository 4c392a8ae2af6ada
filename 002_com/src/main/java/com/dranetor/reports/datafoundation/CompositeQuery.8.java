package com.dranetor.reports.datafoundation;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.TableJoinEnforcedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class CompositeQuery implements IDFQuery
{
    private Collection<Link> links;

    static class BuildQueryResult
    {
        //
        // If found, point to the QueryNode objects that corresponds to the query
        // required for build the complete dependency tree
        //
        QueryNode queryNode = null;
        //
        // Has the query been added to the Parent
        //
        boolean addedToParent = false;
    }

    static class ConnectionHolder
    {
        //
        // The first connection found in the graph
        //
        IDFConnection connection = null;
    }


    /**
     *
     *  This class is used to build a dependency graph.
     */
    static class DependencyGraph
    {
        protected boolean enforceingJoins = false;
        protected boolean doingXData = false;
        //
        // The dependencies that make up the graph
        //
        protected List<Dependency> dependencyList = new ArrayList<Dependency>();

        //
        // this is used for faster lookups to find which query goes with a given table.
        //
        protected java.util.Map<IDFTable,QueryNode> tableToQueryNodeMap = new java.util.HashMap<IDFTable,QueryNode>();

        //
        // When set, XData is never used for a join that has links
        //
        private boolean noXData;

        //
        // Enforced joins may mean that a deendency needs more queries to work then
        // originally thought
        //
        void markNeeded(SortedSet<IDFTable>tables) throws QueryEngineException
        {
            // An empty request marks nothing.
            if (tables.isEmpty())
            {
                return;
            }
            markNeededSimple(tables);
            // Only markNeededSimple runs while joins are enforced or XData is in use; the graph
            // search and recursive marking are skipped.
            if ( ( ! enforceingJoins) && ( ! doingXData))
            {
                // A negative index means no dependency in the graph covers the tables.
                int index = searchGraph(tables);
                //
                // This cannot return zero were not enforcing joins
                //
                if (index < 0)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000716", "", QueryEngineResources.getFactory(), "CannotBuildQuery");
                }
                // A non-negative index that maps to no dependency means the graph is inconsistent.
                Dependency dependency = getDependency(index);
                if (dependency == null)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000717", "", QueryEngineResources.getFactory(), "CannotBuildQuery");
                }
                markNeeded(dependency, tables);
            }
        }

        QueryNode buildQueryTree(QueryNode startQueryNode, SortedSet<IDFTable> overridenConnectionStatusTables) throws QueryEngineException
        {
            QueryNode root = startQueryNode;
            //
            // This is the main loop.  It builds each query and adds it to the main query
            // in the order dependant upon the external links between the individual queries.
            // This loop descends the list of dependencies and calls BuildQuery() on each.
            // It makes sure the tree that is returned is correctly created from all the sindividual
            // dependencies.
            //
            trim(overridenConnectionStatusTables);
            for (Dependency dependency: dependencyList)
            {
                if (dependency == null)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000718", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                if (dependency.isNeeded())
                {
                    //
                    // With XData we dont want to ever do joins in the database
                    //
                    if (doingXData)
                    {
                        // Runs for every needed dependency when XData is on, including ones
                        // already built as another query's parent.
                        dependency.duplicateQEJoin();
                    }
                    CompositeQuery.BuildQueryResult result = buildQuery(dependency);
                    CrystalAssert.ASSERT(result.queryNode != null);
                    // With no start node, the first needed dependency in list order becomes the
                    // root and later ones are attached beneath it.
                    if (root == null)
                    {
                        root = result.queryNode;
                    }
                    else
                    {
                        //
                        // Add the query tree to the one we are building
                        //
                        if ((result.addedToParent) || (root.hasChildNode(result.queryNode)))
                        {
                            JoinType joinType = dependency.getExternalJoinType();
                            if ((joinType != null) && ((joinType == JoinType.fullOuterJoin) || (joinType == JoinType.rightOuterJoin)))
                            {
                                throw new QueryEngineException("JRC00000719", "", QueryEngineResources.getFactory(), "InvalidJoinType");
                            }
                        }
                        else
                        {
                            root.addChildNode(result.queryNode);
                        }
                    }
                }
            }
            return root;
        }


        //
        // This method builds a new QueryNode hierarchy for the dependency passed in.  It also
        // adds it to the parent list of hierarchies in the correct place.  It uses the links between
        // dependencies to do this.
        //
        CompositeQuery.BuildQueryResult buildQuery(Dependency dependency) throws QueryEngineException
        {
            CompositeQuery.BuildQueryResult result = new CompositeQuery.BuildQueryResult();
            if (dependency == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000720", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            // A dependency already built returns its cached node with addedToParent left false, so
            // it is never attached to a parent twice.
            result.queryNode = dependency.getQueryNode();
            if (result.queryNode != null)
            {
                return result;
            }
            result.queryNode = dependency.buildQuery();
            if (result.queryNode == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000721", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            //
            // Hook up the tables in this query to the query node so we can find it again later.
            //
            for(IDFTable table : result.queryNode.getTables())
            {
                // The table map is filled before the node is linked to its parent, so every built
                // node is findable even when linking fails afterwards.
                tableToQueryNodeMap.put(table, result.queryNode);
            }

            List<Integer> dependentIdentityList = dependency.getDependantIdList();
            // A dependency may hang below at most one other query; more than one is rejected
            // rather than picking one.
            if (dependentIdentityList.size() > 1)
            {
                throw new QueryEngineException("JRC00000722", "", QueryEngineResources.getFactory(), "IllegalManyToOneLink");
            }
            if (!dependentIdentityList.isEmpty())
            {
                Dependency dependant = getDependency(dependentIdentityList.get(0));
                // Builds the other query first, recursively, so the whole chain exists before this
                // node is attached under it.
                CompositeQuery.BuildQueryResult parent = buildQuery(dependant);
                if (parent.queryNode != null)
                {
                    parent.queryNode.addChildNode(result.queryNode);
                    // The lookup order on the parent follows the join type of the child that was
                    // attached last.
                    parent.queryNode.setChildLookupOrder(dependency.getExternalJoinType());
                    result.addedToParent = true;
                }
            }
            return result;
        }
        //
        // This finds out if one table list contains all or some of the members of another tableList
        //
        boolean tableListContains(SortedSet<IDFTable> tableList, SortedSet<IDFTable> tableListToCheck, boolean checkAll)
        {
            Iterator<IDFTable> iter = tableListToCheck.iterator();
            boolean contains = false;
            while (iter.hasNext())
            {
                int index = 0;
                contains = tableList.contains(iter.next());
                // With checkAll the result is true only if every table to check is present;
                // without it, true as soon as one is. Example: list {A,B}, check {B,C} gives false
                // for all and true for any. An empty check set gives false either way.
                if ( ( ! contains) && (checkAll == true))
                {
                    break;
                }
                if (contains && (checkAll == false))
                {
                    break;
                }
            }
            return contains;
        }
        //
        // This walks a join tree and adds all Enforced joins to the specified table list
        //
        void addEnforcedJoins(JoinNode joinNode, SortedSet<IDFTable> enforcedTableList, SortedSet<IDFTable> tablesInNodeList) throws QueryEngineException
        {
            if (joinNode == null)
            {
                return;
            }
            JoinNode secondNode = null;
            JoinNode tempNode = joinNode;
            JoinNode firstNode = tempNode.getFirstJoin();
            while (firstNode != null)
            {
                // if this is an enforced join
                TableJoinEnforcedType joinEnforcedType = firstNode.getTableJoinEnforcedType();
                // Only the direct joins of joinNode are visited; nested joins are not walked.
                // Tables added for one join are seen by the joins after it, so join order can
                // change the result.
                if (joinEnforcedType != TableJoinEnforcedType.notEnforced)
                {
                    LinkNode linkNode = firstNode.getLinks();
                    if (linkNode == null)
                    {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000723", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }
                    //
                    // if 'from' is enforced then if to is in use add from
                    //
                    if ((joinEnforcedType == TableJoinEnforcedType.enforcedBoth) || (joinEnforcedType == TableJoinEnforcedType.enforcedFrom))
                    {
                        TreeSet<IDFTable> toTables = new TreeSet<IDFTable>();
                        appendToTables(linkNode, toTables);
                        // A side counts as in use if any of its tables is in the node list or the
                        // enforced list; the other side's tables then go into the node list only.
                        if (tableListContains(tablesInNodeList, toTables, false) || tableListContains(enforcedTableList, toTables, false))
                        {
                            appendFromTables(linkNode, tablesInNodeList);
                        }
                    }

                    //
                    // if 'to' is enforced then if from is in use add to
                    //
                    if ((joinEnforcedType == TableJoinEnforcedType.enforcedBoth) || (joinEnforcedType == TableJoinEnforcedType.enforcedTo))
                    {
                        SortedSet<IDFTable> fromTables = new TreeSet<IDFTable>();
                        appendFromTables(linkNode,fromTables);
                        if (tableListContains(tablesInNodeList, fromTables, false) || tableListContains(enforcedTableList, fromTables, false))
                        {
                            appendToTables(linkNode, tablesInNodeList);
                        }
                    }
                }
                firstNode = tempNode.getNextJoin();
            }
        }
        //
        // Find out if the current query will be Xdata.
        //
        boolean isXDataSource(JoinNode node, JoinNode parentNode, CompositeQuery.ConnectionHolder connectionHolder) throws QueryEngineException
        {
            // When XData is off this returns true at once, before any node or link is examined.
            if ( ! doingXData)
            {
                return true;
            }
            if (node == null)
            {
                CrystalAssert.ASSERT(false);
                // A null node is asserted and treated as XData rather than failing.
                return true;
            }
            LinkNode linkNode = node.getLinks();
            if (linkNode == null)
            {
                return true;
            }
            // Checked after the no-links case, so a node without links still returns true here.
            if (noXData)
            {
                return false;
            }

            //
            // These join types are always done as XData
            //
            JoinType jt = node.getJoinType();
            // These three join type values return true even when all tables share one connection.
            switch (jt.value())
            {
            case 64:
            case 128:
            case 256:
                return true;
            }
            //
            // if this could not be converted to external then set to false
            //
            if (jt == JoinType.tableRelationJoin)
            {
                return false;
            }
            //
            // See if this connection is not supporting internal tables.. if supported then set to false.
            //
            SortedSet<IDFTable> unusedTables = new TreeSet<IDFTable>();
            SortedSet<IDFTable> tablesSuppliedToNode = new TreeSet<IDFTable>();
            getTablesInfo(unusedTables, tablesSuppliedToNode, new TreeSet<IDFTable>(), node);
            //
            // Get the list of tables that are added here used in the link and then remove all that have already been
            // added by child queries
            //
            SortedSet<IDFTable> tables = new TreeSet<IDFTable>();
            LinkNode.AddFromTables(linkNode, tables);
            LinkNode.AddToTables(linkNode, tables);
            for (Dependency dependency : dependencyList)
            {
                for(IDFTable table: dependency.getTablesAdded())
                {
                    tables.remove(table);
                }
            }
            //
            // If any of the tables don't support internal joins then do it at the dbms
            //
            boolean foundReasonToDoXData = false;
            IDFConnection tempConnection = null;
            for (Iterator<IDFTable> iter = tablesSuppliedToNode.iterator(); iter.hasNext() && (foundReasonToDoXData == false);)
            {
                IDFTable table = iter.next();
                if (table == null)
                {
                    CrystalAssert.ASSERT(false);
                    return true;
                }
                if (table.getIsLinkable() == false)
                {
                    foundReasonToDoXData = true;
                }
            }
            //
            // Make sure these tables are on a single database if the connection is changing or its changing from the original
            //
            tempConnection = null;
            for (Iterator<IDFTable> iter = tablesSuppliedToNode.iterator(); iter.hasNext() && (foundReasonToDoXData == false);)
            {
                IDFConnection connection = iter.next().getConnection();
                if (tempConnection != null && tempConnection != connection)
                {
                    foundReasonToDoXData = true;
                }
                else
                {
                    tempConnection = connection;
                }
                // The node's tables must also be on the connection recorded by an earlier call, if
                // one was recorded; a different connection alone forces XData.
                if ( ! (foundReasonToDoXData) && (connectionHolder.connection != null) && (tempConnection != connectionHolder.connection))
                {
                    foundReasonToDoXData = true;
                }
            }
            //
            // Dont do an external join unless we have to on settings alone.
            //
            if ( ! foundReasonToDoXData && (parentNode != null))
            {
                //
                // If there is more than one join to this node only do Xdata if one of them is an outer join
                // or the database supports external joins
                //
                int numberOfInternalJoins = 0;
                Boolean hasOuterJoin = false;
                JoinNode tempNode = node.getFirstJoin();
                while (tempNode != null)
                {
                    LinkNode tempLinkNode = tempNode.getLinks();
                    SortedSet<IDFTable> tablesInLink = new TreeSet<IDFTable>();
                    appendFromTables(tempLinkNode, tablesInLink);
                    appendToTables(tempLinkNode, tablesInLink);
                    boolean bInternalJoin = false;
                    boolean bExternalJoin = false;
                    for (IDFTable internalTable : tablesSuppliedToNode)
                    {
                        if (tablesInLink.contains(internalTable))
                        {
                            tablesInLink.remove(internalTable);
                            bInternalJoin = true;
                        }
                    }
                    if (bInternalJoin && (tablesInLink.size() > 0))
                    {
                        bExternalJoin = true;
                    }
                    // Counts only joins whose link mixes a table supplied to this node with at
                    // least one table from elsewhere. Example: supplied {A}, link {A,B} counts;
                    // link {A} alone does not.
                    if (bInternalJoin && bExternalJoin)
                    {
                        numberOfInternalJoins++;
                        if (tempNode.getJoinType() != JoinType.innerJoin)
                        {
                            hasOuterJoin = true;
                        }
                    }
                    tempNode = node.getNextJoin();
                }
                // XData needs at least two such mixed joins plus either an outer join among them
                // or a connection that supports external joins; one mixed join is never enough.
                if ((numberOfInternalJoins > 1) && (hasOuterJoin || CompositeQuery.isCapabilitySupported(tempConnection, DatabaseInfoType.canSupportExternalJoins)))
                {
                    foundReasonToDoXData = true;
                }
            }
            // The holder is overwritten on every call that reaches here. It is left null when no
            // tables were examined, including when the linkable check above already chose XData
            // and this loop never ran.
            connectionHolder.connection = tempConnection;
            return foundReasonToDoXData;
        }
        //
        // This function will look through the dependency tree and find the dependency that
        // added the given table.  We use it to find the dependency that has the table
        // we are interested in marking as required.
        //
        Dependency findDependency(IDFTable table)
        {
            if (table == null)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }
            Iterator<Dependency> iter = dependencyList.iterator();
            while (iter.hasNext())
            {
                Dependency dependency = iter.next();
                if (dependency == null)
                {
                    //
                    // If we find a null value stored within our webs of links
                    // then the data structure has become corrupt.  This must be
                    // found durring development by assert and not clients by exception
                    //
                    CrystalAssert.ASSERT(false);
                    // A null entry is skipped here, but the search by join node stops and returns
                    // null instead.
                    continue;
                }
                // The first dependency in list order that added the table wins.
                if (dependency.getTablesAdded().contains(table))
                {
                    return dependency;
                }
            }
            return null;
        }

        //
        // This function walks the dependencyList and returns a pointer to a dependency if it
        // is found.  This method is used to find the one dependency that matches what we are
        // currently working with
        //
        Dependency findDependency(JoinNode node)
        {
            if (node == null)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }
            Iterator<Dependency> iter = dependencyList.iterator();
            while (iter.hasNext())
            {
                Dependency dependency = iter.next();
                //
                // If we find a null value stored within our webs of links
                // then the data structure has become corrupt.  This must be
                // found durring development by assert and not clients by exception
                //
                if (dependency == null)
                {
                    CrystalAssert.ASSERT(false);
                    return null;
                }
                JoinNode ourJoinNode = dependency.getJoinTreeNode();
                if (ourJoinNode != null)
                {
                    // Matches by isCopy, so an equivalent copy of the node finds the same
                    // dependency.
                    if (ourJoinNode.isCopy(node) == true)
                    {
                        return dependency;
                    }
                }
            }
            return null;
        }
        //
        // This function adds all the tables in a link to the table list.
        //
        void getAllTables(LinkNode node, SortedSet<IDFTable> tables) throws QueryEngineException
        {
            if (node == null)
            {
                return;
            }
            // Walks both sides of the link; tables already in the set are not added twice.
            IDFTable currTable = node.getFirstTable(SideOfNode.bothSides);
            while (currTable != null)
            {
                addDistinctTable(tables, currTable);
                currTable = node.getNextTable(SideOfNode.bothSides);
            }
        }
        //
        // This method will look through the composite query tree and find the the tables
        // that are going to get added to the query in this node.  It also adds the join tables
        // and finds out if they are not included in the same query.
        //
        void getTablesInfo(SortedSet<IDFTable> externalTables, SortedSet<IDFTable> internalTables, SortedSet<IDFTable> tablesAdded, JoinNode currNode) throws QueryEngineException
        {
            // Results are appended to the caller's sets, which are not cleared first.
            currNode.addTables(SideOfNode.bothSides, tablesAdded);
            SortedSet<IDFTable> tablesSuppliedToNodeInSubtree = new TreeSet<IDFTable>();
            // Supplied tables are gathered from every dependency in the graph, not only those
            // below currNode.
            for (Dependency currDep : dependencyList)
            {
                if (currDep == null)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000724", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                for(IDFTable table : currDep.getTablesSupplied())
                {
                    addDistinctTable(tablesSuppliedToNodeInSubtree, table);
                }
            }
            // Find the tables in the main part of a join that aren't supplied by child nodes yet... these are for use by
            // check the join types.
            for(IDFTable table : tablesAdded)
            {
                if ( ! tablesSuppliedToNodeInSubtree.contains(table))
                {
                    addDistinctTable(internalTables, table);
                }
            }

            //
            // Find the tables in the links of joins that have no matching dependency and add them to
            // externalTables if they are not internal tables.
            //
            SortedSet<IDFTable> internalTableSet = new TreeSet<IDFTable>();
            for (JoinNode node = currNode.getFirstJoin(); node != null; node = currNode.getNextJoin())
            {
                TreeSet<IDFTable> allTablesSupplied = new TreeSet<IDFTable>();
                node.addTables(SideOfNode.bothSides, allTablesSupplied);
                int index = searchGraph(allTablesSupplied);
                Dependency matchingDependency = null;
                if (index >= 0)
                {
                    matchingDependency = getDependency(index);
                }
                // Link tables of joins with no matching dependency become external only if they
                // are not already internal tables.
                if (matchingDependency == null)
                {
                    getAllTables(node.getLinks(), internalTableSet);
                }
            }
            for (IDFTable table : internalTableSet)
            {
                if ( ! internalTables.contains(table))
                {
                    addDistinctTable(externalTables, table);
                }
            }
        }

        boolean intersection(SortedSet<IDFTable> t1, SortedSet<IDFTable> t2, SortedSet<IDFTable> common)
        {
            for (IDFTable table : t1)
            {
                if (t2.contains(table))
                {
                    addDistinctTable(common, table);
                }
            }
            // Also true when common held tables before the call, since it is appended to and not
            // cleared.
            return common.size()>0;
        }

        int contains(SortedSet<IDFTable> t1, SortedSet<IDFTable> t2)
        {
            // Counts how many members of t2 are in t1. Example: t1 {A,B,C}, t2 {B,D} gives 1.
            int found=0;
            for (IDFTable table : t2)
            {
                if (t1.contains( table))
                {
                    found++;
                }
            }
            return found ;
        }

        public void setUsingLinks(Dependency dependency, boolean isLinked)
        {
            // A null dependency is ignored.
            if ((dependency == null))
            {
                return;
            }
            dependency.setUsingLinks(isLinked);
            if (!isLinked)
            {
                return;
            }
            //Only consider the linked tables of the current dependency if the dependency does not inherit them from other dependencies first.
            if (dependency.alreadyLinkedTables.size() == 0)
            {
                dependency.getAlreadyLinkedTables().addAll(dependency.getExternalTablesNeeded());
                dependency.getAlreadyLinkedTables().addAll(dependency.getTablesAdded());
            }
            boolean found = false;
            for (Iterator<Dependency> it = dependencyList.iterator(); it.hasNext() && !found ; ) //Any dependensy inheriting the linked tables will do.
            {
                Dependency temp = it.next();
                CrystalAssert.ASSERT(temp != null);
                if (temp!=null && (!dependency.equals(temp)))
                {
                    if (temp.alreadyLinkedTables.size() > 0)
                    {
                        // Moves the linked tables only when the other dependency's linked set
                        // shares exactly one table with this one's. Example: this {A,B,C}, other
                        // {C,D} gives 1, so C, A and B go to the other, this set is cleared, and
                        // the walk repeats from the other dependency.
                        if (contains(dependency.alreadyLinkedTables, temp.alreadyLinkedTables) == 1) //The other dependency inherits the linked tables.
                        {
                            temp.getAlreadyLinkedTables().addAll(dependency.getAlreadyLinkedTables());
                            dependency.getAlreadyLinkedTables().clear();
                            // Recursion ends because this dependency's set is now empty, so it can
                            // never match again; only the first matching dependency takes the
                            // tables.
                            setUsingLinks(temp, true);
                            found = true;
                        }
                    }
                }
            }
        }

        protected void findNeededLinks(LinkNode node, SortedSet<IDFTable> linked, SortedSet<IDFTable> unlinked, int[] counts, SortedSet<IDFTable> required) throws QueryEngineException
        {
            // An and-node has no tables of its own; only its two subtrees are examined.
            if(node.getLinkOperator() == LinkOperator.and)
            {
                findNeededLinks(node.getFromSubtree(), linked, unlinked, counts, required);
                findNeededLinks(node.getToSubtree(), linked, unlinked, counts, required);
            }
            else
            {
                TreeSet<IDFTable> tables = new TreeSet<IDFTable>();
                getAllTables(node,tables);
                // A leaf link goes to the linked set only when exactly two of its tables are
                // required. Example: required {A,B,C}, link {A,B} is linked; link {A,D} is not.
                // counts[0] counts the needed leaf links and counts[1] all leaf links.
                counts[1]++;
                if (contains(tables,required)==2) //means two tables from required are needed.
                    {
                    counts[0]++;
                    linked.addAll(tables);
                }
                else
                {
                    unlinked.addAll(tables);
                }
            }
        }

        void getTablesInUnneededLinks(Dependency dependency, SortedSet<IDFTable> required, SortedSet<IDFTable> tables) throws QueryEngineException
        {
            if (dependency == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000725", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            java.util.SortedSet<IDFTable> unlinked = new java.util.TreeSet<IDFTable>();
            java.util.TreeSet<IDFTable> linked = new java.util.TreeSet<IDFTable>();
            JoinNode jointree = dependency.getJoinTreeNode();
            if (jointree == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000726", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            LinkNode root = jointree.getLinks();
            // A join tree without links leaves the output set unchanged.
            if (root == null)
            {
                CrystalAssert.ASSERT(false);
                return;
            }
            int[] counts = new int[2];
            findNeededLinks(root, linked, unlinked, counts, required);
            if ((counts[0] < counts[1]) && (counts[0] > 0))
            {
                unlinked.removeAll(linked);
                tables.addAll(unlinked);
            }
        }

        boolean requiredTablesAlreadyLinked(SortedSet<IDFTable> required)
        {
            SortedSet<IDFTable> combinedTables = null;
            for (Iterator<Dependency> it = dependencyList.iterator(); it.hasNext(); )
            {
                Dependency temp = it.next();
                combinedTables = temp.getAlreadyLinkedTables();
                if (combinedTables != null && combinedTables.size() > 0)
                {
                    // True when some dependency's linked set covers every required table.
                    if (contains(combinedTables, required) == required.size())
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * This method walks the dependency graph and marks the required dependencies.  Each dependency
         * finds the tables it can dupply to the query and then walks its external links and calls
         * itself on those links
         */
        public void markNeeded(Dependency dependency, SortedSet<IDFTable> requiredTables) throws QueryEngineException
        {
            if (dependency == null)
            {
                return;
            }
            //
            // If were not needed.. then leave
            //
            SortedSet<IDFTable> tableList = dependency.getTablesSupplied();
            int numReq = contains(tableList, requiredTables);
            // A dependency that supplies none of the required tables ends this branch of the walk.
            if (numReq == 0)
            {
                return;
            }
            boolean linked = false;
            for (IDFTable table : tableList)
            {
                if (requiredTables.contains(table))
                {
                    //
                    // If one or more of the needed tables tables that we currently have been supplied
                    // to us by our child nodes then now is the time to tell our dependency these
                    // tables are needed.
                    //
                    addDistinctTable(dependency.getInternalTablesNeeded(), table);
                    if (linked == false)
                    {
                        setUsingLinks(dependency, true);
                        // setUsingLinks runs at most once per call, on the first required table
                        // this dependency supplies.
                        linked = true;
                    }
                }
            }
            //
            // Build a list of tables formed by adding all the tables we have that tell us that we were needed.
            // and also all that are needed in child dependencies.
            //
            SortedSet<IDFTable> dependencyTableList = dependency.getTablesAdded();
            // Stops when the tables this dependency adds are exactly the required set; no child
            // then needs to be visited.
            if ((dependencyTableList.size() == requiredTables.size()) && (contains(dependencyTableList, requiredTables) == dependencyTableList.size()))
            {
                return;
            }
            TreeSet<IDFTable> tablesNeededByChild = new TreeSet<IDFTable>();
            for (IDFTable table : requiredTables)
            {
                addDistinctTable(tablesNeededByChild, table);
            }

            //
            // If required tables are already linked then child joins have already been added to make them linked, so do not Markneeded for table supplied by child.
            //
            SortedSet<IDFTable> workingList = dependency.getExternalTablesNeeded();
            SortedSet<IDFTable> unnecessaryTables = new TreeSet<IDFTable>();
            if (workingList.size() > 1)
            {
                // A failure here is asserted and swallowed, so marking goes on with whatever
                // tables were collected before the exception.
                try
                {
                    getTablesInUnneededLinks(dependency, requiredTables, unnecessaryTables);
                }
                catch (Exception e)
                {
                    CrystalAssert.ASSERT(false);
                }
            }
            // External tables are handed to children only when no dependency already holds every
            // required table as linked.
            if (!requiredTablesAlreadyLinked(requiredTables))
            {
                for (IDFTable table : workingList)
                {
                    if (!unnecessaryTables.contains(table))
                    {
                        addDistinctTable(tablesNeededByChild, table);
                    }
                }
            }
            //
            // Now that we have a list of tables we are needed by walk our child nodes
            // and find out the ones that contain them.  Go through a list of our child nodes
            // asking each if they are interested in the table.
            //
            List<Integer> ids = dependency.getDependantIdList();
            for(Integer id : ids)
            {
                Dependency tempDep = getDependency(id);
                if (tempDep != null)
                {
                    SortedSet<IDFTable> tableList2 = tempDep.getTablesSupplied();
                    SortedSet<IDFTable> commonTables = new TreeSet<IDFTable>();
                    if (intersection(tablesNeededByChild, tableList2, commonTables))
                    {
                        // The recursion goes to whichever dependency the graph search finds for
                        // the shared tables, which need not be the child being examined.
                        int index = searchGraph(commonTables);
                        Dependency commonRef = getDependency(index);
                        if (commonRef != null)
                        {
                            markNeeded(commonRef, commonTables);
                        }
                    }
                }
            }
        }
    }
}
