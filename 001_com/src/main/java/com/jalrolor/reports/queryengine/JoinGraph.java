package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class JoinGraph extends QEBase
{

    /**
     * One entry per connected join tree, holding its root node and its tables.
     */
    protected List joinGroups= new ArrayList();

    public JoinGraph(Session session)
    {
        super(session);
    }

    public void addJoins(ICollectionBase links, 
                         Collection islandTables)
        throws QueryEngineException
    {
        // Island tables are required even when links are given; a null or empty collection is an
        // error.
        if(islandTables==null || islandTables.isEmpty()) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        // for each link, add the related edges to the graph
        if (links!=null) {
            Iterator it= links.iterator();
            while(it.hasNext()) {
                ILink link= (ILink)it.next();
                if(link==null) {
                    CrystalAssert.assertTrue(false);
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                IDatabaseField leftField= link.getLeftField();
                IDatabaseField rightField= link.getRightField();
                if(leftField==null || rightField==null) {
                    CrystalAssert.assertTrue(false);
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                ITable leftTable= null, rightTable= null;
                // A field that is not simpleKind leaves that side's table null, so the link only
                // involves the other table.
                if(leftField.getFieldKind()==FieldKind.simpleKind) {
                    leftTable= leftField.getTable();
                }
                if (rightField.getFieldKind()==FieldKind.simpleKind) {
                    rightTable= rightField.getTable();
                }

                addJoin(leftTable, rightTable, link);
            }
        }
        // add the island tables to the list of join nodes
        Iterator islandIt= islandTables.iterator();
        while(islandIt.hasNext()) {
            ITable curTable= (ITable)islandIt.next();
            SortedSet tables= new TreeSet();
            tables.add(curTable);
            // the island table may already be part of a group
            JoinNodeTables grp= findGroup(tables);
            // An island table gets a single-table node only if no group holds it yet. Doing this
            // after the links avoids duplicating tables the links already placed.
            if(grp==null) {
                addJoin(curTable, null, null);
            }
        }
    }

    // either table can be null, but not both; a link is required when both tables are given.
    void addJoin(ITable leftTable, ITable rightTable, ILink link) throws QueryEngineException
    {
        if(leftTable==null && rightTable==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if(leftTable!=null && rightTable!=null && link==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // find whether or not we know a group which contains either the left-table or the right-table
        SortedSet tables= new TreeSet();
        if (leftTable!=null) {
            tables.add(leftTable);
        }
        if (rightTable!=null) {
            tables.add(rightTable);
        }
        IJoinNode newNode= null;
        JoinNodeTables curGroup= findGroup(tables);
        if (curGroup!=null) {
            // depending on how many tables are common to the new link and the group,
            // we either add the link to the group, extend the group, or merge it
            // with another group.

            SortedSet oldTables= curGroup.getTables();
            IJoinNode oldNode= curGroup.getJoinNode();
            int nbCommon= 0;
            // the common table, if there is only one
            ITable commonTable= null;
            Iterator tblIt= tables.iterator();
            while(tblIt.hasNext()) {
                ITable curTable= (ITable)tblIt.next();
                boolean found= false;
                Iterator oldTblIt= oldTables.iterator();
                while(oldTblIt.hasNext() && !found) {
                    ITable oldTable= (ITable)oldTblIt.next();
                    if (curTable==oldTable) {
                        found= true;
                        nbCommon++;
                        commonTable= curTable;
                    }
                }
            }
            // Both tables already sit in one group, so the link is folded into an existing node.
            // newNode stays null, so no group is added or removed. A link that fits nowhere only
            // trips the assert.
            if (nbCommon==2) {
                // this is a cycle. add the link to the group's existing node.
                CrystalAssert.assertTrue(tryAddLink(leftTable, rightTable, link, oldNode));
            }
            if(nbCommon==1) {
                // only one table in common, either we extend one node or another
                SideOfNode newTableSide;
                ITable newTable;
                // If the shared table is the link's left one, the old node goes left and the new
                // table right (BOTH). Otherwise the new table goes left and the old node right, so
                // the link's left table always stays on the left.
                if(commonTable==leftTable) {
                    newTableSide= SideOfNode.BOTH;
                    newTable= rightTable;
                } else {
                    newTableSide= SideOfNode.RIGHT;
                    newTable= leftTable;
                }

                SortedSet newTables= new TreeSet();
                if (newTable!=null) {
                    newTables.add(newTable);
                }
                // curGroup shares exactly one table with the link, so any group found here is a
                // different group that holds the link's other table.
                JoinNodeTables oldNewTable= findGroup(newTables);
                if (oldNewTable==null) {
                    // only the commonTable is in an existing group,
                    // extend the node and all's good.
                    newNode= extendNode(newTableSide, newTable, link, oldNode);
                    // The old group is dropped only when a new root was built. The new root's
                    // group is added at the end, so each table stays in a single group.
                    if(newNode!=null) {
                        removeGroup(curGroup);
                    }
                } else {
                    // both the left and right tables are part of different groups,
                    // merge these groups into a new one.
                    newNode= mergeNodes(newTableSide, leftTable, rightTable,
                            link, oldNode, oldNewTable.getJoinNode());
                    if(newNode!=null) {
                        removeGroup(curGroup);
                        removeGroup(oldNewTable);
                    }
                }
                
            }

        } else {
            // this is an entirely new join node
            newNode= newJoinNode(leftTable, rightTable, link);
        }
        if (newNode!=null) {
            JoinNodeTables newGroup= new JoinNodeTables(newNode);
            joinGroups.add(newGroup);
        }
    }

    /**
     * First checks whether the link's left table is among this link tree's right-side tables and
     * its right table among its left-side tables. If not, searches depth-first, left subtree
     * before right. As a last resort it accepts this node if its left side holds both tables.
     * Returns false when no node fits.
     */
    boolean tryAddLink(ITable leftTable, ITable rightTable,
                      ILink link, IJoinNode node)
            throws QueryEngineException
    {
        boolean success= false;

        if (node==null || leftTable==null || rightTable==null || link==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        ILinkNode linkNode= node.getLinkNode();
        if (linkNode==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        SortedSet rightTables= new TreeSet();
        LinkNode.collectRightTables(linkNode, rightTables);
        SortedSet leftTables= new TreeSet();
        LinkNode.collectLeftTables(linkNode, leftTables);

        boolean lt_on_RHS= rightTables.contains(leftTable);
        boolean rt_on_LHS= leftTables.contains(rightTable);

        if(lt_on_RHS && rt_on_LHS) {
            applyLink(link, node);
            success= true;
        } else {
            // try the stuff recursively
            IJoinNode lhs= node.getLeftNode();
            if(lhs!=null) {
                success= tryAddLink(leftTable, rightTable, link, lhs);
            }
            if(!success) {
                IJoinNode rhs= node.getRightNode();
                if(rhs!=null) {
                    success= tryAddLink(leftTable, rightTable, link, rhs);
                }
            }
            if(!success)
            {
                // still not fit, add the link here if both tables are on this node's [LEFT] side.
                SortedSet curLeftTables= new TreeSet();
                ((JoinNode)node).collectTablesOnSide(SideOfNode.LEFT, curLeftTables);
                if(curLeftTables.contains(leftTable) && curLeftTables.contains(rightTable)) {
                    applyLink(link, node);
                    success= true;
                }
            }
        }
        return success;
    }

    IJoinNode mergeNodes(SideOfNode side, ITable leftTable, ITable rightTable,
                        ILink link, IJoinNode leftNode, IJoinNode rightNode) 
            throws QueryEngineException
    {
        IJoinNode node= null;
        if(leftNode==null || rightNode==null || leftTable==null ||
           rightTable==null || link==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        node= session.getJoinNode();
        // With BOTH, leftNode holds the link's left table. With any other side, leftNode holds the
        // link's right table, so the two nodes are swapped and the left child always holds the
        // left table.
        if(side==SideOfNode.BOTH) {
            node.setLeftNode(leftNode);
            node.setRightNode(rightNode);
        } else {
            node.setLeftNode(rightNode);
            node.setRightNode(leftNode);
        }
        applyLink(link, node);
        return node;
    }

    IJoinNode extendNode(SideOfNode sideBase, ITable table, ILink link, IJoinNode oldNode) throws QueryEngineException
    {
        IJoinNode node= null;
        if (oldNode==null || table==null || link==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        node= session.getJoinNode();
        // With BOTH, the old tree goes left and the new table right. Otherwise only RIGHT is
        // expected: the old tree goes right and the new table becomes the left leaf.
        if(sideBase==SideOfNode.BOTH) {
            node.setLeftNode(oldNode);
            node.setRightTable(table);
        } else {
            CrystalAssert.assertTrue(sideBase==SideOfNode.RIGHT);
            node.setRightNode(oldNode);
            node.setLeftTable(table);
        }
        applyLink(link, node);
        return node;
    }

    // new join node; the right-table and the link can be null.
    IJoinNode newJoinNode(ITable leftTable, ITable rightTable, ILink link) throws QueryEngineException
    {
        IJoinNode node= null;
        node= session.getJoinNode();
        // For an island table, the right table and the link are both null, so the node gets no
        // condition.
        node.setLeftTable(leftTable);
        node.setRightTable(rightTable);
        if (link!=null) {
            applyLink(link, node);
        }
        return node;
    }

    // find the JoinNodeTables object with the largest number of tables
    // common to [tables].
    JoinNodeTables findGroup(Collection tables) {
        // Ties go to the earliest group in joinGroups. Returns null when no group shares a table,
        // and also for an empty collection.
        int maxNb= 0;
        JoinNodeTables found= null;
        Object curObj;
        Iterator it= joinGroups.iterator();
        while(it.hasNext()) {
            JoinNodeTables cur= (JoinNodeTables)it.next();
            // find out how many tables are common to [tables] and [cur]
            int nbCommon= 0;
            Iterator subIt= tables.iterator();
            while(subIt.hasNext()) {
                curObj= subIt.next();
                if (cur.containsTable((ITable)curObj)) {
                    nbCommon++;
                }
            }
            if(nbCommon>maxNb) {
                maxNb= nbCommon;
                found= cur;
            }
            // a shortcut : we can't do more than this.
            if(maxNb==tables.size()) {
                break;
            }
        }
        return found;
    }

    void applyLink(ILink link, IJoinNode node) throws QueryEngineException
    {
        if (link==null || node==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        JoinType nodeJoinType= node.getJoinType();
        JoinType newJoinType= link.getJoinType();
        ILinkNode linkNode= node.getLinkNode();

        // adjust the join-type of this node
        if(nodeJoinType==JoinType.none || nodeJoinType==newJoinType || linkNode==null) {
            node.setJoinType(newJoinType);
        } else {
            if (nodeJoinType==newJoinType) {
                node.setJoinType(newJoinType);
            } else {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "JoinTypeChanged");
            }
        }

        // adjust the enforced type of this node
        TableJoinEnforcedType newJoinEnforcedType;
        TableJoinEnforcedType oldJoinEnforcedType;

        newJoinEnforcedType= ((Link)link).getEnforcedType();
        oldJoinEnforcedType= ((JoinNode)node).getEnforcedType();
        // The first link also fixes the enforced type. A later link with a different one throws
        // before the node's join type, enforced type or link tree changes.
        if(linkNode!=null) {
            if(newJoinEnforcedType!=oldJoinEnforcedType) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "TableJoinEnforcedTypeChanged");
            }
        }
        ((JoinNode)node).setEnforcedType(newJoinEnforcedType);

        // adjust the link of this node
        ILinkNode newNode= session.getLinkNode();
        IDatabaseField leftField= link.getLeftField();
        CrystalAssert.assertTrue(leftField!=null);
        ITable leftTable= leftField.getTable();
        IDatabaseField rightField= link.getRightField();
        CrystalAssert.assertTrue(rightField!=null);
        ITable rightTable= rightField.getTable();

        SortedSet rightSideTables= null;
        int reversedFlag= 0;

        // the reversedFlag flag tells whether the LHS and RHS have to be swapped;
        // it is calculated from the tables that are on the node's [RIGHT] side.
        rightSideTables= new TreeSet();
        JoinNode.collectTables(node, rightSideTables, SideOfNode.RIGHT);
        // Fields are kept as given when the link's left table is among the node's right-side
        // tables, and swapped when only its right table is. If neither table is there, the assert
        // fires and the fields are kept as given.
        if(rightSideTables.contains(leftTable)) {
            reversedFlag= 0;
        } else if(rightSideTables.contains(rightTable)) {
            reversedFlag= 1;
        } else {
            CrystalAssert.assertTrue(false);
            reversedFlag= 0;
        }

        // adjust the link to this node
        {
            LinkOperator newOperator;
            newOperator= link.getOperator();

            // A link whose fields must be swapped is accepted only for an inner join whose
            // operator is not OP_DIVIDE. Any other reversed link raises IllegalLinkCycle, so
            // reverseOperator never receives OP_DIVIDE from here.
            if(
                ( (newJoinType==JoinType.inner) && (newOperator!=LinkOperator.OP_DIVIDE) ) || reversedFlag==0
              ) {
                newOperator= link.getOperator();
                if(reversedFlag==0) {
                    newNode.setLeftField(leftField);
                    newNode.setRightField(rightField);
                } else {
                    newNode.setLeftField(rightField);
                    newNode.setRightField(leftField);
                    newOperator= reverseOperator(newOperator);
                }
                newNode.setOperator(newOperator);
                if(linkNode!=null)
                {
                    // When the node already has a condition, the old link tree becomes the left
                    // child and the new comparison the right child of a new root using OP_AND.
                    // Conditions therefore pile up in the order links are applied.
                    ILinkNode rootNode= session.getLinkNode();
                    rootNode.setOperator(LinkOperator.OP_AND);
                    rootNode.setLeftNode(linkNode);
                    rootNode.setRightNode(newNode);
                    newNode= rootNode;
                }
                node.setLinkNode(newNode);
            } else {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "IllegalLinkCycle");
            }
        }

    }

    void removeGroup(JoinNodeTables oldGroup) {
        joinGroups.remove(oldGroup);
    }

    /**
     * Swaps code 16 with 32 and code 64 with 128. 2048 has no counterpart and only asserts. Every
     * other code is returned unchanged.
     */
    static LinkOperator reverseOperator(LinkOperator op) {
        int opCode= op.getCode();
        switch(opCode) {
            case 16:
                return LinkOperator.OP_LESS_THAN_OR_EQUAL;
            case 32:
                return LinkOperator.OP_LESS_THAN;
            case 64:
                return LinkOperator.OP_GREATER_THAN_OR_EQUAL;
            case 128:
                return LinkOperator.OP_GREATER_THAN;
            case 2048:
                CrystalAssert.assertTrue(false);
        }
        return op;
    }

    /**
     *  Rebuilds the join nodes for a reduced set of links.
     *
     *  @param links The set of links; links whose tables aren't both
     *         part of <code>originalTree</code> are removed from it.
     *  @param tables The set of tables which have to be added to the
     *         join-conditions.
     *  @param originalTree The tree whose leaf tables limit the links
     *         that are kept.
     *
     *  @return The join-node tree of the group covering
     *         <code>tables</code>.
     **/
    IJoinNode rebuildJoins(ICollectionBase links, Collection tables, IJoinNode originalTree) throws QueryEngineException
    {
        if(links==null || originalTree==null || tables==null || tables.isEmpty()){
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // collect all of the leaf tables of the <originalTree>.
        SortedSet leafTables= new TreeSet();
        ((JoinNode)originalTree).collectTablesOnSide(SideOfNode.LEFT, leafTables);

        // drop the links whose tables aren't both leaf tables
        for (int i= links.size()-1; i>=0; i--) {
            ILink curLink= (ILink)links.get(i);
            if(curLink==null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            ITable leftTable= null;
            ITable rightTable= null;
            IDatabaseField leftField= curLink.getLeftField();
            IDatabaseField rightField= curLink.getRightField();
            if(leftField==null || rightField==null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            } else {
                if(leftField.getFieldKind()==FieldKind.simpleKind) {
                    leftTable= leftField.getTable();
                }
                if(rightField.getFieldKind()==FieldKind.simpleKind) {
                    rightTable= rightField.getTable();
                }
            }
            if(leftTable==null || rightTable==null || !leafTables.contains(leftTable) || !leafTables.contains(rightTable)) {
                links.remove(i);
            }
        }

        // collect the remaining links into the join groups.
        addJoins(links, tables);

        JoinNodeTables grp= findGroup(tables);
        // if a group is found, return it. If not all of the new tables
        // have been found, this is an error.
        if(grp==null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        IJoinNode newTree= grp.getJoinNode();
        SortedSet newTables= grp.getTables();
        if(newTables==null){
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }else{
            // The best-matching group may still cover fewer tables than were requested, and that
            // is treated as an error.
            if(newTables.size()<tables.size()) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
        }
        return newTree;
    }

}
