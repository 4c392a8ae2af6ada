/*
 * Checks two parts of JoinNode. collectTables walks a nested join tree, and the static reduceLinks
 * flattens an AND tree of LinkNodes into a list. In the first test the nodes are built by hand as
 * a left subtree {a, b} under a root whose right side is table c. In the second test the LinkNodes
 * nest AND inside AND.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;

class JoinNodeTest
{
    private static Table table(Session s, String alias)
    {
        Table t = new Table(s, (Connection) null);
        t.setAliasValue(alias);
        return t;
    }

    @Test
    void theFromSideListsEveryTableOfItsSubtree()
    {
        Session s = new Session();
        Table a = table(s, "A"), b = table(s, "B"), c = table(s, "C");
        JoinNode ab = new JoinNode(s);
        ab.setLeftTable(a);
        ab.setRightTable(b);
        // The root's left side is the whole node ab and its right side is the single table c.
        JoinNode root = new JoinNode(s);
        root.setLeftNode(ab);
        root.setRightTable(c);

        List<ITable> tables = new ArrayList<ITable>();
        // fromSide on the root collects only the tables under its left node, a then b in that
        // order. The right table c is left out.
        root.collectTables(SideOfNode.fromSide, tables);

        assertEquals(Arrays.<ITable>asList(a, b), tables);
    }

    @Test
    void anAndLinkLeftWithOneSideKeepsTheReducedOtherSide()
    {
        Session s = new Session();
        LinkNode equal = new LinkNode(s);
        equal.setOperator(LinkOperator.equal);
        LinkNode inner = new LinkNode(s);
        inner.setOperator(LinkOperator.and);
        inner.setLeftNode(new LinkNode(s));
        inner.setRightNode(equal);
        // outer is AND(blank, AND(blank, equal)). Each blank LinkNode has no operator, fields or
        // children.
        LinkNode outer = new LinkNode(s);
        outer.setOperator(LinkOperator.and);
        outer.setLeftNode(new LinkNode(s));
        outer.setRightNode(inner);

        List<ILinkNode> reduced = new ArrayList<ILinkNode>();
        // Reduction steps through both AND levels and drops the two blank nodes, leaving just the
        // equal node as the only entry.
        JoinNode.reduceLinks(outer, reduced);

        assertEquals(Arrays.<ILinkNode>asList(equal), reduced);
    }
}
