package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the detail summary operations of a group tree.
 */
public class DetailTotals extends TotalsBuilder {

    /**
     * Indices of the secondary-filtered group levels, or empty list if there are none.
     */
    private List indices = new ArrayList(); 

    /**
     * Default constructor.
     */
    private DetailTotals() {
        
    }
    
    /**
     * Level number associated with the collection (0 for the detail level).
     */
    public int getLevel() {
        // Fixed at 0, so fillLevelEntries binds every detail entry to level 1 whenever the
        // cross-tab index is above 0.
        return 0;
    }

    /**
     * Creates an instance.
     * @param fields Source <code>FieldCollection</code> object.
     * @param groupTree Source <code>GroupTree</code> object.
     * @return a new instance.
     */
    static DetailTotals create(IReportDefinition fields, GroupTree groupTree) {
        DetailTotals totals = new DetailTotals();
        CrystalAssert.check(totals != null);
        totals.initializeForGroup(fields, groupTree);
        return totals;
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.totaller.summaries.TotalsBuilder#initializeForGroup(com.dranetor.reports.reportdefinition.FieldCollection,
     * com.dranetor.reports.totaller.summaries.GroupTree)
     */
    protected void initializeForGroup(IReportDefinition fields, GroupTree groupTree) {
        CrystalAssert.check(groupTree != null);
        // The base call sets the group tree that the loop below reads.
        super.initializeForGroup(fields, groupTree);
        // Collect the levels whose group settings are secondary-filtered
        CrossTabObject group = getGroupTree().getGroup();
        // Scans rows 0 to index-1, zero-based, and records each secondary-filtered row's position
        // in ascending order.
        for (int j = 0; j < group.getIndex(); j++) {
            if (group.getRowAt2(j).isSecondaryFiltered()) {
                this.indices.add(new Integer(j));
            }
        }
    }

    /**
     * Returns the number of secondary-filtered group levels.
     * @return the number of secondary-filtered group levels.
     */
    public int getIndexCount() {
        return this.indices.size();
    }

    /**
     * Returns the secondary-filtered group level at the specified index in the list.
     * @param i Index of the specified element in the list.
     * @return the secondary-filtered group level at the specified index in the list.
     */
    public int getIndex(int i) {
        return ((Integer)this.indices.get(i)).intValue();
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.totaller.summaries.TotalsBuilder#isStandard()
     */
    public boolean isStandard() {
        // Detail totals are never standard, whatever the totaller type.
        return false;
    }
}
