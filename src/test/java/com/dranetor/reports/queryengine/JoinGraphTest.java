/*
 * Builds small sets of tables and links and checks how JoinGraph handles them. addJoins groups
 * tables that are joined by a link, and findGroup returns the group that holds a given table.
 * resolveJoinNode rebuilds a join tree against a matching JoinNode. Each test uses one Session for
 * every table, field and link it creates. The tables go into TreeSet instances with no comparator,
 * so ITable instances must be comparable with each other.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.SideOfNode;

class JoinGraphTest
{
    /**
     * Tables here have no connection. They differ only in their alias, which is set before the
     * table goes into any TreeSet.
     */
    private static Table table(Session s, String alias)
    {
        Table t = new Table(s, (Connection) null);
        t.setAliasValue(alias);
        return t;
    }

    @Test
    void linkedTablesShareAGroupAndAnUnlinkedTableStandsAlone() throws Exception
    {
        Session s = new Session();
        Table a = table(s, "A"), b = table(s, "B"), c = table(s, "C");
        Link link = new Link(s);
        // One FieldInfo named ID serves both ends of the link, so the link joins a.ID to b.ID.
        FieldInfo id = new FieldInfo();
        id.m_Name = "ID";
        link.setLeftField(new DatabaseField(s, a, id));
        link.setRightField(new DatabaseField(s, b, id));
        List<ILink> links = new ArrayList<ILink>();
        links.add(link);

        JoinGraph graph = new JoinGraph(s);
        // c is passed as a table but appears in no link, so it can end up only in a group of its
        // own.
        graph.addJoins(links, Arrays.<ITable>asList(a, b, c));

        // findGroup takes a set of tables and returns the candidate that contains them. For the
        // set {a} that is the two-table group {a, b}.
        JoinCandidate ab = graph.findGroup(new TreeSet<ITable>(Arrays.<ITable>asList(a)));
        assertEquals(new TreeSet<ITable>(Arrays.<ITable>asList(a, b)), ab.getTables());
        // Asking with b returns the very same candidate object as asking with a, not an equal
        // copy.
        assertSame(ab, graph.findGroup(new TreeSet<ITable>(Arrays.<ITable>asList(b))));
        JoinCandidate alone = graph.findGroup(new TreeSet<ITable>(Arrays.<ITable>asList(c)));
        assertNotSame(ab, alone);
        assertEquals(1, alone.getTables().size());
    }

    @Test
    void aLinkToAnExpressionIsLeftOutWhenAJoinTreeIsRebuilt() throws Exception
    {
        Session s = new Session();
        Table a = table(s, "A"), b = table(s, "B");
        FieldInfo id = new FieldInfo();
        id.m_Name = "ID";
        Link link = new Link(s);
        link.setLeftField(new DatabaseField(s, a, id));
        link.setRightField(new DatabaseField(s, b, id));
        Link toExpression = new Link(s);
        toExpression.setLeftField(new DatabaseField(s, a, id));
        // This anonymous subclass reports the right-hand field as an expression rather than a
        // database field, while its table is still b.
        toExpression.setRightField(new DatabaseField(s, b, id) {
            @Override
            public FieldKind getFieldKind()
            {
                return FieldKind.expression;
            }
        });
        // match is the existing tree that the rebuilt node is resolved against: one node with a on
        // the left and b on the right.
        JoinNode match = new JoinNode(s);
        match.setLeftTable(a);
        match.setRightTable(b);

        // Both links are offered. The link to the expression field adds no table, so the rebuilt
        // tree should still hold exactly a and b.
        IJoinNode rebuilt = new JoinGraph(s).resolveJoinNode(Arrays.<ILink>asList(link, toExpression),
                Arrays.<ITable>asList(a, b), match);

        TreeSet<ITable> tables = new TreeSet<ITable>();
        ((JoinNode) rebuilt).collectTables(SideOfNode.bothSides, tables);
        assertEquals(new TreeSet<ITable>(Arrays.<ITable>asList(a, b)), tables);
    }
}
