package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * One group of a JoinGraph: a join tree and the tables at its leaves. The tables are read from
 * the tree on each call, so a link attached to the tree in place is seen at once.
 */
class JoinCandidate
{
    private final IJoinNode joinNode;

    JoinCandidate(IJoinNode joinNode)
    {
        this.joinNode = joinNode;
    }

    IJoinNode getJoinNode()
    {
        return joinNode;
    }

    /** The leaf tables of the join tree, on both sides. */
    SortedSet<ITable> getTables()
    {
        SortedSet<ITable> tables = new TreeSet<ITable>();
        JoinNode.collectTables(joinNode, tables, SideOfNode.bothSides);
        return tables;
    }

    /** True if the table is a leaf of the join tree (compared by identity, as JoinGraph does). */
    boolean containsTable(ITable table)
    {
        for (ITable t : getTables())
            if (t == table)
                return true;
        return false;
    }
}
