/*
 * Recursive traversal helpers over three trees: context nodes, totaller nodes and the Subtotaller
 * hierarchy of SubtotallerLevel entries. Each walk comes as a depth-limited form and an unlimited
 * form that passes Integer.MAX_VALUE, so every level of recursion uses one call-stack frame. Visit
 * order differs by variant: context-node and plain subtotaller walks are post-order, totaller-node
 * and Preorder walks visit the node first, and the AccessTime variants call the handler with ENTER
 * before a node's children and EXIT after them. getAncestorAtLevel climbs a set number of levels,
 * and countDescendantSubtotallers runs a depth-limited post-order walk with a counter handler to
 * count subtotallers at one relative level.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.dpom.IContextNode;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

public class TotallerUtilities
{
    /**
     * A fixed set of three instances that callers compare by identity; the walkers here pass only
     * ENTER and EXIT.
     */
    public static final class AccessTime
    {
        private static final int ENTER_CODE = 0;
        private static final int EXIT_CODE = 1;
        private static final int LEAF_CODE = 2;
        public static final AccessTime ENTER = new AccessTime(ENTER_CODE);
        public static final AccessTime EXIT = new AccessTime(EXIT_CODE);
        public static final AccessTime LEAF = new AccessTime(LEAF_CODE);

        private final int value;

        private AccessTime(int code)
        {
            this.value = code;
        }
    }

    /**
     * A handler sees each node twice: with ENTER before any child is walked and with EXIT after
     * the last one.
     */
    public interface INodeHandler2
    {
        void OnTotallerNode(ITotallerNode node,
                            AccessTime accessTime) throws TotallerException;

    }

    public interface ISubtotallerHandler2
    {
        void visitWithAccessTime(Subtotaller subtotaller, AccessTime accessTime) throws TotallerException;
    }

    public interface INodeHandler
    {
        void OnContextNode(IContextNode node) throws CrystalException;
    }

    /**
     * Post-order walk: children are walked first, then the node itself; depth 0 visits only the
     * node. With depth 1 on a root whose children are a and b, the order is a, b, root, and
     * grandchildren are never reached.
     */
    public static void walkContextNodes(
            IContextNode node, // root node
            int depth,
            INodeHandler handler) throws CrystalException
    {
        IContextNode child;
        int childCount;
        int i;

        if (depth > 0 && node.getChildCount() > 0)
        {
            childCount = node.getChildCount();
            for (i = 0; i < childCount; i++)
            {
                child = node.getChild(i);
                walkContextNodes(child, depth - 1, handler);
            }
        }
        handler.OnContextNode(node);
    }

    public static void walkContextTree(ITotallerNode root, INodeHandler handler)
            throws TotallerException
    {
        try {
            // root must also implement IContextNode or this cast throws ClassCastException; a
            // CrystalException from the handler ends the walk and is wrapped.
            walkContextNodes((IContextNode)root, Integer.MAX_VALUE, handler);
        } catch(CrystalException e) {
            throw new TotallerException("JRC00003626","", e);
        }
    }

    /**
     * Don't pass a depth greater than stack size.
     */
    public static void walkTotallerNodesToDepth(ITotallerNode node, int depth, INodeHandler handler) throws TotallerException
    {
        // Pre-order, unlike walkContextNodes: the node is handled before its children, and a
        // handler failure on any node stops the whole walk.
        try {
            handler.OnContextNode(node);
        } catch(CrystalException e) {
            throw new TotallerException("JRC00003627","", e);
        }
        if (depth > 0 && node.hasChildren())
        {
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                ITotallerNode child = node.getChild(i);
                walkTotallerNodesToDepth(child, depth - 1, handler);
            }
        }
    }

    public static void walkTotallerNodes(ITotallerNode root, INodeHandler handler) throws TotallerException
    {
        walkTotallerNodesToDepth(root, Integer.MAX_VALUE, handler);
    }

    public static void walkTotallerNodesWithAccessTimeToDepth(ITotallerNode node, int depth,
            INodeHandler2 handler) throws TotallerException
    {
        // A node with no children, or one reached at depth 0, still gets an ENTER and then an EXIT
        // call.
        handler.OnTotallerNode(node, AccessTime.ENTER);
        if (depth > 0 && node.hasChildren())
        {
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                ITotallerNode child = node.getChild(i);
                walkTotallerNodesWithAccessTimeToDepth(child, depth - 1, handler);
            }
        }
        handler.OnTotallerNode(node, AccessTime.EXIT);
    }

    public static void walkTotallerNodesWithAccessTime(ITotallerNode root, INodeHandler2 handler)
            throws TotallerException
    {
        walkTotallerNodesWithAccessTimeToDepth(root, Integer.MAX_VALUE, handler);
    }

    public interface ISubtotallerHandler
    {
        void visit(Subtotaller subtotaller) throws TotallerException;
    }

    /**
     * Post-order over subtotallers: each child entry of the child level is walked in entry order,
     * then the root is visited, so Totaller's per-level counts and summary passes see deeper
     * groups before their parent. A null child level is treated as a leaf.
     */
    public static void walkSubtotallersToDepth(Subtotaller root, int depth, ISubtotallerHandler handler)
            throws TotallerException
    {
        if ( depth > 0)
        {
            SubtotallerLevel level = root.getChildLevel();
            if ( level != null )
            {
                // The entry count is read once, before the loop.
                int size = level.getEntryCount();
                for( int pos = 0; pos < size; ++pos )
                {
                    Subtotaller child = level.getEntry(pos);
                    walkSubtotallersToDepth(child, depth-1, handler);
                }
            }
        }
        handler.visit(root);
    }

    public static void walkSubtotallers(Subtotaller root, ISubtotallerHandler handler)
            throws TotallerException
    {
        walkSubtotallersToDepth(root, Integer.MAX_VALUE, handler);
    }

    public static void walkSubtotallersPreorderToDepth(Subtotaller root, int depth,
                                                       ISubtotallerHandler handler)
            throws TotallerException
    {
        // The root is visited before any of its children, the reverse of walkSubtotallersToDepth.
        handler.visit(root);
        if (depth > 0)
        {
            SubtotallerLevel level = root.getChildLevel();
            if ( level != null )
            {
                int size = level.getEntryCount();
                for( int pos = 0; pos < size; ++pos )
                {
                    Subtotaller child = level.getEntry(pos);
                    walkSubtotallersPreorderToDepth(child, depth-1, handler);
                }
            }
        }
    }

    public static void walkSubtotallersPreorder(Subtotaller root, ISubtotallerHandler handler)
            throws TotallerException
    {
        walkSubtotallersPreorderToDepth(root, Integer.MAX_VALUE, handler);
    }

    public static void walkSubtotallersWithAccessTimeToDepth(Subtotaller root, int depth,
            ISubtotallerHandler2 handler) throws TotallerException
    {
        // ENTER is sent even when depth is 0 or there is no child level, and EXIT always follows
        // the children.
        handler.visitWithAccessTime(root, AccessTime.ENTER);
        if ( depth > 0)
        {
            SubtotallerLevel level = root.getChildLevel();
            if ( level != null )
            {
                int size = level.getEntryCount();
                for( int pos = 0; pos < size; ++pos )
                {
                    Subtotaller child = level.getEntry(pos);
                    walkSubtotallersWithAccessTimeToDepth(child, depth-1, handler);
                }
            }
        }

        handler.visitWithAccessTime(root, AccessTime.EXIT);
    }

    public static void walkSubtotallersWithAccessTime(Subtotaller root, ISubtotallerHandler2 handler)
            throws TotallerException
    {
        walkSubtotallersWithAccessTimeToDepth(root, Integer.MAX_VALUE, handler);
    }

    /**
     * level is the number of steps upward, not an absolute level: from a subtotaller at level 3,
     * passing 2 returns its grandparent at level 1, and passing 0 returns the subtotaller itself.
     */
    public static Subtotaller getAncestorAtLevel(Subtotaller subtotaller, int level)
    {
        if (level < 0)
        {
            throw new IllegalArgumentException("The target level must be at upper or the same level");
        }
        while (level > 0)
        {
            // Each step goes from the parent level to the subtotaller that owns it.
            subtotaller = subtotaller.getParentLevel().getSubtotaller();
            --level;
        }
        return subtotaller;
    }

    /**
     * Counts only visited subtotallers whose absolute level equals the target; all others are
     * passed over.
     */
    private static class SubtotallerCounter implements ISubtotallerHandler
    {
        final int level;
        private int count = 0;
        SubtotallerCounter(int level)
        {
            this.level = level;
        }
        @Override
        public void visit(Subtotaller subtotaller) throws TotallerException
        {
            if ( subtotaller.getLevel() != level)
            {
                return;
            }
            ++count;
        }

        int getCount()
        {
            return count;
        }
    }

    /**
     * Return number of subtotallers at a given level relative to the start subtotaller.
     */
    public static int countDescendantSubtotallers(Subtotaller startSubtotaller, int level) throws TotallerException
    {
        // Relative level 0 is the start subtotaller alone, so 1 is returned without walking.
        if (level == 0)
        {
            return 1;
        }
        if (level < 0)
        {
            throw new IllegalArgumentException("The target level cannot be at upper level");
        }
        // The target is absolute: start level plus relative level. The walk depth equals the
        // relative level, so it stops at the target level; for example, from level 1 with level 2,
        // only level-3 descendants are visited deepest and counted.
        final SubtotallerCounter counter = new SubtotallerCounter(startSubtotaller.getLevel() + level);
        TotallerUtilities.walkSubtotallersToDepth(startSubtotaller, level, counter);
        return counter.getCount();
    }

}
