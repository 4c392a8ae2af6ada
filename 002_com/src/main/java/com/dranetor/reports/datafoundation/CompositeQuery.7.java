package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.TableJoinEnforcedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CompositeQuery implements IDFQuery  {
    private Collection<Link> links;

    /**
     * Mutable holder passed to isXDataSource. The caller reads the connection back after the call,
     * so a value set there carries on to the next join node.
     */
    static class ConnectionHolder
    {
        IDFConnection connection = null;
    }

    public static class JoinGraph
    {
        protected List<JoinGraphEntry> entries = new ArrayList<JoinGraphEntry>();

        /**
         * init appends to entries and never clears them.
         */
        public void init(Collection<Link> linkList, Collection<IDFTable> tables) throws QueryEngineException
        {
            if ( (null == tables) || (tables.isEmpty()) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000746", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            // Links are added in collection order, and the tree shape depends on that order, since
            // each link extends or merges entries built by earlier ones. A null link, or a link
            // with a missing field, throws.
            if ( null != linkList )
            {
                for ( Link l : linkList )
                {
                    if ( null != l )
                    {
                        IDFField from = l.getFromField();
                        IDFField to = l.getToField();
                        if ( (null == from) || (null == to) )
                        {
                            CrystalAssert.ASSERT(false);
                            throw new QueryEngineException("JRC00000748", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                        }

                        addLink(from.getTable(), to.getTable(), l);
                    }
                    else
                    {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000747", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }
                }
            }

            for ( IDFTable t : tables )
            {
                // Each table not reached by any link gets a one-table placeholder entry, so every
                // requested table ends up in some entry.
                SortedSet<IDFTable> tableSet = new TreeSet<IDFTable>();
                tableSet.add(t);
                JoinGraphEntry jge = getJoinGraphEntry(tableSet);
                if ( null == jge )
                {
                    //
                    // Create a place holder JoinGraphEntry to show that this table is
                    // assigned.
                    //
                    addLink(t, null, null);
                }
            }
        }

        void addLink(IDFTable fromTable, IDFTable toTable, Link link) throws QueryEngineException
        {
            // At least one table is required, and two tables require a link. One table with no
            // link is the placeholder form used by init.
            if ( (null == fromTable) && (null == toTable) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000749", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if ( (null != fromTable) && (null != toTable) && (null == link))
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000750", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            SortedSet<IDFTable> tableSet = new TreeSet<IDFTable>();

            if ( null != fromTable )
            {
                tableSet.add(fromTable);
            }
            if ( null != toTable )
            {
                tableSet.add(toTable);
            }

            //
            // Get the JoinGraphEntry that supplies either the "from" or "to" table.
            //
            JoinNode qeNewNode = null;
            JoinGraphEntry jge = getJoinGraphEntry(tableSet);
            if ( null != jge )
            {
                //
                // Adding a constraint in either the from portion of the new link or the
                // to portion of the new link
                // It may be the case that the join graph node (jge) contains both the
                // from and to portions of the new link.
                // It may be the case that the join graph node contains only one portion
                // of the link (i.e. only the from portion or only the to portion)
                //
                SortedSet<IDFTable> jgTables = jge.getTablesSupplied();
                JoinNode qeOldTree = jge.getJoinTree();
                int numSatisfied = 0;
                IDFTable satisfiedTable = null;
                for ( IDFTable thisT : tableSet )
                {
                    for ( IDFTable jgT : jgTables )
                    {
                        // Tables are matched here by reference identity, while getJoinGraphEntry
                        // uses the sorted set's comparison. If no table counts here, neither
                        // branch below runs and the graph is left unchanged.
                        if ( thisT == jgT )
                        {
                            numSatisfied++;
                            satisfiedTable = thisT;
                            break;
                        }
                    }
                }

                //
                // From nodes with calculated as well as data base fields,
                // we can produce multiple entries in the join tree for a
                // single link so we need to fix up the Node
                //
                if ( numSatisfied == 2 )
                {
                    //
                    // If both fields, on either side of the join are supplied
                    // by the input join graph node, then we need to add the
                    // link to the join tree
                    //
                    boolean added = addLinkToJoinTree(fromTable, toTable, link, qeOldTree);
                    CrystalAssert.ASSERT(added);
                }
                if ( numSatisfied == 1 )
                {
                    SideOfNode side = SideOfNode.bothSides;

                    IDFTable otherTable = null;
                    // The side says where the other table goes. If the entry supplies the from
                    // table, the other table becomes the to operand of the new node; otherwise it
                    // becomes the from operand.
                    if ( satisfiedTable == fromTable )
                    {
                        //
                        // If the input join graph node supplies the from
                        // side of the join then we need to join to a table
                        // that is on the to side
                        //
                        otherTable = toTable;
                        side = SideOfNode.toSide;
                    }
                    else
                    {
                        otherTable = fromTable;
                        side = SideOfNode.fromSide;
                    }

                    //
                    // Get a join graph node based on the other table
                    //
                    SortedSet<IDFTable> singleSet = new TreeSet<IDFTable>();
                    // With otherTable null the lookup set is empty and returns null, and
                    // addJoinToJoinTree then throws. init therefore creates a placeholder only for
                    // a table that no entry supplies yet.
                    if ( null != otherTable )
                    {
                        singleSet.add(otherTable);
                    }
                    JoinGraphEntry jge2 = getJoinGraphEntry(singleSet);
                    if ( null == jge2 )
                    {
                        //
                        // If the "other" table is not assigned, then make
                        // a new join node based on using the other table in the
                        // side indicated by the "side" variable above
                        //
                        qeNewNode = addJoinToJoinTree(side, otherTable, link, qeOldTree);

                        //
                        // If a new join node is used, then the old one
                        // needs to be removed from the join graph
                        //
                        if ( null != qeNewNode )
                        {
                            // The extended tree replaces the old entry, so its tables are not
                            // supplied by two entries.
                            removeJoinGraphEntry(jge);
                        }
                    }
                    else
                    {
                        //
                        // "Other" table is already assigned, so merge join tree and add
                        // link to the new tree.
                        //
                        qeNewNode = mergeTwoJoinTrees(
                                side, fromTable, toTable, link, qeOldTree, jge2.getJoinTree());

                        //
                        // An entirly new join node is created so this and the old nodes
                        // need to be removed
                        //
                        if ( null != qeNewNode )
                        {
                            // Both merged entries are dropped; the single merged tree is appended
                            // below.
                            removeJoinGraphEntry(jge);
                            removeJoinGraphEntry(jge2);
                        }
                    }
                }
            }
            else
            {
                //
                // New Join Graph Node
                // Both Table and Field are not assigned
                // Make a new join graph entry and join tree for the link
                //
                qeNewNode = buildJoinTree(fromTable, toTable, link);
            }

            if ( null != qeNewNode )
            {
                // New and replacement entries go to the end of the list. getJoinGraphEntry keeps
                // the first entry with the highest count, so list order decides ties.
                JoinGraphEntry jgNew = new JoinGraphEntry(qeNewNode);
                entries.add(jgNew);
            }
        }


        boolean addLinkToJoinTree(IDFTable fromTable, IDFTable toTable,
                Link link, JoinNode node) throws QueryEngineException
        {
            boolean result = false;

            if ( (null == node) || (null == fromTable) || (null == toTable) || (null == link) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000751", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            LinkNode pLinks = node.getLinks();
            if ( pLinks == null )
            {
                //
                // Catch this > null pointer exception showing up.
                // If you have a link down you can reach form/to tables, but no links,
                // you have a problem and should have caught more uplevel
                //
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException(
                        "JRC00000752", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            SortedSet<IDFTable> linkTablesFrom = new TreeSet<IDFTable>();
            LinkNode.AddFromTables(pLinks, linkTablesFrom);
            SortedSet<IDFTable> linkTablesTo = new TreeSet<IDFTable>();
            LinkNode.AddToTables(pLinks, linkTablesTo);

            boolean foundFrom = linkTablesFrom.contains(fromTable);
            boolean foundTo = linkTablesTo.contains(toTable);
            // The node's existing links already run from the from table's side to the to table's
            // side, so the new link joins them here.
            if ( foundFrom && foundTo )
            {
                addLinkTree(link, node);
                result = true;
            }
            else
            {
                // Otherwise the from subtree is searched, then the to subtree, depth first. The
                // first subtree that accepts the link ends the search.
                JoinNode pJoinNode = node.getFromSubtree();

                if ( null != pJoinNode )
                {
                    result = addLinkToJoinTree(fromTable, toTable, link, pJoinNode);
                }

                if ( result == false )
                {
                    pJoinNode = node.getToSubtree();
                    if ( null != pJoinNode )
                    {
                        result = addLinkToJoinTree( fromTable, toTable, link, pJoinNode);
                    }
                }

                // As a last resort, this node's tables on both sides cover both link tables.
                // Subtrees were tried first, so the deepest covering node receives the link.
                if ( result == false )
                {
                    //
                    // Adding sub nodes may have found both the from & to tables
                    // for the input link. If we are given a from and a to that
                    // we can link directly to a from and to that we have just found,
                    // then we can get found as well
                    //
                    SortedSet<IDFTable> qeTempTables = new TreeSet<IDFTable>();
                    node.addTables(SideOfNode.bothSides, qeTempTables);
                    foundFrom = qeTempTables.contains(fromTable);
                    foundTo = qeTempTables.contains(toTable);
                    if ( foundFrom && foundTo )
                    {
                        addLinkTree(link, node);
                        result = true;
                    }
                }
            }

            return result;
        }

        JoinNode mergeTwoJoinTrees(SideOfNode side, IDFTable fromTable, IDFTable toTable,
                Link link, JoinNode lNode, JoinNode rNode) throws QueryEngineException {
            JoinNode qeNewJoin = null;
            if ( (lNode != null) && (rNode != null) && (fromTable != null)
                    && (toTable != null) && (link != null) )
            {
                qeNewJoin = new JoinNode();

                // For toSide, the entry's own tree (lNode) stays on the from side and the other
                // entry's tree goes to the to side. Any other side, including bothSides, swaps
                // them.
                if ( side == SideOfNode.toSide )
                {
                    qeNewJoin.setFromSubtree(lNode);
                    qeNewJoin.setToSubtree(rNode);
                }
                else
                {
                    qeNewJoin.setFromSubtree(rNode);
                    qeNewJoin.setToSubtree(lNode);
                }

                addLinkTree(link, qeNewJoin);
            }
            else
                {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000753", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            return qeNewJoin;
        }


        //
        // Add a new join to an existing join tree's subtree
        //
        JoinNode addJoinToJoinTree(SideOfNode side, IDFTable existingTable,
                Link link, JoinNode subTree) throws QueryEngineException
        {
            JoinNode qeNewJoin = null;

            if ( (subTree != null) && (existingTable != null) && (link != null) )
            {
                qeNewJoin = new JoinNode();
                // This follows the same convention as mergeTwoJoinTrees: toSide puts the existing
                // tree on the from side and the new table on the to side. Any other side is
                // asserted to be fromSide and mirrors this.
                if ( side == SideOfNode.toSide )
                {
                    qeNewJoin.setFromSubtree(subTree);
                    qeNewJoin.setToTable(existingTable);
                }
                else
                {
                    CrystalAssert.ASSERT(side == SideOfNode.fromSide);

                    qeNewJoin.setToSubtree(subTree);
                    qeNewJoin.setFromTable(existingTable);
                }

                addLinkTree(link, qeNewJoin);
            }
            else
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000754", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            return qeNewJoin;
        }


        JoinNode buildJoinTree(IDFTable fromTable, IDFTable toTable,  Link link) throws QueryEngineException {
            JoinNode qeNewJoin = new JoinNode();

            qeNewJoin.setFromTable(fromTable);
            qeNewJoin.setToTable(toTable);

            // A null link yields a node with tables but no links, as used for the placeholders in
            // init.
            if ( link != null )
            {
                addLinkTree(link, qeNewJoin);
            }

            return qeNewJoin;
        }


        JoinGraphEntry getJoinGraphEntry(Collection<IDFTable> tables)
        {
            //
            // Find join graph entry that provides the most tables
            // in the set that is input
            //
            int maxFound = 0;
            JoinGraphEntry result = null;
            for (JoinGraphEntry jge : entries)
            {
                int numFound = 0;
                for (IDFTable t : tables)
                {
                    if ( jge.supplies(t) )
                    {
                        numFound++;
                    }
                }
                // The comparison is strictly greater, so among entries with equal counts the
                // earliest one is kept.
                if ( numFound > maxFound )
                {
                    result = jge;
                    maxFound = numFound;
                }
                // The search stops once an entry supplies every requested table. For an empty
                // collection the loop stops after the first entry, and null is returned, as it is
                // when no entry supplies any table.
                if ( maxFound == tables.size() )
                {
                    break;
                }
            }

            return result;
        }

        //
        // This method is to be called to add a link to an existing JoinQueryNode
        // Checks are made to catch a null from and to fields and links traversed is the node
        //
        void addLinkTree(Link link, JoinNode node) throws QueryEngineException
        {
            if ((link == null) || ( node == null ) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000755", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            JoinType thisJoinType = node.getJoinType();
            JoinType thatJoinType = link.getJoinType();
            LinkNode pLinks = node.getLinks();
            // The node takes the link's join type only while the node's type is unknown, matches
            // the link's, or the node has no links yet. A differing type on a node that already
            // has links throws JoinTypeChanged. The type is written before the enforced-type check
            // below, so a throw there leaves it already set.
            if ( (thisJoinType == JoinType.unknown) || (thisJoinType == thatJoinType) || (pLinks == null) )
            {
                node.setJoinType(link.getJoinType());
            }
            else if ( thisJoinType != thatJoinType )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000756", "", QueryEngineResources.getFactory(), "JoinTypeChanged");
            }

            TableJoinEnforcedType defaultType = TableJoinEnforcedType.notEnforced;
            TableJoinEnforcedType linkTableJoinEnforcedType = defaultType;
            TableJoinEnforcedType nodeTableJoinEnforcedType = defaultType;
            linkTableJoinEnforcedType = link.getTableJoinEnforcedType();
            nodeTableJoinEnforcedType = node.getTableJoinEnforcedType();
            // Once a node has links, every further link must carry the same enforced type. On a
            // node without links, the link's value simply overwrites the node's.
            if ( (pLinks != null) && (linkTableJoinEnforcedType != nodeTableJoinEnforcedType) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000757", "", QueryEngineResources.getFactory(), "TableJoinEnforcedTypeChanged");
            }
            node.setTableJoinEnforcedType(linkTableJoinEnforcedType);

            LinkNode newpJoinLink = new LinkNode();

            //
            // Don't just simply use fromField & toField in use */
            // QE. Find out if the following condition exists,
            // and if so flip the link operator if needed
            // existingLink->Link.From.Field->table ==
            // inLink.Link.To.Field->table
            //

            IDFField fromField = link.getFromField();
            CrystalAssert.ASSERT(fromField != null);
            IDFTable pFromFieldTable = fromField.getTable();
            IDFField toField = link.getToField();
            CrystalAssert.ASSERT(toField != null);
            IDFTable pToFieldTable = toField.getTable();

            int caseIndex = 0;
            SortedSet<IDFTable> oldLinkTables = new TreeSet<IDFTable>();
            JoinNode.AddTablesFromJoin(node, oldLinkTables, SideOfNode.fromSide);
            // The node's from-side tables decide the orientation. If they hold the link's from
            // table, the link is kept as given (case 0). If they hold only its to table, the
            // fields are swapped (case 1). If they hold neither, the assertion fires and case 0 is
            // used.
            if ( oldLinkTables.contains(pFromFieldTable) )
            {
                caseIndex = 0;
            }
            else if ( oldLinkTables.contains(pToFieldTable) )
            {
                caseIndex = 1;
            }
            else
            {
                CrystalAssert.ASSERT(false);
            }

            LinkOperator linkOper = link.getLinkOperator();

            //
            // inner joins can have approximate join links
            // outer joins must be a "simpler" join link
            //
            if ( ( (thatJoinType == JoinType.innerJoin) && (linkOper != LinkOperator.divide) )
                    || (caseIndex == 0) )
            {
                switch( caseIndex )
                {
                case 0:
                    linkOper = link.getLinkOperator();
                    newpJoinLink.setFromField(fromField);
                    newpJoinLink.setToField(toField);
                    break;
                case 1:
                    // For inner and full outer joins operators like LinkLessThan make sense, but after reversing the
                    // roles of the operands we have to reverse the operator as well.
                    linkOper = link.getLinkOperator();
                    newpJoinLink.setFromField(toField);
                    newpJoinLink.setToField(fromField);
                    linkOper = reverseLinkOperator(linkOper);
                    break;
                }

                newpJoinLink.setLinkOperator(linkOper);
                // Several links on one node are chained into an AND tree. The existing links
                // become the from subtree and the new link the to subtree, so A.x = B.x followed
                // by A.y < B.y gives and(A.x = B.x, A.y < B.y).
                if ( pLinks != null )
                {
                    LinkNode multiLink = new LinkNode();
                    multiLink.setLinkOperator(LinkOperator.and);
                    multiLink.setFromSubtree(pLinks);
                    multiLink.setToSubtree(newpJoinLink);
                    newpJoinLink = multiLink;
                }
                node.setLinks(newpJoinLink);

            }
            else
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000758", "", QueryEngineResources.getFactory(), "IllegalLinkCycle");
            }
        }

        void removeJoinGraphEntry(JoinGraphEntry jge)
        {
            entries.remove(jge);
        }

        //
        //  When reversing a link, unidirectional links like < , <=, >, => have to be reversed as well.
        //
        static LinkOperator reverseLinkOperator(LinkOperator linkOp)
        {
            // Only the listed values are changed; any other operator is returned as is. Value 2048
            // only raises the assertion and is also returned unchanged.
            switch ( linkOp.value())
            {
                case 2048 :
                    CrystalAssert.ASSERT(false);
                    break;

                case 16 :
                    linkOp = LinkOperator.greaterThan;
                    break;

                case 32 :
                    linkOp = LinkOperator.greaterThanOrEqual;
                    break;

                case 64 :
                    linkOp = LinkOperator.lessThan;
                    break;

                case 128 :
                    linkOp = LinkOperator.lessThanOrEqual;
                    break;
            }
            return linkOp;
        }

        //
        // Does a strict (no joining of tables that were not in the query,
        // no table qualification etc.) join node recreation for the tables
        // that are passed in.
        //
        JoinNode recreateQEJoinNode(Collection<Link> linkList, Collection<IDFTable> tables, JoinNode startJoinQueryNode) throws QueryEngineException
        {
            JoinNode returnNode = null;
            if ( (linkList == null) || (startJoinQueryNode == null)
              || (tables == null)   || (tables.isEmpty()) )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000759", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            //
            // Create a collection of tables that currently exist in the join node
            //
            SortedSet<IDFTable> tableList = new TreeSet<IDFTable>();
            startJoinQueryNode.addTables(SideOfNode.bothSides, tableList);

            //
            // Remove those links that are not completely supplied by the "tableList"
            //
            Collection<Link> joinGraphLinks = new ArrayList<Link>(linkList);
            Iterator<Link> iter = joinGraphLinks.iterator();
            while ( iter.hasNext() )
            {
                Link l = iter.next();
                if ( l == null )
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000760", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                IDFField from = null;
                IDFField to = null;
                from = l.getFromField();
                to = l.getToField();
                if ( (from == null) || (to == null) )
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000761", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                IDFTable fromT = from.getTable();
                IDFTable toT = to.getTable();
                if ( tableList.contains(fromT) && tableList.contains(toT) )
                {
                    continue;
                }
                iter.remove();
            }

            // Rebuild the Join Graph using links that will only
            // create the "from" tables.
            init(joinGraphLinks, tables);

            //
            // The join graph should have the
            // needed node that will supply the "from" tables.
            //
            JoinGraphEntry jge = getJoinGraphEntry(tables);
            if ( null == jge )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000762", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            returnNode = jge.getJoinTree();
            SortedSet<IDFTable> jgTables = jge.getTablesSupplied();
            if ( null == jgTables )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000763", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            // We have not introduced any new tables so we need to check against the either the
            // from tables or the original tables
            if ( jgTables.size() < tables.size() )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000764", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            return returnNode;
        }
    }

    static class JoinGraphEntry
        {
        protected SortedSet<IDFTable> tablesSupplied = new TreeSet<IDFTable>();
        protected JoinNode joinTree = null;

        JoinGraphEntry(JoinNode node)
        {
            joinTree = node;

            // The table set is filled once here. Links added later through addLinkToJoinTree only
            // join tables already in this tree, so the set needs no refresh.
            joinTree.addTables(SideOfNode.bothSides, tablesSupplied);
        }

        JoinNode getJoinTree()
        {
            return joinTree;
        }

        SortedSet<IDFTable> getTablesSupplied()
        {
            return tablesSupplied;
        }

        boolean supplies(IDFTable table)
        {
            return tablesSupplied.contains(table);
        }
    }


    static class Link
        {
        protected IDFField fromField = null;
        protected IDFField toField = null;
        protected LinkOperator linkOperator = LinkOperator.unknown;
        /**
         * A new link is an inner join with an unknown operator and a not-enforced join by default.
         */
        protected JoinType joinType = JoinType.innerJoin;
        protected boolean offline = false;
        protected TableJoinEnforcedType tableJoinEnforced = TableJoinEnforcedType.notEnforced;

        public Link()
        {
        }

        /**
         * Operator, join type and enforced type print as their numeric values.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Link:");
            sb.append("<fromField=" + (fromField != null ? fromField.getFullName() :  "null") + ">");
            sb.append("<toField=" + (toField != null ? toField.getFullName() :  "null") + ">");
            sb.append("<linkOperator=" + linkOperator.value() + ">");
            sb.append("<joinType=" + joinType.value() + ">");
            sb.append("<tableJoinEnforced=" + tableJoinEnforced.value() + ">");
            return sb.toString();
        }

        public IDFField getFromField() {
            return fromField;
        }

        public void setFromField(IDFField fromField) {
            this.fromField = fromField;
        }

        public IDFField getToField() {
            return toField;
        }

        public void setToField(IDFField toField) {
            this.toField = toField;
        }

        public LinkOperator getLinkOperator() {
            return linkOperator;
        }

        public void setLinkOperator(LinkOperator linkOperator) {
            this.linkOperator = linkOperator;
        }

        public JoinType getJoinType() {
            return joinType;
        }

        public void setJoinType(JoinType joinType) {
            this.joinType = joinType;
        }


    /**
     * Tables are compared by alias, ignoring case, not by identity. t, its alias and both fields
     * must be set, or a NullPointerException results.
     */
    public boolean usesTable(IDFTable t) {
        String name = t.getAlias();
        if (name.compareToIgnoreCase(getFromField().getTable().getAlias())==0) {
            return true;
        }

        if (name.compareToIgnoreCase(getToField().getTable().getAlias())==0) {
            return true;
        }

        return false;
    }


        public TableJoinEnforcedType getTableJoinEnforcedType(){
            return this.tableJoinEnforced;
        }

        public void setTableJoinEnforcedType(TableJoinEnforcedType pTableJoinEnforced){
            this.tableJoinEnforced = pTableJoinEnforced;
        }


        } // Link

    static class DependencyGraph {
        protected boolean enforceingJoins = false;
        protected boolean doingXData = false;
        protected List<Dependency> dependencyList = new ArrayList<Dependency>();
        protected Map<IDFTable, QueryNode> tableToQueryNodeMap = new HashMap<IDFTable, QueryNode>();
        protected int nextId = 0;
        private final boolean noXData;
        private CompositeQuery compositeQuery;

        public DependencyGraph(CompositeQuery compositeQuery, boolean xdataSources, boolean noXData) {
            this.compositeQuery = compositeQuery;
            doingXData = xdataSources;
            this.noXData = noXData;
        }

        /**
         * Build the collection of dependencies in the DependencyGraph
         *
         */
        void buildDependencies(JoinNode node) throws QueryEngineException {
            // A null root throws without the assertion the other checks use.
            if (node == null) {
                throw new QueryEngineException("JRC00000714", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            IDFConnection previousConnection = null;

            JoinNode previousNode = null;

            List<JoinNode> joinNodes = new ArrayList<JoinNode>();
            JoinNode.AddJoinNodes(node, joinNodes);

            // Nodes for which isXDataSource is false replace one another as the pending
            // previousNode. A node for which it is true first adds the pending node as a
            // dependency and clears the remembered connection.
            for (JoinNode currentNode : joinNodes) {
                ConnectionHolder connectionHolder = new ConnectionHolder();
                connectionHolder.connection = previousConnection;
                boolean currentIsXDataSource = isXDataSource(currentNode, previousNode, connectionHolder);
                previousConnection = connectionHolder.connection;

                if (!currentIsXDataSource) {
                    previousNode = currentNode;
                } else {
                    if (previousNode != null) {
                        addDependency(previousNode);
                        previousNode = null;
                        previousConnection = null;
                    }

                    IDFTable fromTable = null;
                    if (currentNode.getFromOperandType() == JoinOperandType.table) {
                        fromTable = currentNode.getFromTable();
                    }

                    IDFTable toTable = null;
                    if (currentNode.getToOperandType() == JoinOperandType.table) {
                        toTable = currentNode.getToTable();
                    }

                    // A from table becomes its own dependency unless the to subtree already has
                    // one. In that case the node is kept pending instead.
                    if (fromTable != null) {
                        boolean insertDependency = false;
                        JoinNode pToSubTree = currentNode.getToSubtree();
                        if (pToSubTree != null) {
                            if (findDependency(pToSubTree) != null) {
                                insertDependency = true;
                            }
                        }

                        if (insertDependency) {
                            previousNode = currentNode;
                        } else {
                            addDependency(fromTable);
                            previousConnection = null;
                        }
                    }

                    // A table or a subtree on the to side keeps this node pending for a later
                    // dependency.
                    if (toTable != null) {
                        previousNode = currentNode;
                    } else if (currentNode.getToSubtree() != null) {
                        previousNode = currentNode;
                    }
                }
            }

            // The node still pending at the end is added, so the last run of nodes is not lost.
            if (previousNode != null) {
                addDependency(previousNode);
            }
        }

        /**
         * This takes a set of table and marks things needed because of them.
         *
         * @param sortedUnOptimizableTables The collection of tables to be used for marking.
         * @throws com.dranetor.reports.common.QueryEngineException
         */

        private void markNeededSimple(SortedSet<IDFTable> sortedUnOptimizableTables) throws QueryEngineException {
            // An empty set marks nothing. A null entry in the list throws.
            if (sortedUnOptimizableTables.isEmpty()) {
                return;
            }

            for (Dependency currentDependency : dependencyList) {
                if (currentDependency == null) {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000715", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                currentDependency.checkNeeded(sortedUnOptimizableTables);
            }
        }
    }

}
