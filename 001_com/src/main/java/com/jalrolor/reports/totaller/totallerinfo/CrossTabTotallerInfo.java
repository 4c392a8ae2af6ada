package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A CrossTabTotallerInfo contains information from the report definition to tell the Totaller how to find the
 * total information wanted.
 *
 * 
 */
public class CrossTabTotallerInfo
{
    private CrossTabObject crossTab = null;
    private CrossTabSubtotalInfo subtotalInfo = null;
    private List            groupSubtotals = new ArrayList();
    /**
     * This copies the crosstab flag at creation time; later changes to the crosstab are not
     * reflected here.
     */
    private boolean         flagSet = false;

    /**
   • Default constructor, hidden to prevent external instantiation.
   */

    private CrossTabTotallerInfo()
    {
        super();
    }
    /**
     * Static factory method for constructing CrossTabTotallerInfo objects from a crosstab definition.
     * @param crossTab a crosstab to add totalling.
     * @param totaller a totaller info to pick up totalling information.
     * @return a CrossTabTotallerInfo.
     */
    public static CrossTabTotallerInfo create(CrossTabObject crossTab, IReportDefinition crossTabDef, TotallerInfo totaller)
    {
        CrossTabTotallerInfo cti = new CrossTabTotallerInfo();
        CrystalAssert.ASSERT(cti != null);
        cti.initialize(crossTab, crossTabDef, totaller);
        return cti;
    }

    private TotallerInfo totaller = null;

    //-----------------------------------------------------------------
    // Helper Methods
    //-----------------------------------------------------------------

    /**
     * @return the crosstab.
     */
    public CrossTabObject getCrossTab()
    {
        return crossTab;
    }

    /**
     * @return the subtotal info.
     */
    public CrossTabSubtotalInfo getSubtotalInfo()
    {
        return subtotalInfo;
    }

    /**
     * @return the main totaller info
     */
    public TotallerInfo getTotallerInfo()
    {
        return totaller;
    }

    /**
     * Returns the group subtotal at the specified level.
     *
     * @param gidx
     * @return a group subtotal at the specified index.
     */
    public CrossTabGroupSubtotalInfo getGroupSubtotal(int gidx)
    {
        // gidx is zero-based, with column groups first and then row groups, so the entry at gidx
        // has group level gidx + 1.
        return (CrossTabGroupSubtotalInfo)groupSubtotals.get(gidx);
    }

    /**
     * @return the number of subtotal groups
     */
    public int getGroupSubtotalCount()
    {
        return groupSubtotals.size();
    }
    
    public boolean isFlagSet()
    {
        return flagSet;
    }

    //-----------------------------------------------------------------
    // Implementation Methods
    //-----------------------------------------------------------------

    /**
     * Sets up information about the totals to be done for a crosstab.
     */
    private void initialize(CrossTabObject crossTab, IReportDefinition crossTabDef, TotallerInfo totaller)
    {
        CrystalAssert.ASSERT(crossTab != null);
        CrystalAssert.ASSERT(crossTabDef != null);
        CrystalAssert.ASSERT(totaller != null);
        // crossTab and totaller are assigned before any subtotal is created, because the subtotals
        // read the crosstab back through this object during their initialization.
        this.crossTab = crossTab;
        this.totaller = totaller;
        flagSet = false;
        if (this.crossTab.isSimpleSummaryLayout())
        {
            flagSet = true;
        }

        // The whole-crosstab subtotal is created before the per-group ones.
        subtotalInfo = CrossTabSubtotalInfo.create(crossTabDef, this);

        //Column group subtotals, one based group levels.
        for (int lvl = 0; lvl < crossTab.getNumColumns(); ++lvl)
        {
            // Example: 2 column groups and 3 row groups give levels 1 and 2 here, then 3, 4 and 5
            // below; list position is level - 1.
            CrossTabGroupSubtotalInfo group = CrossTabGroupSubtotalInfo.create(crossTabDef, lvl + 1, this);
            groupSubtotals.add(group);
        }
        //Row group subtotals, numbered after the column groups.
        for (int lvl = 0; lvl < crossTab.getNumRows(); ++lvl)
        {
            GroupSubtotalInfo group = null;
            group = CrossTabGroupSubtotalInfo.create(crossTabDef, lvl + crossTab.getNumColumns() + 1, this);
            groupSubtotals.add(group);
        }
    }
}
