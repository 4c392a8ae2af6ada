package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.totaller.IValueGridGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the IValueGridGroup interface and has additional methods
 * used within the grid.
 */
public abstract class ValueGridGroup implements IValueGridGroup {
	/**
	 * Group level
	 */
	protected int level = 0;

	/**
	 * Index of group into cell or array collection
	 *
	 */
	protected int index = 0;

    /**
     * Bit flags
     */
    protected int flags = 0;
    /**
     * Independent bits in flags: done is 1, hidden is 2 and others is 4, so they can be set at once.
     */
    private static final int FLAG_DONE = 1;
    private static final int FLAG_HIDDEN= 2;
    /** Set on the row that collects the groups beyond a top N / percent limit. */
    private static final int FLAG_OTHERS = 4;

	/**
	 * Values of this group
	 */
	protected CrystalValue firstValue = null;
	protected CrystalValue secondValue = null;
	protected CrystalValue thirdValue = null;

	protected String label;
	protected String name;
	protected String title;

	/**
	 * Group parent
	 */
	protected ValueGridGroup parent = null;

	/**
	 * Children cells or collections
	 */
	protected List children = new ArrayList();

	/**
	 * Pending entries
	 */
	protected List pending = new ArrayList();

	/**
	 * Create a group with its level, index and values.
	 */
	protected ValueGridGroup(int level, int ordIndex, CrystalValue first, CrystalValue start, CrystalValue end ) {
		// The three values map to getValue, getStartValue and getEndValue, in that order.
		this.level = level;
		this.index = ordIndex;
		setFirstValue(first);
		setSecondValue( start);
		setThirdValue( end );

		CrystalAssert.assertTrue(children != null);
		CrystalAssert.assertTrue(pending != null);
	}

    /**
     * The order reported to callers is the group level.
     */
    @Override
    public int getOrder() {
        return level;
    }

	private void setLevel(int _level) {
		level = _level;
    }

    @Override
    public CrystalValue getValue() {
		return firstValue;
	}

	@Override
	public CrystalValue getStartValue() {
		return secondValue;
	}

	@Override
	public CrystalValue getEndValue() {
		return thirdValue;
	}

	@Override
	public int getGroupIndex() {
		return index;
	}

	void setIndex(int ordinal) {
		index = ordinal;
	}

	void setFirstValue(CrystalValue value) {
		firstValue = value;
	}

	void setSecondValue(CrystalValue value) {
		secondValue = value;
	}

	void setThirdValue(CrystalValue value) {
		thirdValue = value;
	}

	/**
	 * Whether this group is marked done.
	 *
	 * @return Is the done flag set
	 */
	@Override
	public boolean isLast() {
        return (flags & FLAG_DONE) != 0;
	}

	/**
	 * Set as done
	 *
	 * @param done Is the value last
	 */
	void setDone(boolean done) {
        if (done)
        {
            flags |= FLAG_DONE;
        }
        else
        {
            flags &= ~FLAG_DONE;
        }
	}

    @Override
    public IValueGridGroup getParent() {
		return parent;
	}

	/**
	 * Returns the ancestor group at the given order, or null if there is none.
	 * The order must be below this group's level.
	 */
    @Override
    public IValueGridGroup getChild(int order) {
		// Despite its name, this searches ancestors. It walks up the parent chain and stops at the
		// first ancestor at the requested order. Because levels fall going up, it returns null as
		// soon as an ancestor's order drops below the target.
		CrystalAssert.assertTrue( 0 <= order && order < level );
		ValueGridGroup g = this;
		while (true)
		{
			g = (ValueGridGroup) g.getParent();
			if (g == null) return g;
            if (g.getOrder() < order) return null;
            if (g.getOrder() == order) return g;
		}
	}

	void setParent(ValueGridGroup _parent) {
		parent = _parent;
	}

	/**
	 * Whether this group is marked hidden
	 *
	 * @return boolean  Whether the hidden flag is set
	 */
	@Override
	public boolean isNullGroup() {
		return (flags & FLAG_HIDDEN) != 0;
	}

	void setHidden(boolean hidden) {
        if (hidden)
        {
            flags |= FLAG_HIDDEN;
        }
        else
        {
            if ((flags & FLAG_HIDDEN) != 0)
            {
                flags &= ~FLAG_HIDDEN;
            }
        }
	}

	/**
	 * Whether this group collects the groups beyond a top N / percent limit; its name is
	 * formatted as the others group.
	 */
	@Override
	public boolean isOthersGroup() {
		return (flags & FLAG_OTHERS) != 0;
	}

	void setOthersGroup(boolean others) {
		if (others)
		{
			flags |= FLAG_OTHERS;
		}
		else
		{
			flags &= ~FLAG_OTHERS;
		}
	}

	int getFlags() {
		return flags;
	}

	protected void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public abstract GridGroup getGridGroup(GridObject gridobject);

	/**
	 * Row groups override this to return true. isSameGroup relies on it to choose between row and
	 * column group keys.
	 */
	@Override
	public boolean isFirst() {
		return false;
	}

	@Override
	public boolean isSorted() {
		return false;
	}

	String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	List getChildren() {
		return children;
	}

    @Override
    public int getCellCount() {
		return children.size();
	}

    @Override
    public IValueGridGroup getChildAt(int index) {
		return (IValueGridGroup) children.get(index);
	}

	List getPending() {
		return pending;
	}

    @Override
    public boolean isSameGroup(IValueGridGroup group,GridObject gridobject)
    {
	CrystalAssert.assertTrue(group != null);

		// Two groups count as the same when the grid object reports the same group index (the
		// definition's level of that row or column) for their two orders.
		int order2 = group.getOrder();
		if (isFirst())
			return gridobject.getRowGroupIndex(level) == gridobject.getRowGroupIndex(order2);
		else
			return gridobject.getColumnGroupIndex(level) == gridobject.getColumnGroupIndex(order2);
	}
}
