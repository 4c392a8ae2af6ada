/*
 * Provides the grid-node state shared by its subclasses. Level and order are exposed as column and
 * row through PositionInfo, alongside sum, maximum and minimum values, two flag bits, a forward
 * link, and lists of children and pending nodes. offset follows the forward links to find a node
 * at a lower level. sameAs decides whether two levels are equivalent through the grid section,
 * counting below the level for right-side nodes and from it otherwise. Subclasses supply the
 * header style and may change the side flags.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupNodeBase is the base of the grid nodes. A node has a level, an order,
 * summary values, flags, a link to the next node and a list of child nodes.
 */
abstract class GroupNodeBase implements PositionInfo
{
    /**
     * Bit values within flags. setSkipped and setReady change only their own bit, while setFlags
     * replaces both at once.
     */
    private static final int FLAG_SKIPPED = 1;
    private static final int FLAG_READY = 2;

    // level of the node, returned by getColumn()
    protected int level;

    // order of the node, returned by getRow()
    protected int order;

    // the summary value
    protected Value sum;
    // the maximum value
    protected Value max;
    // the minimum value
    protected Value min;

    // FLAG_SKIPPED and FLAG_READY bits
    protected int flags;

    protected String name;
    protected String label;
    protected String description;

    // next node in the chain walked by next() and offset()
    protected GroupNodeBase nextSibling;

    // child nodes
    protected List children;

    protected List pending;

    GroupNodeBase(int column, int row, Value val1, Value val2, Value val3)
    {
        // Fields are reset to defaults and then overwritten from the arguments. Both lists are
        // created here, so they start non-null.
        level = 0;
        order = 0;
        sum = null;
        max = null;
        min = null;
        flags = 0;
        nextSibling = null;
        children = new ArrayList();
        pending = new ArrayList();
        level = column;
        order = row;
        setSum(val1);
        setMax(val2);
        setMin(val3);
        CrystalAssert.check(children != null);
        CrystalAssert.check(pending != null);
    }

    public int getColumn()
    {
        return level;
    }

    private void setLevel(int l)
    {
        level = l;
    }

    Value getSum()
    {
        return sum;
    }

    Value getMax()
    {
        return max;
    }

    Value getMin()
    {
        return min;
    }

    public int getRow()
    {
        return order;
    }

    void setOrder(int o)
    {
        order = o;
    }

    void setSum(Value sum_)
    {
        sum = sum_;
    }

    void setMax(Value max_)
    {
        max = max_;
    }
    
    void setMin(Value min_)
    {
        min = min_;
    }
    
    boolean isSkipped()
    {
        return (flags & FLAG_SKIPPED) != 0;
    }
    
    void setSkipped(boolean mode)
    {
        if(mode)
        {
            flags |= FLAG_SKIPPED;
        }
        else
        {
            flags &= ~FLAG_SKIPPED;
        }
    }

    public PositionInfo next()
    {
        return nextSibling;
    }

    public PositionInfo offset(int n)
    {
        // n must be below this node's level. For example, from a level-3 node with n = 1, a chain
        // of levels 3, 2, 1 skips the level-2 node and returns the level-1 node. A chain of 3, 0
        // stops at level 0 and returns null, and reaching the end of the chain also returns null.
        CrystalAssert.check(0 <= n && n < level);
        GroupNodeBase grpNode = this;
        // skip nodes above level n; a node below level n ends the search
        do
        if((grpNode = (GroupNodeBase)grpNode.next()) == null)
            return grpNode;
        while(grpNode.getColumn() > n);
        if(grpNode.getColumn() != n)
            return null;
        else
            return grpNode;
    }

    void setNextSibling(GroupNodeBase node)
    {
       nextSibling = node;
    }

    /**
     * Reports the FLAG_READY bit.
     */
    public boolean isNew()
    {
        return (flags & FLAG_READY) != 0;
    }

    void setReady(boolean mode)
    {
        if(mode)
        {
            flags |= FLAG_READY;
        }
        else
        {
            flags &= ~FLAG_READY;
        }
    }

    int getFlags()
    {
        return flags;
    }

    void setFlags(int flags_)
    {
        flags = flags_;
    }

    public abstract GridHeader getStyle(GridSection gridsection);

    public boolean isRight()
    {
        return false;
    }

    public boolean isBottom()
    {
        return false;
    }

    String getName()
    {
        return name;
    }

    void setName(String name_)
    {
        name = name_;
    }

    String getLabel()
    {
        return label;
    }

    void setLabel(String label_)
    {
        label = label_;
    }

    String getDescription()
    {
        return description;
    }

    void setDescription(String description_)
    {
        description = description_;
    }

    List getChildren()
    {
        return children;
    }

    /**
     * Returns the number of children. withIndex returns the child at a position, so its valid
     * arguments run from 0 to this value minus one.
     */
    public int getIndex()
    {
        return children.size();
    }

    public PositionInfo withIndex(int n)
    {
        return (PositionInfo)children.get(n);
    }

    List getPending()
    {
        return pending;
    }

    public boolean sameAs(PositionInfo grpNode, GridSection gridSection)
    {
        int i = grpNode.getColumn();
        // isRight selects the counting method, so FieldEntryList nodes compare with countBelow and
        // other nodes here use countFrom. The other node's level is counted the same way.
        if(isRight())
        {
            return gridSection.countBelow(level) == gridSection.countBelow(i);
        }
        else
        {
            return gridSection.countFrom(level) == gridSection.countFrom(i);
        }
    }
}
