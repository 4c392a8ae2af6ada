package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortDirection;

/**
 * Group subtotal information for one group level of a crosstab.
 *
 */
public class CrossTabGroupSubtotalInfo extends GroupSubtotalInfo
{
    /**
   • Default constructor, hidden to prevent external instantiation.
   */

    private CrossTabGroupSubtotalInfo()
    {
        super();
    }
    /**
   • Static factory method for constructing CrossTabGroupSubtotalInfo objects from the report definition.
   */

    static CrossTabGroupSubtotalInfo create(IReportDefinition def, int groupLevel, CrossTabTotallerInfo totallerInfo)
    {
        // The constructor is private, so this factory is the only way to get an instance, and it
        // initializes the object before returning it.
        CrossTabGroupSubtotalInfo gsi = new CrossTabGroupSubtotalInfo();
        CrystalAssert.ASSERT(gsi != null);
        gsi.initialize(def, groupLevel, totallerInfo);
        return gsi;
    }
    
    @Override
    protected void initialize(IReportDefinition def, int groupLevel, CrossTabTotallerInfo totallerInfo)
    {
        // The totaller info is checked before the base initialization, which reads the crosstab
        // back through it to fetch group options.
        CrystalAssert.ASSERT(totallerInfo != null);
        super.initialize(def, groupLevel, totallerInfo);
    }

    @Override
    public boolean needsSorting(boolean serializeSubreport)
    {
        // Unlike the base class, the serializeSubreport argument is ignored; only the
        // original-order direction requests sorting.
        return getSortDirection() == SortDirection.originalOrder;
    }

    /**
     * Returns the endLevel for this specific subtotal.
     * Normally the ending point is one deeper than the group level; for the column group level
     * one above the column group count it is the total number of crosstab groups.
     * @return the endLevel
     */
    @Override
    protected int getNextLevel()
    {
        int level = getGroupLevel();
        int endLevel = level + 1;
        CrossTabObject crosstab = getCrossTabInfo().getCrossTab();
        // Example: with 3 column groups and a group count of 5, level 2 ends at 5 while level 1
        // ends at 2. With one column group the default level + 1 always applies.
        if (crosstab.getNumColumns() > 1 && level == crosstab.getNumColumns() - 1)
        {
            endLevel = crosstab.getTotalGroupCount();
        }
        return endLevel;
    }

    @Override
    protected void addToLevel(int endLevel, int startLevel)
    {
        super.addToLevel(endLevel, startLevel);
        // The extra pass runs only for the extended end level from getNextLevel. It visits levels
        // from endLevel - 1 down to the column group count, e.g. endLevel 5 and 3 column groups
        // give levels 4 then 3.
        if (endLevel != getGroupLevel() + 1)
        {
            int levels = getCrossTabInfo().getCrossTab().getNumColumns();
            for (int l = endLevel - 1; l >= levels; --l)
            {
                addLevelIndex(l, startLevel);
            }
        }
    }

    /**
     * Returns whether this is Grand Total
     *
     * @return bool
     */
    @Override
    public boolean isGrandTotal()
    {
        // A crosstab group subtotal is never a grand total.
        return false;
    }

    //-----------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------

    /**
     * @return A human-readable string for debugging purposes.
     */
    @Override
    public String toString()
    {
        return "CrossTabGroupSubtotalInfo: <GroupLevel=" + getGroupLevel() + ">";
    }
}
