package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * The root node of a cross-tab calculation. It filters records by the
 * cross-tab's group options and fills the subtotals of a
 * <tt>CrossTabGrid</tt>.
 */
class CrossTabTotallerNode extends TotallerNode
{
	// -----------------------------------------------------------------------
	// Members
	// -----------------------------------------------------------------------
	private CrossTabSubtotalInfo subtotalInfo = null;
	private GroupTotaller groupSubtotal = null;
	private AbstractTotaller context = null;
	/**
	 * Every field index checked in fetchValues must be below this value.
	 */
	static private int maxIndex = 65535;

	// -----------------------------------------------------------------------
	// Constructor / init
	// -----------------------------------------------------------------------
	private CrossTabTotallerNode(CrossTabSubtotalInfo i_subtotalInfo)
	{
		// The root node has no start record and no group value.
		super(null, null);
		subtotalInfo = i_subtotalInfo;
	} // init with totaller info

	static CrossTabTotallerNode create(CrossTabSubtotalInfo i_info)
	{
		return new CrossTabTotallerNode(i_info);
	} // create


	// -----------------------------------------------------------------------
	// initialize
	// -----------------------------------------------------------------------
	void initialize(AbstractTotaller i_owner)
	{
		CrystalAssert.assertTrue(i_owner != null);

		// Must be set before super.initialize(), because that calls createNextLevel, which reads
		// getOwner() and so this field.
		context = i_owner;
		super.initialize();

		// A group subtotal exists only when there are column groups. Its info is taken at the
		// index right after the row groups. For example, 2 row groups give index 2.
		if (getCrossTabInfo().getCrossTab().getNumColumns() > 0)
		{
			int level = getCrossTabInfo().getCrossTab().getNumRows();
			CrossTabGroupSubtotalInfo groupSubtotalInfo = getCrossTabInfo().getGroupSubtotal(level);

			CrystalAssert.assertTrue(groupSubtotalInfo != null);
			groupSubtotal = new VoidCountTotaller(i_owner, groupSubtotalInfo, this);
		}
	} // initialize


    /**
     * Creates a GroupTotaller object at the next level of the group
     * grid.
     *
     * @return A GroupTotaller object tied into the tree
     */
    @Override
    GroupTotaller createNextLevel()
    {
    CrossTabGroupNode result = null;
        int level3 = getGroupLevel();
        // A next level exists only when there are row groups and the grid depth exceeds level3.
        // Unlike the base class, the subtotal info is taken at level3 itself, not level3+1.
        if ((getCrossTabInfo().getCrossTab().getNumRows() != 0) &&
            (getCrossTabInfo().getCrossTab().getGridDepth() > level3))
        {
            CrossTabGroupSubtotalInfo groupSubtotalInfo = getCrossTabInfo().getGroupSubtotal(level3);
            result = new CrossTabGroupNode(getOwner(), groupSubtotalInfo, this);
        }
        return result;
    } // createNextLevel


	// -----------------------------------------------------------------------
	// Accessors
	// -----------------------------------------------------------------------
	@Override
	public AbstractTotaller getOwner()
	{
		return context;
	} // getOwner


	// -----------------------------------------------------------------------
	// getSubtotalInfo or getCrossTabInfo or getTotallerInfo
	// -----------------------------------------------------------------------
	@Override
	public TotallerInfo getTotallerInfo()
	{
		return subtotalInfo.getTotallerInfo();
	} // getTotallerInfo

	@Override
	public SubtotalInfo getSubtotalInfo()
	{
		return subtotalInfo;
	} // getSubtotalInfo

	@Override
	GroupTotaller createNode()
	{
		return null;
	} // createNode

	@Override
	CrossTabTotallerInfo getCrossTabInfo()
	{
		return subtotalInfo.getCrossTabInfo();
	} // getCrossTabInfo

	@Override
	String getGroupName() throws TotallerException
	{
		return "";
	} // getGroupName


    /**
     * Returns the total span of the next level plus one.
     */
    int getDepth()
    {
    // With no row level this is 1. Otherwise it is the next level's total span plus 1.
    int depth = 0;
        CrossTabGroupNode node = (CrossTabGroupNode)getNextLevel();
        if (node != null)
        {
            depth = node.getTotalSpan();
        }
        return depth + 1;
    } // getDepth


    /**
     * Returns the base span of the group subtotal plus one.
     */
    int getWidth()
    {
    // With no group subtotal this is 1. Otherwise it is the subtotal's base span plus 1.
    int width = 0;
        if (groupSubtotal != null)
        {
            width = ((VoidCountTotaller)groupSubtotal).getBaseSpan();
        }
        return width + 1;
    } // getWidth


