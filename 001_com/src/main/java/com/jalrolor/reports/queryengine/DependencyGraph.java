/*
 * Splits a query's join tree into JoinBlockBuilder groups, marks which of their tables a query
 * needs, prunes or reroutes the join nodes to those tables, and assembles the groups' QueryBlocks
 * into one parent-child tree. buildGroups creates the groups through addGroup and
 * addSingleTableGroup, and addGroup gives each new group the indexes of earlier groups whose
 * tables its links touch. processTables marks tables as pending through addTables, which climbs
 * those index links, and buildJoinTree reads the pending tables: it calls expandGroup to clear
 * links and splice join nodes, then resolves each group with pending tables through resolveGroup.
 * The groups list, each group's table sets and the join nodes themselves are mutable state that
 * every phase reads and rewrites. The optimized flag selects between two strategies throughout:
 * keeping compatible nodes together and folding groups with mergeGroups, or keeping nodes apart
 * and pruning with propagateSide.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Splits a join tree into groups and later turns them into a tree of QueryBlocks. getGroup looks a
 * group up by its position in groups. A join index is therefore usable as a position only while
 * every increment of nextGroupId is paired with exactly one append to groups. Here a join node's
 * "right" side is its from operand, JoinNode's left one (SideOfNode.RIGHT in JoinNode's terms),
 * where JoinGraph puts a lone table.
 */
public class DependencyGraph extends QEBase {
    /**
     * When true, processTables stops after propagate and pushDown skips propagateSide, so no
     * tables are marked and no nodes are pruned outside optimized mode.
     */
    protected boolean deferred;
    /**
     * Selects the merging strategy: needsSeparateGroup may keep nodes together, addGroup breaks
     * ties toward smaller groups, processTables leaves the work to propagate, and pushDown uses
     * mergeGroups instead of propagateSide.
     */
    protected boolean optimized;
    /**
     * JoinBlockBuilder entries in creation order; getGroup reads them by position, so position and
     * join index must stay equal.
     */
    protected List groups;
    /**
     * Filled by resolveGroup with each table of a newly built QueryBlock mapped to that block, not
     * to its builder.
     */
    protected Map tableToGroup;
    /**
     * Join index handed to the next builder; addGroup and addSingleTableGroup increment it once
     * per builder they append.
     */
    protected int nextGroupId;
    protected static final boolean verbose = false;

    public DependencyGraph(Session session, boolean optimized) {
        super(session);
        this.deferred = false;
        this.optimized = false;
        this.groups = new ArrayList();
        this.tableToGroup = new HashMap();
        this.nextGroupId = 0;
        this.optimized = optimized;
    }

    /**
     * Walks the join nodes in the order JoinNode.collectJoinNodes lists them and holds back a
     * pending node, which becomes a group only when a later node must stand apart or the walk
     * ends. Outside optimized mode needsSeparateGroup always answers true, so each node flushes
     * the one before it.
     */
    void buildGroups(IJoinNode rootNode) throws QueryEngineException {
        if (rootNode == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        IJoinNode pendingNode = null;
        IConnection connection = null;
        List nodes = new ArrayList();
        JoinNode.collectJoinNodes(rootNode, nodes);
        // The connection chosen by needsSeparateGroup is carried from one node to the next through
        // a fresh holder, so one group never mixes connections.
        for (IJoinNode node : (List<IJoinNode>) nodes) {
            ConnectionHolder connectionHolder = new ConnectionHolder();
            connectionHolder.connection = connection;
            boolean separate = needsSeparateGroup(node, pendingNode, connectionHolder);
            connection = connectionHolder.connection;
            if (!separate) {
                // A node that can join the pending one replaces it, so the group finally built
                // from the last of a run of such nodes covers the whole run.
                pendingNode = node;
            } else {
                // Flushing the pending node also drops the carried connection, so the next run
                // starts without a connection constraint.
                if (pendingNode != null) {
                    addGroup(pendingNode);
                    pendingNode = null;
                    connection = null;
                }
                ITable rightTable = null;
                // The from operand is read with getLeftTable, matching the class comment's swapped
                // naming; the other operand comes from getRightTable.
                if (node.getLeftOperandType() == JoinOperandType.tableOnly) {
                    rightTable = node.getLeftTable();
                }
                ITable leftTable = null;
                if (node.getRightOperandType() == JoinOperandType.tableOnly) {
                    leftTable = node.getRightTable();
                }
                if (rightTable != null) {
                    boolean leftChildGrouped = false;
                    IJoinNode leftChild = node.getRightNode();
                    // If the other child already belongs to a group, this node stays pending so
                    // its lone table joins the node's group; otherwise the table gets a one-table
                    // group of its own.
                    if (leftChild != null && findGroupOfNode(leftChild) != null) {
                        leftChildGrouped = true;
                    }
                    if (leftChildGrouped) {
                        pendingNode = node;
                    } else {
                        addSingleTableGroup(rightTable, node);
                        connection = null;
                    }
                }
                // A node with a table or a child on its other side must become a group itself, so
                // it stays pending until flushed.
                if (leftTable != null) {
                    pendingNode = node;
                } else if (node.getRightNode() != null) {
                    pendingNode = node;
                }
            }
        }
        // The last pending node is never followed by a separating node, so it is flushed here.
        if (pendingNode != null) {
            addGroup(pendingNode);
        }
    }

    /**
     * Hands the table set to absorbTables on every group; a null entry in groups raises
     * UnexpectedQueryEngineError after the assert.
     */
    private void propagate(SortedSet tables) throws QueryEngineException {
        if (tables.isEmpty()) {
            return;
        }
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            group.absorbTables(tables);
        }
    }

