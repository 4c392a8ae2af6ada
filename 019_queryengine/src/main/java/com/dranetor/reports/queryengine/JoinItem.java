package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.util.List;

public class JoinItem extends QueryBase
    implements QueryDefinition
{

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

    public FieldRef getSort()
    {
        return sort;
    }

    public void setSort(FieldRef fieldref)
    {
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

    public JoinOperandKind getSortField()
    {
        if(sort != null && parent == null)
            return JoinOperandKind.FIELD;
        if(parent != null && sort == null)
            return JoinOperandKind.NODE;
        if(parent == null && sort == null)
            return JoinOperandKind.NONE;
        else
            return JoinOperandKind.INVALID;
    }

    public JoinOperandKind getSortKey()
    {
        if(filter != null && next == null)
            return JoinOperandKind.FIELD;
        if(next != null && filter == null)
            return JoinOperandKind.NODE;
        if(next == null && filter == null)
            return JoinOperandKind.NONE;
        else
            return JoinOperandKind.INVALID;
    }

    public static void collectFields(QueryDefinition querydefinition, List list, ColumnRole columnrole)
    {
        if(querydefinition == null)
        {
            Assert.assertTrue(false);
            return;
        }
        if(columnrole == ColumnRole.LEFT || columnrole == ColumnRole.BOTH)
        {
            FieldRef field = querydefinition.getSort();
            QueryDefinition child = querydefinition.getParent();
            if(field != null && child != null)
            {
                Assert.assertTrue(false);
                return;
            }
            if(child != null)
                collectFields(child, list, ColumnRole.BOTH);
            if(field != null && !list.contains(field))
                list.add(field);
        }
        if(columnrole == ColumnRole.RIGHT || columnrole == ColumnRole.BOTH)
        {
            FieldRef field = querydefinition.getFilter();
            QueryDefinition child = querydefinition.getNext();
            if(field != null && child != null)
            {
                Assert.assertTrue(false);
                return;
            }
            if(child != null)
                collectFields(child, list, ColumnRole.BOTH);
            if(field != null && !list.contains(field))
                list.add(field);
        }
    }

    public static void collectNodes(QueryDefinition querydefinition, List list)
        throws QueryEngineException
    {
        if(querydefinition == null || list.contains(querydefinition))
            return;
        if(querydefinition.getSortField() != JoinOperandKind.FIELD)
        {
            QueryDefinition child = querydefinition.getParent();
            if(child != null)
                collectNodes(child, list);
        }
        if(querydefinition.getSortKey() != JoinOperandKind.FIELD)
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
                FieldRef rightField = right.getSort();
                Assert.assertTrue(rightField != null);
                if(rightField != null)
                {
                    querydefinition.setNext(null);
                    querydefinition.setFilter(rightField);
                }
            }
    }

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
        if(getSortField() == JoinOperandKind.NODE)
            ((JoinItem)getParent()).resetFlags(caseFlags);
        if(getSortKey() == JoinOperandKind.NODE)
            ((JoinItem)getNext()).resetFlags(caseFlags);
    }

    public FieldRef nextCaseFromStart() throws QueryEngineException
    {
        resetFlags(true);
        return nextCase();
    }

    public FieldRef nextCase() throws QueryEngineException
    {
        if(!startDone)
        {
            JoinOperandKind kind = getSortField();
            if(kind == JoinOperandKind.FIELD)
            {
                startDone = true;
                return getSort();
            }
            if(kind == JoinOperandKind.NODE)
            {
                FieldRef result = ((JoinItem)getParent()).nextCase();
                if(result != null)
                    return result;
                startDone = true;
            } else
            if(kind == JoinOperandKind.NONE)
                startDone = true;
            else
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if(!endDone)
        {
            JoinOperandKind kind = getSortKey();
            if(kind == JoinOperandKind.FIELD)
            {
                endDone = true;
                return getFilter();
            }
            if(kind == JoinOperandKind.NODE)
            {
                FieldRef result = ((JoinItem)getNext()).nextCase();
                if(result != null)
                    return result;
                endDone = true;
            } else
            if(kind == JoinOperandKind.NONE)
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
        JoinOperandKind leftKind = getSortField();
        if(leftKind == JoinOperandKind.FIELD || leftKind == JoinOperandKind.NONE)
            leftVisited = true;
        else
        if(leftKind == JoinOperandKind.NODE)
        {
            leftItem = (JoinItem)getParent();
            leftVisited = leftItem.visited;
        } else
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        if(!leftVisited)
            return leftItem.nextExpression();
        JoinOperandKind rightKind = getSortKey();
        if(rightKind == JoinOperandKind.FIELD || rightKind == JoinOperandKind.NONE)
            rightVisited = true;
        else
        if(rightKind == JoinOperandKind.NODE)
        {
            rightItem = (JoinItem)getNext();
            rightVisited = rightItem.visited;
        }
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

    public synchronized Object clone()
        throws CloneNotSupportedException
    {
        JoinItem joinitem = (JoinItem)super.clone();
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

    protected boolean startDone;

    protected boolean endDone;

    protected boolean visited;

    protected boolean flagged;

    protected StringBuffer text;

    protected QueryMode mode;
}
