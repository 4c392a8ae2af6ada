/*
 * Represents one node of a binary join tree in which each side holds either a single field (sort
 * on the from side, filter on the to side) or a child node (parent and next), and the setters keep
 * the two choices of a side exclusive. getSortField and getSortKey classify each side as table,
 * joinSubtree, joinNull or undefined, and the helpers and iterators branch on that. nextCase hands
 * out leaf fields left to right and nextExpression hands out nodes children first, both keeping
 * progress in per-node flags, so each walk starts with its FromStart method, which resets those
 * flags through the subtree.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.dranetor.reports.common.assertions.Assert;

import java.util.List;

public class JoinItem extends QueryBase
    implements QueryDefinition
{

    /**
     * A new node has no fields and no children, so both sides classify as joinNull, and the text
     * buffer starts empty rather than null.
     */
    public JoinItem(QuerySession querysession)
    {
        super(querysession);
        joinType = JoinType.DEFAULT;
        sort = null;
        filter = null;
        parent = null;
        next = null;
        summary = null;
        startDone = false;
        endDone = false;
        visited = false;
        flagged = false;
        text = new StringBuffer();
        mode = QueryMode.MODE_1;
    }

    public JoinType getJoinType()
    {
        return joinType;
    }

    public void setJoinType(JoinType jointype)
    {
        joinType = jointype;
    }

    /**
     * The join type under the name QueryDefinition gives it (getJoinType).
     */
    public JoinType getGroup()
    {
        return getJoinType();
    }

    public void setGroup(JoinType type)
    {
        setJoinType(type);
    }

    public FieldRef getSort()
    {
        return sort;
    }

    public void setSort(FieldRef fieldref)
    {
        // Putting a field on the from side drops any child there, while passing null leaves an
        // existing child in place.
        sort = fieldref;
        if(sort != null)
            parent = null;
    }

    public FieldRef getFilter()
    {
        return filter;
    }

    public void setFilter(FieldRef fieldref)
    {
        filter = fieldref;
        if(filter != null)
            next = null;
    }

    public QueryDefinition getParent()
    {
        return parent;
    }

    public void setParent(QueryDefinition querydefinition)
    {
        parent = querydefinition;
        if(parent != null)
            sort = null;
    }

    public QueryDefinition getNext()
    {
        return next;
    }

    public void setNext(QueryDefinition querydefinition)
    {
        next = querydefinition;
        if(next != null)
            filter = null;
    }

    public QueryElement getSummary()
    {
        return summary;
    }

    public void setSummary(QueryElement queryelement)
    {
        summary = queryelement;
    }

    /**
     * Only sort set gives table, only parent set gives joinSubtree, neither gives joinNull, and
     * both set gives undefined; getSortKey applies the same rule to filter and next.
     */
    public JoinOperandType getSortField()
    {
        if(sort != null && parent == null)
            return JoinOperandType.table;
        if(parent != null && sort == null)
            return JoinOperandType.joinSubtree;
        if(parent == null && sort == null)
            return JoinOperandType.joinNull;
        else
            return JoinOperandType.undefined;
    }

    public JoinOperandType getSortKey()
    {
        if(filter != null && next == null)
            return JoinOperandType.table;
        if(next != null && filter == null)
            return JoinOperandType.joinSubtree;
        if(next == null && filter == null)
            return JoinOperandType.joinNull;
        else
            return JoinOperandType.undefined;
    }

    /**
     * Appends every field reachable on the chosen side, descending into child nodes on both of
     * their sides and skipping fields already in the list. For example, fromSide on a node whose
     * parent has sort A and filter B adds A and B while this node's own to side is ignored. A null
     * node, or a side holding both a field and a child, fails the assertion and ends this call.
     */
    public static void collectFields(QueryDefinition querydefinition, List list, SideOfNode columnrole)
    {
        if(querydefinition == null)
        {
            Assert.assertTrue(false);
            return;
        }
        if(columnrole == SideOfNode.fromSide || columnrole == SideOfNode.bothSides)
        {
            FieldRef field = querydefinition.getSort();
            QueryDefinition child = querydefinition.getParent();
            if(field != null && child != null)
            {
                Assert.assertTrue(false);
                return;
            }
            if(child != null)
                collectFields(child, list, SideOfNode.bothSides);
            if(field != null && !list.contains(field))
                list.add(field);
        }
        if(columnrole == SideOfNode.toSide || columnrole == SideOfNode.bothSides)
        {
            FieldRef field = querydefinition.getFilter();
            QueryDefinition child = querydefinition.getNext();
            if(field != null && child != null)
            {
                Assert.assertTrue(false);
                return;
            }
            if(child != null)
                collectFields(child, list, SideOfNode.bothSides);
            if(field != null && !list.contains(field))
                list.add(field);
        }
    }

    /**
     * Adds nodes children first, each at most once; a side classified as table is not descended,
     * but any other side with a non-null child is, so an undefined side still visits its child.
     */
    public static void collectNodes(QueryDefinition querydefinition, List list)
        throws QueryEngineException
    {
        if(querydefinition == null || list.contains(querydefinition))
            return;
        if(querydefinition.getSortField() != JoinOperandType.table)
        {
            QueryDefinition child = querydefinition.getParent();
            if(child != null)
                collectNodes(child, list);
        }
        if(querydefinition.getSortKey() != JoinOperandType.table)
        {
            QueryDefinition child = querydefinition.getNext();
            if(child != null)
                collectNodes(child, list);
        }
        if(!list.contains(querydefinition))
            list.add(querydefinition);
    }

    // Replaces child nodes that carry no summary by their single field
    public static void normalizeTree(QueryDefinition querydefinition)
    {
        if(querydefinition == null)
            return;
        // A child that has a summary is kept and normalised in turn; one without must hold only a
        // from-side field, which replaces the child on this node's side.
        QueryDefinition left = querydefinition.getParent();
        if(left != null)
            if(left.getSummary() != null)
            {
                normalizeTree(left);
            } else
            {
                Assert.assertTrue(left.getFilter() == null);
                FieldRef leftField = left.getSort();
                Assert.assertTrue(leftField != null);
                if(leftField != null)
                {
                    querydefinition.setParent(null);
                    querydefinition.setSort(leftField);
                }
            }
        QueryDefinition right = querydefinition.getNext();
        if(right != null)
            if(right.getSummary() != null)
            {
                normalizeTree(right);
            } else
            {
                Assert.assertTrue(right.getFilter() == null);
                // The right child's from-side field becomes this node's to-side field, so a right
                // child with sort C leaves this node with filter C.
                FieldRef rightField = right.getSort();
                Assert.assertTrue(rightField != null);
                if(rightField != null)
                {
                    querydefinition.setNext(null);
                    querydefinition.setFilter(rightField);
                }
            }
    }

    /**
     * true clears the nextCase flags and false clears the nextExpression flag, on this node and on
     * every node reached through joinSubtree sides, leaving the other set untouched.
     */
    void resetFlags(boolean caseFlags)
    {
        if(caseFlags)
        {
            startDone = false;
            endDone = false;
        } else
        {
            visited = false;
        }
        if(getSortField() == JoinOperandType.joinSubtree)
            ((JoinItem)getParent()).resetFlags(caseFlags);
        if(getSortKey() == JoinOperandType.joinSubtree)
            ((JoinItem)getNext()).resetFlags(caseFlags);
    }

    /**
     * nextCase on its own resumes where the previous walk stopped and, once every field has been
     * returned, keeps returning null.
     */
    public FieldRef nextCaseFromStart() throws QueryEngineException
    {
        resetFlags(true);
        return nextCase();
    }

    /**
     * Trace: with a from side holding field A and a to side whose child holds B and C, successive
     * calls return A, B, C, then null. A child returning null marks its side done here, a joinNull
     * side is passed over, and an undefined side throws.
     */
    public FieldRef nextCase() throws QueryEngineException
    {
        if(!startDone)
        {
            JoinOperandType kind = getSortField();
            if(kind == JoinOperandType.table)
            {
                startDone = true;
                return getSort();
            }
            if(kind == JoinOperandType.joinSubtree)
            {
                FieldRef result = ((JoinItem)getParent()).nextCase();
                if(result != null)
                    return result;
                startDone = true;
            } else
            if(kind == JoinOperandType.joinNull)
                startDone = true;
            else
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if(!endDone)
        {
            JoinOperandType kind = getSortKey();
            if(kind == JoinOperandType.table)
            {
                endDone = true;
                return getFilter();
            }
            if(kind == JoinOperandType.joinSubtree)
            {
                FieldRef result = ((JoinItem)getNext()).nextCase();
                if(result != null)
                    return result;
                endDone = true;
            } else
            if(kind == JoinOperandType.joinNull)
                endDone = true;
            else
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        return null;
    }

    public QueryDefinition nextExpressionFromStart() throws QueryEngineException
    {
        resetFlags(false);
        return nextExpression();
    }

    // Walks the tree depth first and returns the next node whose children have all been visited
    public QueryDefinition nextExpression() throws QueryEngineException
    {
        JoinItem leftItem = null;
        JoinItem rightItem = null;
        boolean leftVisited = false;
        boolean rightVisited = false;
        if(visited)
            return null;
        JoinOperandType leftKind = getSortField();
        if(leftKind == JoinOperandType.table || leftKind == JoinOperandType.joinNull)
            leftVisited = true;
        else
        if(leftKind == JoinOperandType.joinSubtree)
        {
            leftItem = (JoinItem)getParent();
            leftVisited = leftItem.visited;
        } else
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // Each call returns at most one node from the left subtree, so this node is reached only
        // after its left child has been marked visited.
        if(!leftVisited)
            return leftItem.nextExpression();
        JoinOperandType rightKind = getSortKey();
        if(rightKind == JoinOperandType.table || rightKind == JoinOperandType.joinNull)
            rightVisited = true;
        else
        if(rightKind == JoinOperandType.joinSubtree)
        {
            rightItem = (JoinItem)getNext();
            rightVisited = rightItem.visited;
        }
        // Trace: a root whose two sides are child nodes L and R with field sides returns L, then
        // R, then the root, and null on the fourth call.
        if(rightVisited)
        {
            visited = true;
            return this;
        } else
        {
            return rightItem.nextExpression();
        }
    }

    public String getText()
    {
        if(text == null)
            return null;
        else
            return text.toString();
    }

    /**
     * The buffer is cleared and reused, so passing null leaves the text empty instead of null.
     */
    public void setText(String s)
    {
        text.delete(0, text.length());
        if(s != null)
            text.append(s);
    }

    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public QueryMode getMode()
    {
        return mode;
    }

    public void setMode(QueryMode querymode)
    {
        mode = querymode;
    }

    /**
     * The copy gets its own text buffer and recursively cloned children and summary, so walking or
     * editing the copy does not touch this tree's child nodes; sort and filter are not reassigned
     * here.
     */
    public synchronized Object clone()
        throws CloneNotSupportedException
    {
        JoinItem joinitem = (JoinItem)super.clone();
        if(text != null)
            joinitem.text = new StringBuffer(text);
        if(parent != null)
            joinitem.parent = (JoinItem)parent.clone();
        if(next != null)
            joinitem.next = (JoinItem)next.clone();
        if(summary != null)
            joinitem.summary = (ConditionNode)summary.clone();
        return joinitem;
    }

    protected JoinType joinType;

    protected FieldRef sort;

    protected FieldRef filter;

    protected QueryDefinition parent;

    protected QueryDefinition next;

    protected QueryElement summary;

    /**
     * startDone and endDone record which sides nextCase has finished in the current walk; visited
     * records that nextExpression has returned this node.
     */
    protected boolean startDone;

    protected boolean endDone;

    protected boolean visited;

    protected boolean flagged;

    protected StringBuffer text;

    protected QueryMode mode;
}
