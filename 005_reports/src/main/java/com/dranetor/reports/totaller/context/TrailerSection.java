/*
 * A group summary created under a report context, which its factory requires and passes through
 * initFromRunningLevel. It needs aggregation only when its kind is ORIGINAL, points the child of
 * the last column level at the cross-tab's cell count, and repeats added index values at lower
 * levels down to the column total. It never supports summary cells.
 */
package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SortOrder;

public class TrailerSection extends GroupSummary {
    private TrailerSection() {
    }

    static TrailerSection create(ReportDefinition definition, int level, ReportContext context) {
        TrailerSection section = new TrailerSection();
        CrystalAssert.assertTrue(section != null);
        section.initFromRunningLevel(definition, level, context);
        return section;
    }

    protected void initFromRunningLevel(ReportDefinition definition, int level, ReportContext context) {
        CrystalAssert.assertTrue(context != null);
        super.initFromRunningLevel(definition, level, context);
    }

    public boolean needsAggregation(boolean flag) {
        return this.getKind() == SortOrder.ORIGINAL;
    }

    /**
     * With a column total of 3, level 2 gets the cell count as its child level instead of 3; a
     * column total of 0 skips this.
     */
    protected int getChildLevel() {
        int level = this.getLevel();
        int childLevel = level + 1;
        CrossTabObject crossTab = this.getRunningSummary().getLevel();
        if (crossTab.getColumnTotal() > 0 && level == crossTab.getColumnTotal() - 1) {
            childLevel = crossTab.getCellCount();
        }

        return childLevel;
    }

    /**
     * When the index is not the next level, the value is also added at each level from index-1
     * down to the column total; for level 1, index 5 and column total 3, entries go to levels 4
     * and 3.
     */
    protected void addIndex(int index, int value) {
        super.addIndex(index, value);
        if (index != this.getLevel() + 1) {
            int lowest = this.getRunningSummary().getLevel().getColumnTotal();

            for(int level = index - 1; level >= lowest; --level) {
                this.addEntry(level, value);
            }

        }
    }

    public boolean supportsSummaryCells() {
        return false;
    }
}
