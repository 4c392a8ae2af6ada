/*
 * Checks that DependencyGraph.splitLinkTables splits an AND of two equality links, A to B and A to
 * C, given the left tables A and B. The link whose tables are both left tables goes to the first
 * set and the other link to the second, so A appears in both sets. TreeSet needs the tables to be
 * mutually comparable, or the adds throw ClassCastException.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.LinkOperator;

class DependencyGraphTest
{
    private static Table table(Session s, String alias)
    {
        Table t = new Table(s, (Connection) null);
        t.setAliasValue(alias);
        return t;
    }

    /**
     * Both sides share one FieldInfo named "ID", so only the tables tell the fields apart.
     */
    private static LinkNode link(Session s, LinkOperator op, Table left, Table right)
    {
        FieldInfo id = new FieldInfo();
        id.m_Name = "ID";
        LinkNode link = new LinkNode(s);
        link.setOperator(op);
        link.setLeftField(new DatabaseField(s, left, id));
        link.setRightField(new DatabaseField(s, right, id));
        return link;
    }

    @Test
    void anAndLinkIsSplitIntoLinksBetweenLeftTablesAndTheOthers() throws Exception
    {
        Session s = new Session();
        Table a = table(s, "A"), b = table(s, "B"), c = table(s, "C");
        LinkNode and = new LinkNode(s);
        and.setOperator(LinkOperator.and);
        and.setLeftNode(link(s, LinkOperator.equal, a, b));
        and.setRightNode(link(s, LinkOperator.equal, a, c));
        TreeSet<ITable> betweenLeftTables = new TreeSet<ITable>();
        TreeSet<ITable> others = new TreeSet<ITable>();

        new DependencyGraph(s, false, false).splitLinkTables(and, betweenLeftTables, others, 0,
                new TreeSet<ITable>(Arrays.<ITable>asList(a, b)));

        // Only A and B, both left tables, are linked between left tables.
        assertEquals(new TreeSet<ITable>(Arrays.<ITable>asList(a, b)), betweenLeftTables);
        assertEquals(new TreeSet<ITable>(Arrays.<ITable>asList(a, c)), others);
    }
}
