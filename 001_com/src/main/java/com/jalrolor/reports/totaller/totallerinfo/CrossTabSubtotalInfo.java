package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A crosstab subtotal contains the information needed for totalling a whole crosstab.
 * 
 */
public class CrossTabSubtotalInfo extends SubtotalInfo
{
    /**
     * Zero-based indexes of crosstab groups whose options are no-sort, in ascending order. This is
     * filled once in initialize and is empty when no group qualifies.
     */
    private List indexes = new ArrayList();

    /**
   • Default constructor, hidden to prevent external instantiation.
   */

    private CrossTabSubtotalInfo()
    {
        super();
    }

    /**
     * @return the integer group level.
     */
    @Override
    public int getGroupLevel()
    {
        // Always 0, because this subtotal spans the whole crosstab rather than one group.
        return 0;
    }

    /**
   • Static factory method for constructing CrossTabSubtotalInfo objects from the report definition.
   */

    static CrossTabSubtotalInfo create(IReportDefinition def, CrossTabTotallerInfo totallerInfo)
    {
        // The constructor is private; this factory is the only way to build and initialize an
        // instance.
        CrossTabSubtotalInfo ssi = new CrossTabSubtotalInfo();
        CrystalAssert.ASSERT(ssi != null);
        ssi.initForCrossTab(def, totallerInfo);
        return ssi;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo#initForCrossTab(com.jalrolor.reports.reportdefinition.IReportDefinition, com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo)
     */
    @Override
    protected void initForCrossTab(IReportDefinition def, CrossTabTotallerInfo totallerInfo)
    {
        CrystalAssert.ASSERT(totallerInfo != null);
        super.initForCrossTab(def, totallerInfo);
        CrossTabObject crosstab = getCrossTabInfo().getCrossTab();
        // Example: with five groups where groups 1 and 3 are no-sort, indexes becomes [1, 3].
        for (int lvl = 0; lvl < crosstab.getTotalGroupCount(); ++lvl)
        {
            if (crosstab.getGroupOptionsDefault(lvl).isNoSort())
            {
                indexes.add(new Integer(lvl)); //integer in array position order
            }
        }
    }

    /**
     * @return the number of collected group indexes in this crosstab.
     */
    public int getIndexCount()
    {
        return indexes.size();
    }

    /**
     * @param position zero based.
     * @return the group index stored at the given position.
     */
    public int getIndex(int position)
    {
        // position must lie in [0, getIndexCount()); otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return ((Integer)indexes.get(position)).intValue();
    }

    @Override
    public boolean isGrandTotal()
    {
        return false;
    }
}