	// -----------------------------------------------------------------------
	// Subtotals
	// -----------------------------------------------------------------------
	void resetSubtotals(CrossTabGrid i_levelTerm)
	{
		if (groupSubtotal != null)
		{
			((VoidCountTotaller)groupSubtotal).accumulate(i_levelTerm, 0);
		}
	} // resetSubtotals

	void resetChildren(CrossTabGrid i_levelTerm)
	{
		CrossTabGroupNode node = (CrossTabGroupNode)getNextLevel();
		if (node != null)
		{
		    node.accumulate(i_levelTerm, 0);
		}
	} // resetChildren

	void finishGroups() throws TotallerException
	{
		// When a next level exists, the group subtotal is applied with null. When there is none,
		// it is applied with this node.
		CrossTabGroupNode node = (CrossTabGroupNode)getNextLevel();
		if (node != null)
		{
			node.applyValues(this);
		}
		if (groupSubtotal != null)
		{
			if (node == null)
			{
				((CrossTabGroupNode)groupSubtotal).applyValues(this);
			}
			else
			{
				((VoidCountTotaller)groupSubtotal).applyValues(null);
			}
		}
	} // finishGroups


	void writeSubtotals(CrossTabGrid i_grid) throws TotallerException
	{
		MutableInteger staticCount = new MutableInteger();
		MutableInteger subGridCount = new MutableInteger();

		// Fill the subtotals AFTER the actual data.
		if (groupSubtotal != null)
		{
			// The column subtotals go in the last row (third argument), from column 0 (fourth).
			subGridCount.value = i_grid.getRowCount() - 1;
	        ((CrossTabGroupNode)groupSubtotal).fillRecords(i_grid, null, subGridCount, staticCount);
		}

		// Place this node at the last row and column of the grid.
		i_grid.applySummary(i_grid.getRowCount() - 1, i_grid.getColumnCount() - 1, this);

		// Fill the cross-tab locations
		CrossTabGroupNode node = (CrossTabGroupNode)getNextLevel();
		if (node != null)
		{
			// The row groups start at row 0 (third argument); their totals go in the last column
			// (fourth). groupSubtotal, which may be null, is passed as the count totaller.
			subGridCount.value = i_grid.getColumnCount() - 1;
			staticCount.value = 0;
	        node.fillRecords(i_grid, (VoidCountTotaller)groupSubtotal, staticCount, subGridCount);
		}
	} // writeSubtotals


	// -----------------------------------------------------------------------
	// fetchValues
	// -----------------------------------------------------------------------
	@Override
	public void fetchValues(IFetchFieldValues i_values, NodeLevels i_levels) throws TotallerException
	{
		// check before calling super, otherwise we tell everybody anyway and we
		// can't recover once we tell somebody in the middle of the tree.
		for (int i = 0; i < subtotalInfo.getIndexCount(); ++i)
		{
			// All indexes are checked before anything is accumulated. The first mismatch drops the
			// record for this whole cross-tab. With no indexes, every record is accepted.
			boolean matches = true;
			CrossTabObject crossTab = getCrossTabInfo().getCrossTab();
			int fieldIndex = subtotalInfo.getIndex(i);
			CrystalAssert.assertTrue(fieldIndex < maxIndex);
			IGroupOptions options = crossTab.getGroupOptionsDefault(fieldIndex);
			try
			{
				matches = options.matches(i_values);
			}
			catch (FieldFetchException e)
			{
	            // Field fetch failures while matching are wrapped in a TotallerException.
	            throw new TotallerException(TotallerResources.getFactory(), "Failed to filterUnspecifiedValues", e);
            }

			if (!matches)
			{
				return; // filtered 'this' crosstab table-object away
			}
		}// for

		super.fetchValues(i_values, i_levels);
		// The group subtotal receives the record only after the row tree has accumulated it.
		if (groupSubtotal != null)
		{
			groupSubtotal.addRecord(i_values, i_levels);
		}
	} // fetchValues

	/**
	 * The root does no per-level processing, so it overrides the base traversal with nothing.
	 */
	@Override
	public void processChildren(MutableInteger i_sn, NodeLevels i_levels)
	{
	} // processChildren

	/**
	 * Closing is likewise empty for the root. Its subtotals are written through writeSubtotals
	 * instead.
	 */
	@Override
	public void closeGroup(MutableInteger i_sn, MutableInteger i_rt)
	{
	} // closeGroup

} // class CrossTabTotallerNode
