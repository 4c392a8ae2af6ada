/*
 * Abstract grid axis node that keeps a level (reported by getSpan), an index (reported by
 * getRowCount), start, end and max values, a flag bitmask and parent, children and links lists.
 * withOffset walks the parent chain to an ancestor at a given level. sameAs compares two nodes by
 * the row or column group index that a style maps their levels to.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.totaller.GridAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * Single node in the grid model. Each node has a parent link, a list of
 * children and a list of links.
 */
public abstract class TreeNode implements GridAxis
{
    /**
     * Bit masks within flags. setChanged and setLast set or clear only their own bit, so the two
     * states are independent. For example, flags 0x03 followed by setChanged(false) gives 0x02.
     */
    private final static int FLAG_CHANGED        = 0x01;
    private final static int FLAG_LAST           = 0x02;

    /**
     * The children and links lists come from field initializers, which run before this constructor
     * body, so both asserts hold. The three values are stored through their setters.
     */
    public TreeNode(int level, int index, Value minValue, Value maxValue, Value defaultValue)
    {
        this.level = level;
        this.index = index;

        setStartValue(minValue);
        setEndValue(maxValue);
        setMaxValue(defaultValue);

        CrystalAssert.assertTrue(null != children);
        CrystalAssert.assertTrue(null != links);
    }

    //GridAxis
    public int getIndex()
    {
        // Returns the number of children, not the index field; getRowCount returns the index
        // field.
        return (children.size());
    }

    private void setLevel(int newLevel)
    {
        level = newLevel;
    }

    Value getStartValue()
    {
        return (startValue);
    }

    Value getEndValue()
    {
        return (endValue);
    }

    Value getMaxValue()
    {
        return (maxValue);
    }

    public int getRowCount()
    {
        return (index);
    }

    void setIndex(int ix)
    {
        index = ix;
    }

    void setStartValue(Value newValue)
    {
        startValue = newValue;
    }

    void setEndValue(Value newValue)
    {
        endValue = newValue;
    }

    void setMaxValue(Value newValue)
    {
        maxValue = newValue;
    }

    boolean isChanged()
    {
        return (0 != (flags & FLAG_CHANGED));
    }

    void setChanged(boolean changed)
    {
        if (changed)
            flags |= FLAG_CHANGED;
        else
            flags &= ~FLAG_CHANGED;
    }

    /**
     * Tree links: the parent of this node.
     */
    public GridAxis getNext()
    {
        return (parent);
    }

    /**
     * Walk up the parents to the node at the given level. Returns null if
     * there is none.
     */
    public GridAxis withOffset(int span)
    {
        // Precondition: span must lie in [0, level), so only strict ancestor levels can be
        // requested.
        CrystalAssert.assertTrue(0 <= span && span < level);

        TreeNode deeper = this;
        // Climbs parent links and stops at the first ancestor whose span equals span. An ancestor
        // with a smaller span means no ancestor has the requested level, so the result is null.
        // Example: from level 3 with span 1, parents at levels 2 then 1 return the level-1 node.
        // If the parents go from level 2 straight to 0, the result is null.
        for (;;)
        {
            deeper = (TreeNode)deeper.getNext();
            if (null == deeper)
                break;

            if (deeper.getSpan() < span)
            {
                deeper = null;
                break;
            }

            if (deeper.getSpan() == span)
                break;
        }

        return (deeper);
    }

    void setParent(TreeNode aParent)
    {
        parent = aParent;
    }

    /**
     * Return true if the last flag is set.
     */
    public boolean hasMore()
    {
        // Reads FLAG_LAST, the bit that setLast controls.
        return (0 != (flags & FLAG_LAST));
    }

    void setLast(boolean isLast)
    {
        if (isLast)
            flags |=   FLAG_LAST;
        else
            flags &= ~ FLAG_LAST;
    }

    int getFlags()
    {
        return (flags);
    }

    /**
     * Replaces the whole bitmask, so both flags change at once.
     */
    protected void setFlags(int state)
    {
        flags = state;
    }

    //GridAxis
    abstract public GridGroup getColumnInfo(GridObject style);

    public boolean isFirst()
    {
        return (false);
    }

    public boolean isLast()
    {
        return (false);
    }

    String getName()
    {
        return (name);
    }

    void setName(String newName)
    {
        name = newName;
    }

    String getTitle()
    {
        return (title);
    }

    void setTitle(String newTitle)
    {
        title = newTitle;
    }

    String getKey()
    {
        return (key);
    }

    void setKey(String newKey)
    {
        key = newKey;
    }

    List getChildren()
    {
        return (children);
    }

    public int getSpan()
    {
        return(level);
    }

    public GridAxis withIndex(int ix)
    {
        // ArrayList.get throws IndexOutOfBoundsException unless 0 <= ix < getIndex().
        return ((GridAxis)children.get(ix));
    }

    List getLinks()
    {
        return (links);
    }

    //GridAxis
    public boolean sameAs(GridAxis node, GridObject styleInfo)
    {
        CrystalAssert.assertTrue(null != node);

        int level2 = node.getSpan();

        // When isFirst is true, both levels are mapped to row group indexes; otherwise they are
        // mapped to column group indexes. The base isFirst returns false.
        boolean isAxis2 = isFirst();
        if (isAxis2)
        {
            int height1 = styleInfo.getRowGroupIndex(level);
            int height2 = styleInfo.getRowGroupIndex(level2);

            return (height1 == height2);
        }

        int width1 = styleInfo.getColumnGroupIndex(level);
        int width2 = styleInfo.getColumnGroupIndex(level2);
        return (width1 == width2);
    }

    //Properties
    protected int level = 0;
    protected int index = 0;

    protected Value startValue = null;
    protected Value endValue = null;
    protected Value maxValue = null;
    protected int flags = 0;
    protected String name;
    protected String title;
    protected String key;

    protected TreeNode parent = null;
    protected List children = new ArrayList();
    protected List links = new ArrayList();
}
