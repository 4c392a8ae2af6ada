/*
 * Builds a join-node tree from table links by keeping a list of groups, each a join node with the
 * tables under it. addJoins passes each link to addJoin, which attaches the link to a node already
 * holding both tables, grows a group by one table, merges two groups, or starts a new one. Tables
 * that no link touches then get single-table groups. applyLink turns a link into a condition on a
 * node, orienting its fields to the node's from side and ANDing it with earlier conditions.
 * resolveJoinNode filters links to a node's tables, runs addJoins and returns the group covering
 * all given tables; groups persist across calls.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class JoinGraph extends QEBase {
    /**
     * Each candidate owns one join node; addJoin removes the groups it merges into a new node, so
     * merged groups do not linger.
     */
    protected List<JoinCandidate> joinGroups = new ArrayList();

    public JoinGraph(Session session) {
        super(session);
    }

    public void addJoins(Collection<ILink> linkList, Collection<ITable> tables) throws QueryEngineException {
        // A null or empty table collection is rejected before any link is read.
        if (tables != null && !tables.isEmpty()) {
            ILink link;
            IDatabaseField field;
            IDatabaseField field2;
            if (linkList != null) {
                // The for loop's update clause makes the join: after the body has checked the link
                // and both fields, addJoin is called with each field's table, or null for a field
                // that is not a database field.
                for (Iterator linksIterator = linkList.iterator(); linksIterator.hasNext(); this
                        .addJoin(field.getFieldKind() == FieldKind.database ? field.getTable() : null,
                                field2.getFieldKind() == FieldKind.database ? field2.getTable() : null,
                                link)) {
                    link = (ILink) linksIterator.next();
                    if (link == null) {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000747", "", QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                    }

                    field = link.getLeftField();
                    field2 = link.getRightField();
                    if (field == null || field2 == null) {
                        CrystalAssert.ASSERT(false);
                        throw new QueryEngineException("JRC00000748", "", QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                    }
                }
            }

            // After all links, each table not yet in a group gets a node of its own, so every
            // given table ends up in some group; a table already linked is left alone.
            for (Iterator tablesIterator = tables.iterator(); tablesIterator.hasNext(); ) {
                ITable table = (ITable) tablesIterator.next();
                SortedSet<ITable> tableSet = new TreeSet();
                tableSet.add(table);
                if (this.findGroup(tableSet) == null) {
                    this.addJoin(table, null, null);
                }
            }

        } else {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000746", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
    }

    void addJoin(ITable leftTable, ITable rightTable, ILink link) throws QueryEngineException {
        // At least one table must be given, and two tables need a link between them; one table
        // with a null link forms a single-table node.
        if (leftTable != null || rightTable != null) {
            if (leftTable != null && rightTable != null && link == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000750", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            } else {
                IJoinNode joinNode = null;
                SortedSet tableSet = new TreeSet();
                if (leftTable != null) {
                    tableSet.add(leftTable);
                }

                if (rightTable != null) {
                    tableSet.add(rightTable);
                }

                // findGroup keeps a group only when it has at least one match, so a non-null
                // result means one or both tables are already grouped.
                JoinCandidate joinCandidate = this.findGroup(tableSet);
                if (joinCandidate != null) {
                    SortedSet<ITable> tableSet2 = joinCandidate.getTables();
                    IJoinNode existingJoinNode = joinCandidate.getJoinNode();
                    int tableMatches = 0;
                    ITable existingTable = null;
                    Iterator iterator = tableSet.iterator();

                    // Counts how many of the one or two new tables this group already holds,
                    // keeping the last match in existingTable; the do-while stops at two matches,
                    // and the outer loop then finds the iterator spent.
                    label88:
                    while (true) {
                        boolean found;
                        do {
                            if (!iterator.hasNext()) {
                                // Both tables already share this group, so the link only adds a
                                // condition to an existing node; joinNode stays null and the group
                                // list is unchanged.
                                if (tableMatches == 2) {
                                    boolean result = this.attachLink(leftTable, rightTable, link, existingJoinNode);
                                    CrystalAssert.ASSERT(result);
                                }

                                // One table is new to this group. If the grouped one is leftTable,
                                // the new rightTable goes on the to side; otherwise the new
                                // leftTable goes on the from side. Example: with group {A,B} and
                                // link A->C, existingTable is A and C goes on the to side.
                                if (tableMatches == 1) {
                                    ITable matchingTable = null;
                                    SideOfNode sideOfNode = SideOfNode.bothSides;
                                    if (existingTable == leftTable) {
                                        matchingTable = rightTable;
                                        sideOfNode = SideOfNode.toSide;
                                    } else {
                                        matchingTable = leftTable;
                                        sideOfNode = SideOfNode.fromSide;
                                    }

                                    SortedSet matchTableSet = new TreeSet();
                                    if (matchingTable != null) {
                                        matchTableSet.add(matchingTable);
                                    }

                                    // If the new table belongs to another group, the two groups
                                    // merge under one node; otherwise this group is extended by
                                    // that table. Absorbed groups are removed and the new node is
                                    // added below as one group. A null new table gives an empty
                                    // set, findGroup returns null and extendNode throws.
                                    JoinCandidate matchingJoinCandidate = this.findGroup(matchTableSet);
                                    if (matchingJoinCandidate == null) {
                                        joinNode = this.extendNode(sideOfNode, matchingTable, link, existingJoinNode);
                                        if (joinNode != null) {
                                            this.removeGroup(joinCandidate);
                                        }
                                    } else {
                                        joinNode = this.combineNodes(sideOfNode, leftTable, rightTable, link,
                                                existingJoinNode, matchingJoinCandidate.getJoinNode());
                                        if (joinNode != null) {
                                            this.removeGroup(joinCandidate);
                                            this.removeGroup(matchingJoinCandidate);
                                        }
                                    }
                                }
                                break label88;
                            }

                            ITable searchTable = (ITable) iterator.next();
                            found = false;
                            Iterator foundIterator = tableSet2.iterator();

                            while (foundIterator.hasNext() && !found) {
                                ITable foundTable = (ITable) foundIterator.next();
                                if (searchTable == foundTable) {
                                    found = true;
                                    ++tableMatches;
                                    existingTable = searchTable;
                                }
                            }
                        } while (tableMatches != 2);
                    }
                } else {
                    // Neither table is grouped yet, so a fresh node holds both, or just one, and
                    // starts a new group.
                    joinNode = this.createJoinNode(leftTable, rightTable, link);
                }

                // Only a newly built node forms a group; the attach case above leaves joinNode
                // null.
                if (joinNode != null) {
                    joinCandidate = new JoinCandidate(joinNode);
                    ((List) this.joinGroups).add(joinCandidate);
                }

            }
        } else {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000749", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
    }

    boolean attachLink(ITable leftTable, ITable rightTable, ILink link, IJoinNode joinNode) throws QueryEngineException {
        boolean success = false;
        // All four arguments are required; a missing one throws rather than returning false.
        if (joinNode != null && leftTable != null && rightTable != null && link != null) {
            ILinkNode linkNode = joinNode.getLink();
            if (linkNode == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000752", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            } else {
                SortedSet<ITable> fromTableSet = new TreeSet();
                // A node qualifies directly when leftTable is on the from side of its current
                // condition and rightTable is on the to side.
                LinkNode.addFromTables(linkNode, fromTableSet);
                SortedSet<ITable> toTableSet = new TreeSet();
                LinkNode.addToTables(linkNode, toTableSet);
                boolean foundLeftTable = fromTableSet.contains(leftTable);
                boolean foundRightTable = toTableSet.contains(rightTable);
                if (foundLeftTable && foundRightTable) {
                    applyLink(link, joinNode);
                    success = true;
                } else {
                    // Otherwise the search goes depth first, left subtree before right, so the
                    // deepest node matching that way takes the link.
                    IJoinNode leftNode = joinNode.getLeftNode();
                    if (leftNode != null) {
                        success = attachLink(leftTable, rightTable, link, leftNode);
                    }

                    if (!success) {
                        IJoinNode rightNode = joinNode.getRightNode();
                        if (rightNode != null) {
                            success = attachLink(leftTable, rightTable, link, rightNode);
                        }
                    }

                    if (!success) {
                        // As a last resort the link lands on this node when both tables are
                        // anywhere beneath it, on either side; false is returned only when even
                        // this fails.
                        SortedSet joinTableSet = new TreeSet();
                        ((JoinNode) joinNode).collectTables(SideOfNode.bothSides, joinTableSet);
                        if (joinTableSet.contains(leftTable) && joinTableSet.contains(rightTable)) {
                            applyLink(link, joinNode);
                            success = true;
                        }
                    }
                }

                return success;
            }
        } else {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000751", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
    }

    IJoinNode combineNodes(SideOfNode side, ITable leftTable, ITable rightTable, ILink link, IJoinNode leftJoinNode, IJoinNode rightJoinNode) throws QueryEngineException {
        if (leftJoinNode == null || rightJoinNode == null || leftTable == null || rightTable == null || link == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000753", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }

        // The new node comes from the session. Either way the group holding the link's left table
        // becomes the left child: with toSide that is leftJoinNode, otherwise rightJoinNode.
        IJoinNode joinNode = session.getJoinNode();
        if (side == SideOfNode.toSide) {
            joinNode.setLeftNode(leftJoinNode);
            joinNode.setRightNode(rightJoinNode);
        } else {
            joinNode.setLeftNode(rightJoinNode);
            joinNode.setRightNode(leftJoinNode);
        }

        applyLink(link, joinNode);
        return joinNode;
    }

    IJoinNode extendNode(SideOfNode side, ITable table, ILink link, IJoinNode joinNode) throws QueryEngineException {
        if (joinNode != null && table != null && link != null) {
            IJoinNode extendNode = session.getJoinNode();
            // toSide puts the existing tree on the left and the new table on the right; fromSide
            // mirrors this, so the link's left table stays on the left in both cases.
            if (side == SideOfNode.toSide) {
                extendNode.setLeftNode(joinNode);
                extendNode.setRightTable(table);
            } else {
                CrystalAssert.ASSERT(side == SideOfNode.fromSide);
                extendNode.setRightNode(joinNode);
                extendNode.setLeftTable(table);
            }

            this.applyLink(link, extendNode);
            return extendNode;
        } else {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000754", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
    }

    IJoinNode createJoinNode(ITable leftTable, ITable rightTable, ILink link) throws QueryEngineException {
        IJoinNode joinNode = session.getJoinNode();
        joinNode.setLeftTable(leftTable);
        joinNode.setRightTable(rightTable);
        // A single-table node gets no link and so no condition.
        if (link != null) {
            this.applyLink(link, joinNode);
        }

        return joinNode;
    }

    JoinCandidate findGroup(Collection tableSet) {
        // Picks the group containing the most of the given tables, keeps the first one on ties,
        // and returns early once a group holds them all. Example: for tables {A,B} and groups
        // [{A}, {A,B}], the first scores 1 and the second scores 2 and is returned. With no match
        // at all, or an empty set, the result is null.
        Iterator joinIterator = this.joinGroups.iterator();
        int maxMatches = 0;
        JoinCandidate returnCandidate = null;

        while (joinIterator.hasNext()) {
            JoinCandidate candidate = (JoinCandidate) joinIterator.next();
            int tableMatches = 0;
            Iterator tableIterator = tableSet.iterator();

            while (tableIterator.hasNext()) {
                ITable table = (ITable) tableIterator.next();
                if (candidate.containsTable(table)) {
                    ++tableMatches;
                }
            }

            if (tableMatches > maxMatches) {
                maxMatches = tableMatches;
                returnCandidate = candidate;
            }

            if (maxMatches == tableSet.size()) {
                return returnCandidate;
            }
        }

        return returnCandidate;
    }

    void applyLink(ILink link, IJoinNode joinNode) throws QueryEngineException {
        if (link != null && joinNode != null) {
            JoinType nodeJoinType = joinNode.getJoinType();
            JoinType linkJoinType = link.getJoinType();
            ILinkNode linkNode = joinNode.getLink();
            // A node that already has a condition and a known join type keeps that type, and a
            // link of a different type throws JoinTypeChanged; otherwise the link's type is
            // written to the node.
            if (nodeJoinType != JoinType.unknown && nodeJoinType != linkJoinType && linkNode != null) {
                if (nodeJoinType != linkJoinType) {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000756", "", QueryEngineResources.getFactory(),
                            "JoinTypeChanged");
                }
            } else {
                joinNode.setJoinType(linkJoinType);
            }

            TableJoinEnforcedType defaultEnforcedType = TableJoinEnforcedType.LEFT;
            TableJoinEnforcedType enforcedType = defaultEnforcedType;
            TableJoinEnforcedType linkEnforcedType = ((Link) link).getEnforcedType();
            TableJoinEnforcedType nodeEnforcedType = ((JoinNode) joinNode).getEnforcedType();
            // The enforced type must also agree once the node has a condition; the first link sets
            // it.
            if (linkNode != null && linkEnforcedType != nodeEnforcedType) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000757", "", QueryEngineResources.getFactory(),
                        "TableJoinEnforcedTypeChanged");
            }

            ((JoinNode) joinNode).setTableJoinEnforcedType(linkEnforcedType);
            ILinkNode newLinkNode = session.getLinkNode();
            IDatabaseField linkLeftField = link.getLeftField();
            CrystalAssert.ASSERT(linkLeftField != null);
            ITable linkLeftTable = linkLeftField.getTable();
            IDatabaseField linkRightField = link.getRightField();
            CrystalAssert.ASSERT(linkRightField != null);
            ITable linkRightTable = linkRightField.getTable();
            // Orientation: if the link's left table is on the node's from side the fields keep
            // their order, else if its right table is there they are swapped; if neither is there
            // the order is kept after the assertion fires.
            boolean linkTablesReversed = false;
            SortedSet nodeTableSet = new TreeSet();
            JoinNode.collectTables(joinNode, nodeTableSet, SideOfNode.fromSide);
            if (nodeTableSet.contains(linkLeftTable)) {
                linkTablesReversed = false;
            } else if (nodeTableSet.contains(linkRightTable)) {
                linkTablesReversed = true;
            } else {
                CrystalAssert.ASSERT(false);
            }

            LinkOperator linkOperator = link.getOperator();
            // Swapped fields are allowed only for inner joins whose operator is not divide; a
            // reversed link of any other kind throws IllegalLinkCycle, while an unswapped link
            // always passes.
            if (linkJoinType == JoinType.innerJoin && linkOperator != LinkOperator.divide || !linkTablesReversed) {
                LinkOperator newLinkOperator = link.getOperator();
                if (!linkTablesReversed) {
                    newLinkNode.setLeftField(linkLeftField);
                    newLinkNode.setRightField(linkRightField);
                } else {
                    newLinkNode.setLeftField(linkRightField);
                    newLinkNode.setRightField(linkLeftField);
                    // Swapping the fields needs the mirrored comparison, which normalizeOperator
                    // supplies.
                    newLinkOperator = normalizeOperator(newLinkOperator);
                }

                newLinkNode.setOperator(newLinkOperator);
                // Earlier conditions are kept by building AND(old, new), so conditions form a
                // left-leaning chain in the order links were applied.
                if (linkNode != null) {
                    ILinkNode andNode = session.getLinkNode();
                    andNode.setOperator(LinkOperator.and);
                    andNode.setLeftNode(linkNode);
                    andNode.setRightNode(newLinkNode);
                    newLinkNode = andNode;
                }

                joinNode.setLink(newLinkNode);
            } else {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000758", "", QueryEngineResources.getFactory(),
                        "IllegalLinkCycle");
            }
        } else {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000755", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
    }

    void removeGroup(JoinCandidate joinCandidate) {
        this.joinGroups.remove(joinCandidate);
    }

    // Maps a comparison operator for use with the link's fields swapped.
    static LinkOperator normalizeOperator(LinkOperator linkOperator) {
        // Values 16, 32, 64 and 128 map to greaterThan, greaterThanOrEqual, lessThan and
        // lessThanOrEqual; 2048 only fires the assertion, and every other operator comes back
        // unchanged.
        switch (linkOperator.value()) {
        case 16:
            linkOperator = LinkOperator.greaterThan;
            break;
        case 32:
            linkOperator = LinkOperator.greaterThanOrEqual;
            break;
        case 64:
            linkOperator = LinkOperator.lessThan;
            break;
        case 128:
            linkOperator = LinkOperator.lessThanOrEqual;
            break;
        case 2048:
            CrystalAssert.ASSERT(false);
            break;
        default:
            break;
        }

        return linkOperator;
    }

    IJoinNode resolveJoinNode(Collection<ILink> linkList, Collection<ITable> tables, IJoinNode matchJoinNode) throws QueryEngineException {
        // All inputs are required, and tables must be non-empty.
        if (linkList == null || matchJoinNode == null || tables == null || tables.isEmpty()) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000759", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }

        // matchJoinNode is used only for the set of tables beneath it, on both sides.
        SortedSet matchTableSet = new TreeSet();
        ((JoinNode) matchJoinNode).collectTables(SideOfNode.bothSides, matchTableSet);
        // The filter works on a copy, so the caller's list is left untouched.
        Collection<ILink> matchingLinkList = new ArrayList(linkList);

        ILink link;
        ITable leftTable;
        ITable rightTable;
        IDatabaseField leftField;
        IDatabaseField rightField;
        Iterator linkIterator = matchingLinkList.iterator();
        while (linkIterator.hasNext()) {
            link = (ILink) linkIterator.next();
            if (link == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000760", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            leftTable = null;
            rightTable = null;
            leftField = link.getLeftField();
            rightField = link.getRightField();
            if (leftField == null || rightField == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000761", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            if (leftField.getFieldKind() == FieldKind.database) {
                leftTable = leftField.getTable();
            }

            if (rightField.getFieldKind() == FieldKind.database) {
                rightTable = rightField.getTable();
            }

            // A link is kept only when both fields are database fields whose tables lie under
            // matchJoinNode; for example, with node tables {A,B} a link A->C is dropped.
            if (leftTable == null || rightTable == null
                    || !matchTableSet.contains(leftTable) || !matchTableSet.contains(rightTable)) {
                linkIterator.remove();
            }
        }

        // Groups from earlier calls on this instance stay in joinGroups and take part here too.
        this.addJoins(matchingLinkList, tables);
        JoinCandidate joinCandidate = this.findGroup(tables);
        if (joinCandidate == null) {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000762", "", QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        } else {
            IJoinNode joinNode = joinCandidate.getJoinNode();
            SortedSet tableSet = joinCandidate.getTables();
            if (tableSet == null) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000763", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            } else if (tableSet.size() < tables.size()) {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000764", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            } else {
                return joinNode;
            }
        }
    }
}
