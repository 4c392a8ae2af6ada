/*
 * Forms an inner node of the summary tree. initialize creates at most one ChildLevel for the next
 * level in the LevelList, and each traversal method recurses into it when it exists. A node on the
 * last level has no child and works from its own recordCount instead. addRecord passes records
 * from the top down. assignPositions and assignFormulaPositions number nodes depth-first through a
 * shared MutableInteger counter. computeOffsets and completeTotals finish the child level before
 * this node is totalled.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.definition.LevelList;
import com.dranetor.reports.totaller.definition.LevelSpec;

abstract class GroupNode extends SummaryNode implements NodeCallback
{
    /**
     * Next deeper level of nodes, or null on the last level; every traversal below treats null as
     * a leaf.
     */
    private ChildLevel child = null;

    GroupNode(Value groupProxy, Value groupBeforeProxy)
    {
        super(groupProxy, groupBeforeProxy);
    }

    public void initialize()
    {
        super.initialize();

        child = createChild();
        getRegistry().register(this);
    }

    /**
     * Returns a ChildLevel only when a deeper level exists: with three levels, index 0 gets the
     * spec at index 1, while index 2 gets null and stays a leaf.
     */
    ChildLevel createChild()
    {
        ChildLevel child = null;
        LevelList levels = getLevels();
        int myLevel = getLevelIndex();

        if (myLevel < levels.getLevelCount() - 1)
        {
            LevelSpec childSpec = levels.getLevel(myLevel + 1);
            child = new ChildLevel(getSummarizer(), childSpec, this);
        }

        return child;
    }

    abstract ChildLevel newChild();

    ChildLevel getChild()
    {
        return child;
    }

    int getChildCount()
    {
        return (child == null) ? 0 : child.getNodeCount();
    }

    int childOffset()
    {
        return 0;
    }

    int childSize()
    {
        return 0;
    }

    /**
     * Searches the child level; a leaf has nothing below it that could hold the requested node, so
     * the lookup fails with IllegalArgumentException.
     */
    public GroupNode findNode(int recordNumber, int level, int[] indexes)
    {
        if (child != null)
        {
            return child.findNode(recordNumber, level, indexes);
        }
        else
        {
            throw new IllegalArgumentException(
                "Record number / group level does not indicate a valid totaller node");
        }
    }

    public GroupNode findNode(GroupPath fieldKey)
    {
        if (child != null)
        {
            return child.findNode(fieldKey);
        }
        else
        {
            throw new IllegalArgumentException("Group path does not indicate a valid totaller node");
        }
    }

    public void addRecord(ChangeContext context, TotalVisitor notify) throws TotallerException
    {
        // The visitor enters this node before its own totals and its children receive the record,
        // so a parent is always entered before its children.
        if (notify != null)
        {
            notify.enter(this);
        }

        super.addRecord(context, notify);

        if (child != null)
        {
            child.addRecord(context, notify);
        }
    }

    public void assignPositions(MutableInteger positionCount,
                                TotalVisitor visitor) throws TotallerException
    {
        // The node takes the counter value on entry. A leaf then advances the counter by its
        // record count: counter 10 with 4 records gives position 10 and leaves 14 for the next
        // node. An inner node leaves the advancing to its children.
        visitPosition = positionCount.value;
        position = visitPosition;

        if (visitor != null)
        {
            visitor.enter(this);
        }
        if (child != null)
        {
            child.assignPositions(positionCount, visitor);
        }
        else
        {
            positionCount.value += recordCount;
        }
        if (visitor != null)
        {
            // The visitor is notified only after the whole subtree is numbered, with running
            // totals off when the computer's modifier is disabled.
            boolean runningTotals = true;

            if (getComputer().getModifier().isDisabled())
            {
                runningTotals = false;
            }

            notifyVisitor(visitor, runningTotals);
        }
    }

    public void computeOffsets(MutableInteger positionCount, MutableInteger parentCount) throws TotallerException
    {
        position = positionCount.value;
        if (child != null)
        {
            // The caller's count is saved and zeroed so the child pass sums only this subtree:
            // with 5 on entry and children totalling 7, recordCount becomes 7 and the caller sees
            // 12.
            int savedCount = parentCount.value;
            parentCount.value = 0;

            child.computeOffsets(positionCount, parentCount);
            recordCount = parentCount.value;
            parentCount.value += savedCount;
        }
        else
        {
            positionCount.value += recordCount;
            parentCount.value += recordCount;
        }

        boolean runningTotals = true;

        if (getComputer().getModifier().isDisabled())
        {
            runningTotals = false;
        }
        // Totals are updated here only when running totals are enabled, whereas accept updates
        // them unconditionally.
        if (runningTotals)
        {
            updateTotals();
        }
    }

    public void completeTotals(TotalVisitor notify) throws TotallerException
    {
        // Children complete first, so this node is notified only after its whole subtree.
        if (child != null)
        {
            child.completeTotals(notify);
        }

        boolean runningTotals = true;

        if (getComputer().getModifier().isDisabled())
        {
            runningTotals = false;
        }

        notifyVisitor(notify, runningTotals);
    }

    public void assignFormulaPositions(MutableInteger formulaCount,
                                       TotalVisitor formulaVisitor) throws TotallerException
    {
        // Numbers nodes depth-first like assignPositions, but sets only visitPosition and sends no
        // notification after the children.
        visitPosition = formulaCount.value;

        if (formulaVisitor != null)
        {
            formulaVisitor.enter(this);
        }
        if (child != null)
        {
            child.assignFormulaPositions(formulaCount, formulaVisitor);
        }
        else
        {
            formulaCount.value += recordCount;
        }
    }

    public void close() throws TotallerException
    {
        if (child != null)
        {
            child.close();
        }
    }

    public void accept(NodeWalker walker) throws TotallerException
    {
        // Pre-order walk: the walker sees this node before its subtree, and totals are updated
        // after the subtree has been walked.
        walker.visit(this);

        if (child != null)
        {
            child.accept(walker);
        }

        updateTotals();
    }
}
