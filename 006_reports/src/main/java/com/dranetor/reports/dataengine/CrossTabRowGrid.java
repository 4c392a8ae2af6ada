/*
 * Row-side cross-tab grid processor. On construction it collects, per group, the fields from the
 * supplied list that no section of the group area (when grouping is active) or of the detail area
 * already holds. It merges the survivors into one list and prepares a replacement state for the
 * last detail section. restoreSummary then swaps that prepared state with the installed one each
 * time the base class calls it, and isSameSectionPending adds section and grouping checks to the
 * base test.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.jalrolor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.List;

public class CrossTabRowGrid
extends CrossTabGridBase {
    /**
     * Holds whichever SectionState is not currently installed for the last detail section. Because
     * restoreSummary swaps it with the installed one, it alternates between the prepared state and
     * the original.
     */
    private DataProcessor.SectionState pendingSummary;

    CrossTabRowGrid(ViewState viewState, GlobalFormulaState.Snapshot snapshot, boolean bl, LayoutElement layoutElement, List list, DataProcessor.PageBreakSnapshot pageBreakSnapshot, DataProcessor.ProcessorState processorState, DataProcessor dataProcessor) throws DataEngineException {
        super(viewState, snapshot, bl, layoutElement, list, pageBreakSnapshot, processorState, dataProcessor);
    }

    @Override
    protected void buildGroups(List list) throws DataEngineException {
        Object object = null;
        if (this.isGroupingActive()) {
            int n = this.reportSection.getHeight();
            int n2 = this.reportSection.getIndex();
            CrystalAssert.check(n + n2 < this.reportDef.getAreaCount());
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)this.reportDef.getArea(n + n2);
            Object object2 = this.collectRows(groupAreaPair.getPrimarySections(), list, (List)object);
            object = this.collectRows(groupAreaPair.getSecondarySections(), list, (List)object2);
        }
        Area reportAreaContext = this.reportDef.getArea(this.reportDef.getAreaCount() - 1).getPrimarySections();
        CrystalAssert.check(reportAreaContext.isDetail());
        List list2 = this.flattenUnique(this.collectRows(reportAreaContext, list, (List)object));
        if (!list2.isEmpty()) {
            list2.addAll(0, ((DataProcessor.SectionState)this.sectionStates.get(reportAreaContext.getLastSection().getSectionCode())).objects);
            this.pendingSummary = new DataProcessor.SectionState(reportAreaContext.getLastSection(), list2);
        }
    }

    /**
     * True when the section index is positive and at most recordCount minus the height. For
     * example, recordCount 5, height 2 and index 3 give 3 <= 3, so grouping is active, while index
     * 0 never is.
     */
    private boolean isGroupingActive() {
        int n = this.recordCount - this.reportSection.getHeight();
        int n2 = this.reportSection.getIndex();
        return n2 <= n && n2 > 0;
    }

    /**
     * Builds or updates one entry per position of list. An existing entry is reused, refilled from
     * list only when it lacks some of list's items, and then filtered by removeExcluded. An entry
     * already emptied by an earlier area is skipped, so once all of a group's fields are excluded
     * it stays empty. When list2 is shorter than list, new entries are appended to it.
     */
    private List collectRows(Area reportAreaContext, List list, List list2) {
        int n;
        List list3 = list2;
        if (list3 == null) {
            list3 = new ArrayList(list.size());
        }
        n = list.size();
        for (int i = 0; i < n; ++i) {
            List list4 = list2 != null && i < list2.size() ? (List)list2.get(i) : null;
            if (list4 == null || !list4.isEmpty()) {
                List list6 = (List)list.get(i);
                if (list4 == null) {
                    list4 = new ArrayList(list6);
                    list3.add(list4);
                } else if (!list4.containsAll(list6)) {
                    list4.clear();
                    list4.addAll(list6);
                }
                this.removeExcluded(reportAreaContext, list4);
            }
        }
        return list3;
    }

    /**
     * Iterates backward so that removing an item never shifts one not yet checked. It stops after
     * the first section that leaves nothing in the list.
     */
    private void removeExcluded(Area reportAreaContext, List list) {
        int n = reportAreaContext.getSectionCount();
        for (int i = 0; i < n; ++i) {
            Section formatting = reportAreaContext.getSection(i);
            List list2 = ((DataProcessor.SectionState)this.sectionStates.get(formatting.getSectionCode())).objects;
            int n2 = list.size() - 1;
            while (n2 >= 0) {
                if (list2.contains((FormulaFieldDefinition)list.get(n2))) {
                    list.remove(n2);
                }
                --n2;
            }
            if (list.isEmpty()) break;
        }
    }

    @Override
    protected void restoreSummary() {
        if (this.pendingSummary != null) {
            SectionCode sectionCode = this.reportDef.getArea(this.reportDef.getAreaCount() - 1).getPrimarySections().getLastSection().getSectionCode();
            DataProcessor.SectionState sectionState = (DataProcessor.SectionState)this.sectionStates.get(sectionCode);
            this.sectionStates.put(sectionCode, this.pendingSummary);
            this.pendingSummary = sectionState;
        }
    }

    @Override
    protected boolean isSameSectionPending(DataContext dataContext) throws DataEngineException {
        if (!super.isSameSectionPending(dataContext)) {
            return false;
        }
        Area reportAreaContext = this.getSectionInfo().getOwner();
        if (this.dataPosition.getFormat().getSectionIndex() != reportAreaContext.getSectionCount() - 1) {
            return false;
        }
        if (this.isGroupingActive() && this.printState.isGrouped()) {
            if (this.dataPosition.isRightAligned()) {
                return false;
            }
            int n = this.dataPosition.getFormat().getAreaIndex();
            if (this.printState.getGroupDepth() - 1 < n) {
                int n2 = this.reportSection.getIndex();
                return n == n2 + this.reportSection.getHeight() - 1;
            }
        } else {
            CrystalAssert.check(this.dataPosition.isRightAligned());
        }
        return true;
    }
}