    /**
     * Marks the given tables as needed: all groups absorb them first, then, only when neither
     * deferred nor optimized, they are added as pending to the smallest group whose left-side
     * tables contain them all.
     */
    void processTables(SortedSet tables) throws QueryEngineException {
        if (tables.isEmpty()) {
            return;
        }
        propagate(tables);
        if (this.deferred || this.optimized) {
            return;
        }
        // Example: tables {a,b} with group 0 holding {a,b,c,d} and group 1 holding {a,b,c} picks
        // group 1; a result of -1 means no group contains them all and the query cannot be built.
        int bestIndex = findBestGroup(tables);
        if (bestIndex < 0) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotBuildQuery");
        }
        JoinBlockBuilder bestGroup = getGroup(bestIndex);
        if (bestGroup == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotBuildQuery");
        }
        addTables(bestGroup, tables);
    }

    /**
     * expandGroup must run first because it clears links and splices nodes that the QueryBlocks
     * are built from. Each group with pending tables is resolved in list order; the first block
     * becomes the root when none was passed in, and the root may stay null if no group has pending
     * tables.
     */
    QueryBlock buildJoinTree(QueryBlock rootBlock, SortedSet tables) throws QueryEngineException {
        expandGroup(tables);
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if (group.hasPendingTables()) {
                if (this.optimized) {
                    group.refreshJoinNode();
                }
                BlockMatch match = resolveGroup(group);
                CrystalAssert.assertTrue(match.block != null);
                if (rootBlock == null) {
                    rootBlock = match.block;
                } else if (match.matched || rootBlock.containsChild(match.block)) {
                    JoinType joinType = group.getJoinType();
                    if (joinType != null && (joinType == JoinType.fullOuter || joinType == JoinType.rightOuter)) {
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinType");
                    }
                } else {
                    rootBlock.addChild(match.block);
                }
            }
        }
        return rootBlock;
    }

    /**
     * Builds a group's QueryBlock once and hangs it under the block of its single parent group,
     * resolving that parent first, recursively up the index chain. A group whose builder already
     * reports a block returns it with matched left false.
     */
    BlockMatch resolveGroup(JoinBlockBuilder group) throws QueryEngineException {
        BlockMatch match = new BlockMatch();
        if (group == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        match.block = group.getBlock();
        if (match.block != null) {
            return match;
        }
        match.block = group.buildQueryBlock();
        if (match.block == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // Table-to-block entries are written before the parent count is checked, so they stay even
        // when the next check throws.
        Iterator it = match.block.getTables().iterator();
        while (it.hasNext()) {
            this.tableToGroup.put((ITable) it.next(), match.block);
        }
        List indexes = group.getIndexes();
        // Two or more parent indexes, as addGroup records when no single earlier group covers all
        // linking tables, raise IllegalManyToOneLink.
        if (indexes.size() > 1) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "IllegalManyToOneLink");
        }
        if (!indexes.isEmpty()) {
            // matched is set only when the parent resolves to a block, which tells buildJoinTree
            // not to add this block under the root as well.
            BlockMatch parentMatch = resolveGroup(getGroup(((Integer) indexes.get(0)).intValue()));
            if (parentMatch.block != null) {
                parentMatch.block.addChild(match.block);
                parentMatch.block.setChildLookupOrder(group.getJoinType());
                match.matched = true;
            }
        }
        return match;
    }

    /**
     * With requireAll, true only if every candidate is in tables; without it, true as soon as one
     * is. Empty candidates give false either way, since found starts false. Example: tables {a,b},
     * candidates {b,c} gives false with requireAll and true without.
     */
    boolean matches(SortedSet tables, SortedSet candidates, boolean requireAll) {
        Iterator it = candidates.iterator();
        boolean found = false;
        while (it.hasNext()) {
            found = tables.contains((ITable) it.next());
            if (!found && requireAll) {
                return false;
            }
            if (found && !requireAll) {
                return true;
            }
        }
        return found;
    }

    /**
     * Grows enforcedTables along enforced links in one pass over the node's sub-nodes: when any
     * table on the enforcing side of a link is already enforced or requested, every table on the
     * other side is added. Later sub-nodes see tables added by earlier ones, so the result depends
     * on the walk order.
     */
    void applyEnforcedTypes(IJoinNode node, SortedSet tables, SortedSet enforcedTables) throws QueryEngineException {
        if (node == null) {
            return;
        }
        JoinNode joinNode = (JoinNode) node;
        // resetAndFindNode and findNode share a cursor stored in the node, so no other walk over
        // the same node may run inside this loop.
        for (JoinNode subNode = (JoinNode) joinNode.resetAndFindNode(); subNode != null; subNode = (JoinNode) joinNode.findNode()) {
            TableJoinEnforcedType enforcedType = subNode.getEnforcedType();
            if (enforcedType != TableJoinEnforcedType.notEnforced) {
                LinkNode linkNode = (LinkNode) subNode.getLinkNode();
                if (linkNode == null) {
                    CrystalAssert.assertTrue(false);
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                if (enforcedType == TableJoinEnforcedType.enforcedBoth || enforcedType == TableJoinEnforcedType.enforcedFromLeft) {
                    SortedSet leftTables = new TreeSet();
                    collectLeftTables(linkNode, leftTables);
                    if (matches(enforcedTables, leftTables, false) || matches(tables, leftTables, false)) {
                        collectRightTables(linkNode, enforcedTables);
                    }
                }
                if (enforcedType == TableJoinEnforcedType.enforcedBoth || enforcedType == TableJoinEnforcedType.enforcedFromRight) {
                    SortedSet rightTables = new TreeSet();
                    collectRightTables(linkNode, rightTables);
                    if (matches(enforcedTables, rightTables, false) || matches(tables, rightTables, false)) {
                        collectLeftTables(linkNode, enforcedTables);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a join node must start a new group rather than merge with the pending one;
     * outside optimized mode every node separates. The carried connection is read from and written
     * back to connectionHolder.
     */
    boolean needsSeparateGroup(IJoinNode node, IJoinNode pendingNode, ConnectionHolder connectionHolder) throws QueryEngineException {
        if (!this.optimized) {
            return true;
        }
        if (node == null) {
            CrystalAssert.assertTrue(false);
            return true;
        }
        ILinkNode link = node.getLinkNode();
        if (link == null) {
            return true;
        }
        JoinType joinType = node.getJoinType();
        // Join type values 64, 128 and 256 always separate; an unknown join type always merges
        // without checking tables.
        switch (joinType.getValue()) {
            case 64:
            case 128:
            case 256:
                return true;
            default:
                if (joinType == JoinType.unknown) {
                    return false;
                }
                SortedSet innerTables = new TreeSet();
                SortedSet rightTables = new TreeSet();
                // rightTables receives the node's tables that no existing group holds on its left
                // side; only these are checked for updatability and connection.
                collectNodeTables(innerTables, rightTables, new TreeSet(), (JoinNode) node);
                SortedSet linkTables = new TreeSet();
                LinkNode.collectRightTables(link, linkTables);
                LinkNode.collectLeftTables(link, linkTables);
                // linkTables ends up holding only the link tables that no group holds on its right
                // side; its size feeds the table-join check below.
                Iterator it = this.groups.iterator();
                while (it.hasNext()) {
                    SortedSet groupTables = ((JoinBlockBuilder) it.next()).getRightSideTables();
                    Iterator tableIt = groupTables.iterator();
                    while (tableIt.hasNext()) {
                        linkTables.remove((ITable) tableIt.next());
                    }
                }
                boolean separate = false;
                Iterator tableIt = rightTables.iterator();
                while (tableIt.hasNext() && !separate) {
                    ITable table = (ITable) tableIt.next();
                    if (table == null) {
                        CrystalAssert.assertTrue(false);
                        return true;
                    }
                    // One non-updatable table forces separation, and the connection loop below
                    // then does not run.
                    if (!table.isUpdatable()) {
                        separate = true;
                    }
                }
                IConnection connection = null;
                Iterator connectionIt = rightTables.iterator();
                while (connectionIt.hasNext() && !separate) {
                    IConnection tableConnection = ((ITable) connectionIt.next()).getConnection();
                    // All ungrouped tables must share one connection, compared by reference; a
                    // second one separates.
                    if (connection != null && connection != tableConnection) {
                        separate = true;
                    } else {
                        connection = tableConnection;
                    }
                    if (!separate) {
                        // The node must also use the connection carried from the previous nodes,
                        // when one is carried.
                        if (connectionHolder.connection != null && connection != connectionHolder.connection) {
                            separate = true;
                        }
                    }
                    if (!separate) {
                        // Merging with a pending node is refused when the connection lacks
                        // tablesAreTableJoined and one or no link table is left outside the
                        // groups. Example: link tables {a,b} with b on a group's right side leaves
                        // size 1, so such a connection separates.
                        if (pendingNode != null && !((Connection) tableConnection).supportsFeature(DatabaseInfoType.tablesAreTableJoined) && linkTables.size() <= 1) {
                            separate = true;
                        }
                    }
                }
                // The connection is written back even when rightTables was empty, in which case
                // the carried connection becomes null.
                connectionHolder.connection = connection;
                return separate;
        }
    }

    /**
     * Returns the first group whose right-side tables contain the table; null entries are skipped
     * after the assert, and a null table gives null.
     */
    JoinBlockBuilder findGroupOfTable(ITable table) {
        if (table == null) {
            CrystalAssert.assertTrue(false);
            return null;
        }
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
            } else if (group.getRightSideTables().contains(table)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the first group whose join node isJoinedTo the node; a null entry ends the search
     * with null, unlike findGroupOfTable, which skips it.
     */
    JoinBlockBuilder findGroupOfNode(IJoinNode node) {
        if (node == null) {
            CrystalAssert.assertTrue(false);
            return null;
        }
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
                return null;
            }
            IJoinNode joinNode = group.getJoinNode();
            if (joinNode != null && joinNode.isJoinedTo(node)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Walks the link's tables on both sides with its getFirstTable and nextTable cursor until
     * null, adding each instance once.
     */
    void collectLinkTables(ILinkNode link, SortedSet tables) throws QueryEngineException {
        if (link == null) {
            return;
        }
        ITable next = link.getFirstTable(SideOfNode.BOTH);
        while (true) {
            ITable table = next;
            if (table == null) {
                return;
            }
            addTable(tables, table);
            next = link.nextTable(SideOfNode.BOTH);
        }
    }

    /**
     * Fills three sets for a join node: leftTables gets all of its tables, rightTables those no
     * existing group holds on its left side, and innerTables the tables named by links of
     * sub-nodes not contained in a single group, minus the ungrouped ones. innerTables thus names
     * the already grouped tables the node links to, which addGroup uses to pick parent groups.
     */
    void collectNodeTables(SortedSet innerTables, SortedSet rightTables, SortedSet leftTables, JoinNode node) throws QueryEngineException {
        // JoinNode walks both operands for LEFT (its BOTH is the right operand only)
        node.collectTablesOnSide(SideOfNode.LEFT, leftTables);
        // Union of every existing group's left-side tables; a table outside it counts as new to
        // this node.
        SortedSet groupedTables = new TreeSet();
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            Iterator groupIt = group.getLeftSideTables().iterator();
            while (groupIt.hasNext()) {
                addTable(groupedTables, (ITable) groupIt.next());
            }
        }
        Iterator leftIt = leftTables.iterator();
        while (leftIt.hasNext()) {
            ITable table = (ITable) leftIt.next();
            if (!groupedTables.contains(table)) {
                addTable(rightTables, table);
            }
        }
        SortedSet linkTables = new TreeSet();
        // Uses the node's sub-node cursor, so it cannot run inside another walk over the same
        // node.
        for (JoinNode subNode = (JoinNode) node.resetAndFindNode(); subNode != null; subNode = (JoinNode) node.findNode()) {
            TreeSet subTables = new TreeSet();
            subNode.collectTablesOnSide(SideOfNode.LEFT, subTables);
            // An empty subTables makes findBestGroup return 0, so while any group exists such a
            // sub-node's link tables are skipped.
            int groupIndex = findBestGroup(subTables);
            JoinBlockBuilder group = null;
            if (groupIndex >= 0) {
                group = getGroup(groupIndex);
            }
            if (group == null) {
                collectLinkTables(subNode.getLinkNode(), linkTables);
            }
        }
        // Tables new to this node are excluded, so an inner table is one that links the node to
        // tables seen before.
        Iterator linkIt = linkTables.iterator();
        while (linkIt.hasNext()) {
            ITable table = (ITable) linkIt.next();
            if (!rightTables.contains(table)) {
                addTable(innerTables, table);
            }
        }
    }

    /**
     * Adds to common each table of tables that others also holds, and returns true whenever common
     * ends non-empty, including entries it held on entry.
     */
    boolean intersect(SortedSet tables, SortedSet others, SortedSet common) {
        Iterator it = tables.iterator();
        while (it.hasNext()) {
            ITable table = (ITable) it.next();
            if (others.contains(table)) {
                addTable(common, table);
            }
        }
        return common.size() > 0;
    }

    /**
     * Counts members of others found in tables. Example: tables {a,b,c}, others {b,c,d} gives 2.
     */
    int countCommon(SortedSet tables, SortedSet others) {
        int count = 0;
        Iterator it = others.iterator();
        while (it.hasNext()) {
            if (tables.contains((ITable) it.next())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the group's join flag and, when activating, merges its outer-table set into the first
     * other group whose non-empty outer set shares exactly one table with it, then activates that
     * group. Example: group 0 outer {a,b} and group 1 outer {b,c} leave group 1 with {a,b,c} and
     * group 0 empty.
     */
    public void setActive(JoinBlockBuilder group, boolean active) {
        if (group == null) {
            return;
        }
        group.setJoinFlag(active);
        if (!active) {
            return;
        }
        // An empty outer set is seeded from the inner and right-side tables, so a group activated
        // for the first time has something to merge.
        if (group.outerTables.size() == 0) {
            group.getOuterTables().addAll(group.getInnerTables());
            group.getOuterTables().addAll(group.getRightSideTables());
        }
        Iterator it = this.groups.iterator();
        boolean merged = false;
        while (it.hasNext() && !merged) {
            JoinBlockBuilder other = (JoinBlockBuilder) it.next();
            CrystalAssert.assertTrue(other != null);
            // A group with an emptied outer set can never be chosen again, so each recursive step
            // empties one more group and the chain ends within the number of groups.
            if (other != null && !group.equals(other) && other.outerTables.size() > 0 && countCommon(group.outerTables, other.outerTables) == 1) {
                other.getOuterTables().addAll(group.getOuterTables());
                group.getOuterTables().clear();
                setActive(other, true);
                merged = true;
            }
        }
    }

    /**
     * Splits a link tree into full and partial table sets: inside a compound link both children
     * feed the partial set only.
     */
    protected void collectLink(ILinkNode link, SortedSet fullTables, SortedSet partialTables, int matchCount, SortedSet tables) throws QueryEngineException {
        if (link.getOperator() == LinkOperator.compound) {
            collectLink(link.getLeftNode(), partialTables, partialTables, matchCount, tables);
            collectLink(link.getRightNode(), partialTables, partialTables, matchCount, tables);
            return;
        }
        TreeSet linkTables = new TreeSet();
        collectLinkTables(link, linkTables);
        // A simple link whose tables include exactly two of the given tables goes to fullTables,
        // otherwise to partialTables. Example: link tables {a,b} with tables {a,b,c} is full;
        // {a,d} is partial.
        if (countCommon(linkTables, tables) == 2) {
            matchCount++;
            fullTables.addAll(linkTables);
        } else {
            partialTables.addAll(linkTables);
        }
    }

    /**
     * Requires a join node on the group; a missing one throws, while a missing link only asserts
     * and returns. The join node's link tree is split through collectLink.
     */
    void collectRemaining(JoinBlockBuilder group, SortedSet tables, SortedSet remaining) throws QueryEngineException {
        if (group == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        int matchCount = 0;
        SortedSet partialTables = new TreeSet();
        TreeSet fullTables = new TreeSet();
        IJoinNode joinNode = group.getJoinNode();
        if (joinNode == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        ILinkNode link = joinNode.getLinkNode();
        if (link == null) {
            CrystalAssert.assertTrue(false);
            return;
        }
        collectLink(link, fullTables, partialTables, matchCount, tables);
        if (matchCount < 0 && matchCount > 0) {
            partialTables.removeAll(fullTables);
            remaining.addAll(partialTables);
        }
    }

    /**
     * True when some group's non-empty outer set holds every given table; an empty table set is
     * covered by any group with a non-empty outer set. Example: outer {a,b,c} covers {a,c} but not
     * {a,d}.
     */
    boolean isCovered(SortedSet tables) {
        SortedSet outerTables = null;
        Iterator it = this.groups.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            outerTables = ((JoinBlockBuilder) it.next()).getOuterTables();
            if (outerTables != null && outerTables.size() > 0 && countCommon(outerTables, tables) == tables.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the given tables as pending in the group and activates it, then carries the
     * still-needed tables up to parent groups by the group's indexes, recursing through addTables.
     * A null group or one sharing no left-side table with the request does nothing.
     */
    public void addTables(JoinBlockBuilder group, SortedSet tables) throws QueryEngineException {
        if (group == null) {
            return;
        }
        SortedSet leftTables = group.getLeftSideTables();
        if (countCommon(leftTables, tables) == 0) {
            return;
        }
        SortedSet pendingTables = null;
        boolean activated = false;
        Iterator it = leftTables.iterator();
        while (it.hasNext()) {
            ITable table = (ITable) it.next();
            // setActive runs once per call, on the first matching table, so outer-set merging is
            // not repeated for each table.
            if (tables.contains(table)) {
                pendingTables = group.getPendingTables();
                addTable(pendingTables, table);
                if (!activated) {
                    activated = true;
                    setActive(group, true);
                }
            }
        }
        SortedSet rightTables = group.getRightSideTables();
        // When the request equals the group's right-side tables by membership, nothing has to be
        // requested from parent groups.
        if (rightTables.size() == tables.size() && countCommon(rightTables, tables) == rightTables.size()) {
            return;
        }
        SortedSet candidates = new TreeSet();
        Iterator tableIt = tables.iterator();
        while (tableIt.hasNext()) {
            addTable(candidates, (ITable) tableIt.next());
        }
        SortedSet innerTables = group.getInnerTables();
        SortedSet excluded = new TreeSet();
        // Any exception from collectRemaining is swallowed after the assert, so the climb to
        // parent groups still runs.
        if (innerTables.size() > 1) {
            try {
                collectRemaining(group, tables, excluded);
            } catch (Exception e) {
                CrystalAssert.assertTrue(false);
            }
        }
        // Unless an active outer set already covers the request, the group's linking inner tables
        // are requested too, so parent groups keep the tables needed to join back to this one.
        if (!isCovered(tables)) {
            Iterator innerIt = innerTables.iterator();
            while (innerIt.hasNext()) {
                Object next = innerIt.next();
                if (!excluded.contains(next)) {
                    addTable(candidates, (ITable) next);
                }
            }
        }
        Iterator indexIt = group.getIndexes().iterator();
        while (indexIt.hasNext()) {
            JoinBlockBuilder linkedGroup = getGroup(((Integer) indexIt.next()).intValue());
            if (linkedGroup != null) {
                SortedSet linkedTables = linkedGroup.getLeftSideTables();
                SortedSet common = new TreeSet();
                if (intersect(candidates, linkedTables, common)) {
                    // Each parent receives the candidates found among its left-side tables, handed
                    // to the smallest group holding all of them; a -1 from findBestGroup maps to a
                    // null group and is skipped.
                    JoinBlockBuilder bestGroup = getGroup(findBestGroup(common));
                    if (bestGroup != null) {
                        addTables(bestGroup, common);
                    }
                }
            }
        }
    }

    /**
     * Creates a group for the node, computes its table sets, and links it to earlier groups
     * covering its inner tables before appending it. The builder's join index is taken before the
     * increment, which keeps it equal to the list position it is about to get.
     */
    void addGroup(IJoinNode node) throws QueryEngineException {
        if (node == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        JoinBlockBuilder group = new JoinBlockBuilder(this.session, node, this.nextGroupId);
        this.nextGroupId++;
        SortedSet innerTables = group.getInnerTables();
        SortedSet rightTables = group.getRightSideTables();
        SortedSet leftTables = group.getLeftSideTables();
        collectNodeTables(innerTables, rightTables, leftTables, (JoinNode) node);
        // The first group has no earlier groups to link to, so it gets no indexes.
        if (this.groups.size() > 0) {
            boolean progress = true;
            SortedSet unmatched = new TreeSet();
            Iterator it = innerTables.iterator();
            while (it.hasNext()) {
                addTable(unmatched, (ITable) it.next());
            }
            while (true) {
                // Greedy cover: each round picks the group holding the most still-unmatched inner
                // tables and removes its tables; the loop stops when all are matched or a round
                // removes nothing.
                if (unmatched.size() <= 0 || !progress) {
                    break;
                }
                progress = false;
                JoinBlockBuilder bestGroup = null;
                int bestCount = 0;
                int bestScore = 0;
                Iterator groupIt = this.groups.iterator();
                while (groupIt.hasNext()) {
                    JoinBlockBuilder candidate = (JoinBlockBuilder) groupIt.next();
                    if (candidate == null) {
                        CrystalAssert.assertTrue(false);
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }
                    int count = 0;
                    SortedSet candidateTables = candidate.getLeftSideTables();
                    Iterator tableIt = candidateTables.iterator();
                    while (tableIt.hasNext()) {
                        if (unmatched.contains((ITable) tableIt.next())) {
                            count++;
                        }
                    }
                    // A strictly higher count always wins; optimized mode then scores by group
                    // size, otherwise by overlap with this node's tables.
                    if (count > bestCount) {
                        bestGroup = candidate;
                        bestCount = count;
                        if (this.optimized) {
                            bestScore = candidateTables.size();
                        } else {
                            bestScore = countCommon(leftTables, candidateTables);
                        }
                    } else if (count > 0 && count == bestCount) {
                        if (this.optimized) {
                            if (candidateTables.size() < bestScore) {
                                bestGroup = candidate;
                                bestCount = count;
                                bestScore = candidateTables.size();
                            }
                        } else {
                            int score = countCommon(leftTables, candidateTables);
                            if (score > bestScore) {
                                bestGroup = candidate;
                                bestCount = count;
                                bestScore = score;
                            }
                        }
                    }
                }
                // Example: unmatched {a,b,c} with group 0 holding {a,b} and group 1 holding {c,d}
                // records index 0, then index 1, giving two parents, which resolveGroup rejects.
                if (bestGroup != null) {
                    group.addIndex(bestGroup.getJoinIndex());
                    Iterator bestIt = bestGroup.getLeftSideTables().iterator();
                    while (bestIt.hasNext()) {
                        if (unmatched.remove((ITable) bestIt.next())) {
                            progress = true;
                        }
                    }
                }
            }
        }
        // In optimized mode a later group with no inner tables has nothing linking it to earlier
        // groups, which raises IllegalManyToOneLink before it is appended.
        if (this.groups.size() > 0 && this.optimized && group.getInnerTables().size() == 0) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "IllegalManyToOneLink");
        }
        this.groups.add(group);
    }

    /**
     * Adds a table only if the same instance is not already present, scanning by reference before
     * the sorted set's own add. Returns true only when it was added; null is refused after the
     * assert.
     */
    static boolean addTable(SortedSet tables, ITable table) {
        if (table == null) {
            CrystalAssert.assertTrue(false);
            return false;
        }
        Iterator it = tables.iterator();
        while (it.hasNext()) {
            if (((ITable) it.next()) == table) {
                return false;
            }
        }
        tables.add(table);
        return true;
    }

    /**
     * Same cursor walk as collectLinkTables, limited to the link's RIGHT side.
     */
    void collectRightTables(ILinkNode link, SortedSet tables) throws QueryEngineException {
        if (link == null) {
            return;
        }
        ITable next = link.getFirstTable(SideOfNode.RIGHT);
        while (true) {
            ITable table = next;
            if (table == null) {
                return;
            }
            addTable(tables, table);
            next = link.nextTable(SideOfNode.RIGHT);
        }
    }

    /**
     * Same cursor walk, limited to the link's LEFT side.
     */
    void collectLeftTables(ILinkNode link, SortedSet tables) throws QueryEngineException {
        if (link == null) {
            return;
        }
        ITable next = link.getFirstTable(SideOfNode.LEFT);
        while (true) {
            ITable table = next;
            if (table == null) {
                return;
            }
            addTable(tables, table);
            next = link.nextTable(SideOfNode.LEFT);
        }
    }

    /**
     * Returns the join index of the group whose left-side tables contain every given table with
     * the fewest extras, or -1 when none does. An empty set returns 0 without searching, which
     * getGroup maps to the first group or to null.
     */
    int findBestGroup(SortedSet tables) {
        if (tables.isEmpty()) {
            return 0;
        }
        int bestSurplus = 0;
        int bestIndex = -1;
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder group = (JoinBlockBuilder) it.next();
            if (group == null) {
                CrystalAssert.assertTrue(false);
                return -1;
            }
            SortedSet leftTables = group.getLeftSideTables();
            boolean containsAll = true;
            Iterator tableIt = tables.iterator();
            while (tableIt.hasNext() && containsAll) {
                containsAll = leftTables.contains((ITable) tableIt.next());
            }
            if (containsAll) {
                int surplus = leftTables.size() - tables.size();
                // bestIndex of -1 lets the first containing group in, whatever its surplus; later
                // ones must be strictly smaller, so ties keep the earlier group.
                if (surplus < bestSurplus || bestIndex == -1) {
                    // The join index is returned rather than the list position, relying on the two
                    // being equal.
                    bestIndex = group.getJoinIndex();
                    bestSurplus = surplus;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Creates a group with no join node for one table, which sits in both its right- and left-side
     * sets so findGroupOfTable and findBestGroup can find it.
     */
    void addSingleTableGroup(ITable table, IJoinNode node) throws QueryEngineException {
        JoinBlockBuilder group = new JoinBlockBuilder(this.session, null, this.nextGroupId);
        this.nextGroupId++;
        SortedSet rightTables = group.getRightSideTables();
        SortedSet leftTables = group.getLeftSideTables();
        rightTables.add(table);
        leftTables.add(table);
        if (this.groups.size() > 0 && this.optimized && group.getInnerTables().size() == 0) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinTreeNode");
        }
        this.groups.add(group);
    }

    /**
     * Walks the join tree depth first, from-side child before the other child, and clears the
     * links in each node according to the group owning that node. A node with no group of its own
     * inherits the group of its nearest grouped ancestor.
     */
    void assignGroups(JoinBlockBuilder group, IJoinNode node, SortedSet tables) throws QueryEngineException {
        if (node == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinTreeNode");
        }
        JoinBlockBuilder nodeGroup = findGroupOfNode(node);
        if (nodeGroup == null) {
            nodeGroup = group;
        }
        ILinkNode link = node.getLinkNode();
        if (link != null) {
            // Strict mode here keeps a simple link only when both of its field operands lie in
            // grouped tables.
            processLink(nodeGroup, link, tables, true);
        }
        IJoinNode rightChild = node.getLeftNode();
        if (rightChild != null) {
            assignGroups(nodeGroup, rightChild, tables);
        }
        IJoinNode leftChild = node.getRightNode();
        if (leftChild != null) {
            assignGroups(nodeGroup, leftChild, tables);
        }
    }

    /**
     * Starts from the smallest group holding all the tables: clears its links, refreshes its join
     * node in optimized mode, then pushes down from the resulting node. No matching group raises
     * UnexpectedQueryEngineError.
     */
    void expandGroup(SortedSet tables) throws QueryEngineException {
        JoinBlockBuilder group = getGroup(findBestGroup(tables));
        if (group == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        IJoinNode joinNode = group.getJoinNode();
        if (joinNode != null) {
            assignGroups(group, joinNode, tables);
        }
        if (this.optimized) {
            group.refreshJoinNode();
        }
        // The join node is re-read after refreshJoinNode, so the push starts from the refreshed
        // node.
        pushDown(group.getJoinNode(), tables);
    }

    /**
     * Does not recurse by itself; mergeGroups and propagateSide call back into it for deeper
     * nodes.
     */
    void pushDown(IJoinNode node, SortedSet tables) throws QueryEngineException {
        if (node == null) {
            return;
        }
        IJoinNode rightChild = node.getLeftNode();
        if (this.optimized) {
            // The from side is handled even without a child node, where mergeGroups checks the
            // lone table; the other side is merged only when a child exists.
            mergeGroups(node, rightChild, SideOfNode.RIGHT, tables);
        } else if (!this.deferred) {
            propagateSide(node, rightChild, SideOfNode.RIGHT, tables);
        }
        IJoinNode leftChild = node.getRightNode();
        if (this.optimized) {
            if (leftChild != null) {
                mergeGroups(node, leftChild, SideOfNode.LEFT, tables);
            }
        } else if (!this.deferred) {
            propagateSide(node, leftChild, SideOfNode.LEFT, tables);
        }
    }

    /**
     * Clears links that do not fit the group by nulling both fields and setting the operator to
     * none; compound links are descended into and never cleared themselves.
     */
    void processLink(JoinBlockBuilder group, ILinkNode link, SortedSet tables, boolean strict) throws QueryEngineException {
        if (link == null) {
            return;
        }
        LinkOperator operator = link.getOperator();
        // linkUsesOtherGroup reports false for constant links, so the condition reduces to strict:
        // a constant link is cleared in strict mode and kept otherwise.
        if (operator == LinkOperator.constant) {
            boolean usesOtherGroup = linkUsesOtherGroup(group, link, true, strict);
            if ((!strict && usesOtherGroup) || (!usesOtherGroup && strict)) {
                link.setLeftField(null);
                link.setRightField(null);
                link.setOperator(LinkOperator.none);
                return;
            }
            return;
        }
        // Both children are processed with the same group and mode; a missing first child does not
        // stop the second.
        if (operator == LinkOperator.compound) {
            ILinkNode firstLink = link.getLeftNode();
            if (firstLink != null) {
                processLink(group, firstLink, tables, strict);
            }
            ILinkNode secondLink = link.getRightNode();
            if (secondLink != null) {
                processLink(group, secondLink, tables, strict);
                return;
            }
            return;
        }
        boolean usesOtherGroup = linkUsesOtherGroup(group, link, false, strict);
        boolean missingTables = false;
        if (!this.optimized) {
            missingTables = needsLink(group, link, tables);
        }
        // Non-strict clears a link reaching into another group; strict clears one not lying in
        // grouped tables on both sides; outside optimized mode a link with a table no group has
        // pending is cleared as well.
        if ((!strict && usesOtherGroup) || (!usesOtherGroup && strict) || missingTables) {
            link.setLeftField(null);
            link.setRightField(null);
            link.setOperator(LinkOperator.none);
        }
    }

    /**
     * True for a link with operator none, false for constant and compound links, and otherwise
     * true when any table it names is pending in no group. Example: link tables {a,b} with only a
     * pending gives true.
     */
    boolean needsLink(JoinBlockBuilder group, ILinkNode link, SortedSet tables) throws QueryEngineException {
        if (group == null || link == null) {
            CrystalAssert.assertTrue(false);
            return false;
        }
        LinkOperator operator = link.getOperator();
        if (operator == LinkOperator.none) {
            return true;
        }
        if (operator == LinkOperator.constant || operator == LinkOperator.compound) {
            return false;
        }
        SortedSet allPendingTables = new TreeSet();
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            JoinBlockBuilder other = (JoinBlockBuilder) it.next();
            if (other != null) {
                SortedSet pendingTables = other.getPendingTables();
                allPendingTables.addAll(pendingTables);
            }
        }
        SortedSet linkTables = new TreeSet();
        LinkNode.collectRightTables(link, linkTables);
        LinkNode.collectLeftTables(link, linkTables);
        Iterator linkIt = linkTables.iterator();
        while (linkIt.hasNext()) {
            if (!allPendingTables.contains((ITable) linkIt.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires neither optimized nor deferred. Descends one side of a node and splices out child
     * levels whose groups have nothing pending, until it reaches a child with pending tables or a
     * lone table.
     */
    void propagateSide(IJoinNode node, IJoinNode child, SideOfNode side, SortedSet tables) throws QueryEngineException {
        CrystalAssert.assertTrue(!this.optimized);
        CrystalAssert.assertTrue(!this.deferred);
        boolean hasPending = false;
        IJoinNode nextChild = null;
        ITable nextTable = null;
        // With no child node the side holds at most a table; if that table's group has nothing
        // pending the side is dropped, and for the from side the other table moves into its place,
        // leaving the node without a link.
        if (child == null) {
            ITable table = side == SideOfNode.RIGHT ? node.getLeftTable() : node.getRightTable();
            if (table == null) {
                return;
            }
            JoinBlockBuilder tableGroup = findGroupOfTable(table);
            if (tableGroup == null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if (tableGroup.getPendingTables().isEmpty()) {
                if (side == SideOfNode.RIGHT) {
                    node.setLeftTable(node.getRightTable());
                }
                node.setRightTable(null);
                node.setLinkNode(null);
                return;
            }
            return;
        }
        JoinBlockBuilder childGroup = findGroupOfNode(child);
        if (childGroup == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // A child whose group has pending tables stays; its pending tables join the needed set and
        // the push continues inside it.
        if (!childGroup.getPendingTables().isEmpty()) {
            hasPending = true;
        }
        if (hasPending) {
            Iterator it = childGroup.getPendingTables().iterator();
            while (it.hasNext()) {
                ITable table = (ITable) it.next();
                if (!tables.contains(table)) {
                    tables.add(table);
                }
            }
            if (this.optimized) {
                childGroup.refreshJoinNode();
                child = childGroup.getJoinNode();
            }
            pushDown(child, tables);
            return;
        }
        IJoinNode childRight = child.getLeftNode();
        ITable childRightTable = child.getLeftTable();
        IJoinNode childLeft = child.getRightNode();
        ITable childLeftTable = child.getRightTable();
        // With two children, the from-side child replaces this one when its group holds any needed
        // table; otherwise the other child does.
        if (childRight != null && childLeft != null) {
            JoinBlockBuilder rightGroup = findGroupOfNode(childRight);
            if (rightGroup == null) {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            SortedSet rightGroupTables = rightGroup.getLeftSideTables();
            Iterator it = tables.iterator();
            while (it.hasNext() && nextChild == null) {
                if (rightGroupTables.contains((ITable) it.next())) {
                    nextChild = childRight;
                }
            }
            if (nextChild == null) {
                nextChild = childLeft;
            }
        } else if (childRightTable != null) {
            if (findGroupOfTable(childRightTable).getPendingTables().isEmpty()) {
                nextChild = childLeft;
                nextTable = childLeftTable;
            } else {
                nextTable = childRightTable;
            }
        } else if (childLeftTable != null) {
            if (findGroupOfTable(childLeftTable).getPendingTables().isEmpty()) {
                nextChild = childRight;
                nextTable = childRightTable;
            } else {
                nextTable = childLeftTable;
            }
        }
        // The replacement is written into the slot for this side, and the table setter is used
        // only when no child node was chosen.
        if (side == SideOfNode.RIGHT) {
            node.setLeftNode(nextChild);
            if (nextChild == null) {
                node.setLeftTable(nextTable);
            }
        } else {
            CrystalAssert.assertTrue(side == SideOfNode.LEFT);
            node.setRightNode(nextChild);
            if (nextChild == null) {
                node.setRightTable(nextTable);
            }
        }
        // Recursing with the replacement repeats the check one level lower; a null replacement
        // ends in the lone-table branch.
        propagateSide(node, nextChild, side, tables);
    }

    /**
     * Requires optimized mode. Walks down from the child until it meets a node owned by some
     * group, moving onto the node's group every link on the way that reaches outside it. If a
     * target group is found, the last walked node is cut from its from-side subtree and the push
     * continues from the target group's refreshed join node.
     */
    void mergeGroups(IJoinNode node, IJoinNode child, SideOfNode side, SortedSet tables) throws QueryEngineException {
        CrystalAssert.assertTrue(this.optimized);
        JoinBlockBuilder targetGroup = null;
        JoinBlockBuilder nodeGroup = findGroupOfNode(node);
        if (nodeGroup == null) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        IJoinNode current = node;
        IJoinNode next = child;
        // Each step attaches a link whose tables do not all lie in this node's group, a table in
        // no group counting as outside, and clears it non-strictly; the walk then goes to the
        // from-side child, or the other child when there is none.
        while (targetGroup == null && next != null) {
            targetGroup = findGroupOfNode(next);
            if (targetGroup == null) {
                ILinkNode link = current.getLinkNode();
                JoinType joinType = current.getJoinType();
                SortedSet linkTables = new TreeSet();
                LinkNode.collectRightTables(link, linkTables);
                LinkNode.collectLeftTables(link, linkTables);
                boolean crossesGroup = false;
                Iterator it = linkTables.iterator();
                while (it.hasNext() && !crossesGroup) {
                    if (findGroupOfTable((ITable) it.next()) != nodeGroup) {
                        crossesGroup = true;
                        nodeGroup.addLinkNode(link);
                        nodeGroup.setJoinType(joinType);
                    }
                }
                if (crossesGroup) {
                    processLink(nodeGroup, link, tables, false);
                }
                current = next;
                next = current.getLeftNode();
                if (next == null) {
                    next = current.getRightNode();
                }
            }
        }
        // Without a child, the target is the group of the node's from-side table, unless that is
        // the node's own group.
        if (child == null) {
            targetGroup = findGroupOfTable(node.getLeftTable());
            if (targetGroup == nodeGroup) {
                targetGroup = null;
            }
        }
        // When the walk ran off the tree, the last node's from-side table is used, but only when
        // that table is alone in its group.
        if (targetGroup == null && next == null && current != null) {
            targetGroup = findGroupOfTable(current.getLeftTable());
            if (targetGroup != null && targetGroup.getLeftSideTables().size() > 1) {
                targetGroup = null;
            }
        }
        if (targetGroup == null) {
            return;
        }
        CrystalAssert.assertTrue(current != null);
        // Detaching keeps the last node's other table as its from-side table and moves its link
        // and join type onto the node's group.
        current.setLeftNode(null);
        ITable leftTable = current.getRightTable();
        if (leftTable != null) {
            current.setLeftTable(leftTable);
            current.setRightTable(null);
        }
        nodeGroup.addLinkNode(current.getLinkNode());
        nodeGroup.setJoinType(current.getJoinType());
        current.setLinkNode(null);
        if (1 != 0) {
            if (this.optimized) {
                targetGroup.refreshJoinNode();
                next = targetGroup.getJoinNode();
            }
            // Every group absorbs the target's inner tables before the push continues below the
            // target with those same tables as the needed set.
            propagate(targetGroup.getInnerTables());
            pushDown(next, targetGroup.getInnerTables());
        }
    }

    /**
     * Positions out of range, including -1 from findBestGroup, give null, so callers can pass
     * search results straight in.
     */
    JoinBlockBuilder getGroup(int index) {
        if (index < 0 || index >= this.groups.size()) {
            return null;
        }
        return (JoinBlockBuilder) this.groups.get(index);
    }

    /**
     * Finds, for each field operand, its table and the group holding that table on its right side,
     * and flags the operand when a group is found and it differs from the given group or strict is
     * set. Non-strict answers whether either operand is flagged, strict whether both are.
     */
    boolean linkUsesOtherGroup(JoinBlockBuilder group, ILinkNode link, boolean constantOperator, boolean strict) throws QueryEngineException {
        boolean firstInOtherGroup = false;
        boolean secondInOtherGroup = false;
        LinkOperator operator = link.getOperator();
        // Constant and compound links skip both operands, so the answer is false in either mode.
        if (operator != LinkOperator.constant && operator != LinkOperator.compound) {
            if (link.getLeftOperandType() == LinkOperandType.FIELD) {
                IDatabaseField firstField = link.getLeftField();
                if (firstField == null) {
                    return false;
                }
                FieldKind fieldKind = firstField.getFieldKind();
                ITable table = null;
                if (fieldKind == FieldKind.simpleKind) {
                    table = firstField.getTable();
                } else if (fieldKind == FieldKind.calculatedKind) {
                    CrystalAssert.assertTrue(fieldKind == FieldKind.calculatedKind);
                    // A calculated field is placed by the first table of its expression.
                    table = (ITable) ((IExpressionField) firstField).getTables().get(0);
                } else {
                    CrystalAssert.assertTrue(false);
                    return false;
                }
                CrystalAssert.assertTrue(table != null);
                JoinBlockBuilder tableGroup = findGroupOfTable(table);
                // In strict mode any owning group counts, even the given one, so strict only asks
                // whether the operand's table is grouped at all.
                if (tableGroup != null && (tableGroup != group || strict)) {
                    firstInOtherGroup = true;
                }
            }
            if (link.getRightOperandType() == LinkOperandType.FIELD) {
                IDatabaseField secondField = link.getRightField();
                if (secondField == null) {
                    return false;
                }
                FieldKind fieldKind = secondField.getFieldKind();
                ITable table = null;
                if (fieldKind == FieldKind.simpleKind) {
                    table = secondField.getTable();
                } else if (fieldKind == FieldKind.calculatedKind) {
                    CrystalAssert.assertTrue(fieldKind == FieldKind.calculatedKind);
                    table = (ITable) ((IExpressionField) secondField).getTables().get(0);
                } else {
                    CrystalAssert.assertTrue(false);
                    return false;
                }
                CrystalAssert.assertTrue(table != null);
                JoinBlockBuilder tableGroup = findGroupOfTable(table);
                if (tableGroup != null && (tableGroup != group || strict)) {
                    secondInOtherGroup = true;
                }
            }
        }
        // A non-field operand is never flagged, so in strict mode a link with one is never
        // reported.
        if (!strict) {
            return firstInOtherGroup || secondInOtherGroup;
        }
        return firstInOtherGroup && secondInOtherGroup;
    }

    /**
     * Depth first over parent indexes: true as soon as any group reachable through them has
     * pending tables. Indexes added by addGroup always name groups created earlier, so the
     * recursion ends.
     */
    boolean hasNonEmptyChild(JoinBlockBuilder group) {
        boolean found = false;
        JoinBlockBuilder child = null;
        Iterator it = group.getIndexes().iterator();
        while (it.hasNext() && !found) {
            child = getGroup(((Integer) it.next()).intValue());
            if (child != null) {
                if (!child.getPendingTables().isEmpty()) {
                    found = true;
                } else {
                    found = hasNonEmptyChild(child);
                }
            } else if (child == null) {
                CrystalAssert.assertTrue(false);
            }
        }
        return found;
    }

    /**
     * Appends the group's own index, then the common ancestor of all its parents, and continues
     * from that ancestor. Example: group 2 with parent 0, and group 0 with none, gives [2, 0, 0],
     * since the ancestor is added here and again as its own first entry.
     */
    void collectPath(JoinBlockBuilder group, List path) {
        if (group == null) {
            CrystalAssert.assertTrue(false);
            return;
        }
        path.add(new Integer(group.getJoinIndex()));
        int ancestor = -1;
        List indexes = group.getIndexes();
        Iterator it = indexes.iterator();
        while (it.hasNext()) {
            Integer index = (Integer) it.next();
            // The first parent is taken as it is; each further parent narrows the answer through
            // commonAncestorOf, which recurses back into collectPath.
            if (ancestor < 0) {
                ancestor = index.intValue();
            } else {
                ancestor = commonAncestorOf(ancestor, index.intValue());
            }
        }
        if (ancestor >= 0) {
            path.add(new Integer(ancestor));
            collectPath(getGroup(ancestor), path);
        }
    }

    /**
     * Converts two join indexes to groups and returns their nearest shared index, or -1; a
     * negative index asserts and gives -1.
     */
    int commonAncestorOf(int first, int second) {
        if (first < 0 || second < 0) {
            CrystalAssert.assertTrue(false);
            return -1;
        }
        return findCommonAncestor(getGroup(first), getGroup(second));
    }

    /**
     * Returns the first index on the first group's path that also appears on the second's, or -1
     * when the paths share none. A group's own index leads its path, so if one group lies on the
     * other's path, that group's index is returned.
     */
    int findCommonAncestor(JoinBlockBuilder first, JoinBlockBuilder second) {
        int ancestor = -1;
        if (first != null && second != null) {
            List firstPath = new ArrayList();
            collectPath(first, firstPath);
            List secondPath = new ArrayList();
            collectPath(second, secondPath);
            Iterator it = firstPath.iterator();
            while (it.hasNext() && ancestor < 0) {
                Integer index = (Integer) it.next();
                Iterator otherIt = secondPath.iterator();
                while (otherIt.hasNext() && ancestor < 0) {
                    Integer otherIndex = (Integer) otherIt.next();
                    if (otherIndex.intValue() == index.intValue()) {
                        ancestor = otherIndex.intValue();
                    }
                }
            }
        }
        return ancestor;
    }
}
