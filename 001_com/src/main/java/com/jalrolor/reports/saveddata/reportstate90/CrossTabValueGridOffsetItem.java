/*
 * Holds a saved snapshot of a cross-tab value grid: its orientation, its secondary-order flag, an
 * offset item for one selected summary field and a CrossTabSaveState for the cross tab's sort
 * state. initFromDefinition or readFrom fills the snapshot. isGridChanged and isGroupFieldChanged
 * compare it with a current definition and pass the list on to the summary and sort checks.
 * writeTo and readFrom store it after the base PickListData data. writeTo calls methods on the
 * summary offset and the sort state, so one of the two filling methods must have set them first.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridOrientation;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

import java.util.List;

class CrossTabValueGridOffsetItem extends PickListData {
    private ValueGridOrientation orientation;
    /**
     * Null until set by initFromDefinition or readFrom; while it is null, both change checks stop
     * comparing and report no change.
     */
    private CrossTabSaveState sortItem = null;
    private SummaryFieldOffsetItem summaryOffset = null;
    /**
     * Mirrors the definition's hasSecondaryOrder value and is compared with it in isGridChanged.
     */
    private boolean repeatLabels = false;

    public CrossTabValueGridOffsetItem() {
    }

    @Override
    boolean isGridChanged(ValueGridDefinition valueGridDefinition, List list) {
        CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition) valueGridDefinition;
        CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        // A grid whose cross tab is gone counts as changed before anything else is compared.
        if (crossTab == null) {
            return true;
        }
        if (this.repeatLabels != crossTabValueGridDefinition.hasSecondaryOrder()) {
            return true;
        }
        if (this.orientation != crossTabValueGridDefinition.getOrientation()) {
            return true;
        }
        int selectedFieldIndex = crossTabValueGridDefinition.getSelectedFieldIndex();
        // The selected index is only looked up when it is below the group count; e.g. with 2
        // groups, index 2 returns true before any lookup.
        if (selectedFieldIndex >= crossTab.getGroupCount()) {
            return true;
        }
        SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) crossTab.getFieldDefinition(selectedFieldIndex);
        // Without a stored summary offset the check ends here with no change, and the sort state
        // is not compared.
        if (this.summaryOffset == null) {
            return false;
        }
        if (this.summaryOffset.hasChanged(summaryFieldDefinition, list)) {
            return true;
        }
        if (this.sortItem == null) {
            return false;
        }
        if (this.sortItem.isChanged(crossTab, list)) {
            return true;
        }
        return false;
    }

    @Override
    boolean isGroupFieldChanged(ValueGridDefinition valueGridDefinition, List list) {
        CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition) valueGridDefinition;
        CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        if (crossTab == null) {
            return true;
        }
        ValueGridOrientation orientation = crossTabValueGridDefinition.getOrientation();
        // a move between orientations 0/2 and orientations 1/3 counts as a change
        switch (this.orientation.value()) {
            case 0:
            case 2:
                // E.g. a stored 0 with a current 2 falls through to the sort check, while a stored
                // 0 with a current 3 returns true.
                switch (orientation.value()) {
                    case 1:
                    case 3:
                        return true;
                    default:
                        break;
                }
                break;
            case 1:
            case 3:
                switch (orientation.value()) {
                    case 0:
                    case 2:
                        return true;
                    default:
                        break;
                }
                break;
            // Stored orientation values outside 0 to 3 never count as a change here.
            default:
                break;
        }
        // Only an axis swap or a changed sort state counts here; repeat labels and the selected
        // summary are not checked.
        if (this.sortItem == null) {
            return false;
        }
        if (this.sortItem.isChanged(crossTab, list)) {
            return true;
        }
        return false;
    }

    @Override
    void initFromDefinition(ValueGridDefinition valueGridDefinition) {
        CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition) valueGridDefinition;
        this.orientation = crossTabValueGridDefinition.getOrientation();
        this.repeatLabels = crossTabValueGridDefinition.hasSecondaryOrder();
        CrossTabObject crossTab = crossTabValueGridDefinition.getCrossTab();
        if (crossTab == null) {
            // With no cross tab, orientation and repeat labels are still set, but the sort state
            // and summary offset keep their earlier values.
            CrystalAssert.assertTrue(false);
            return;
        }
        this.sortItem = CrossTabSaveState.create(crossTab);
        SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) crossTabValueGridDefinition.getSelectedField();
        int groupCount = crossTab.getGroupCount();
        int i = 0;
        // Searches the first groupCount field definitions for the selected field by reference
        // identity.
        while (i < groupCount && summaryFieldDefinition != crossTab.getFieldDefinition(i)) {
            i++;
        }
        // If the selected field is not found, the first field is used; e.g. with 3 groups and no
        // match at indices 0 to 2, index 0 is taken. With 0 groups the method asserts and returns,
        // leaving the summary offset unset.
        if (i == groupCount) {
            if (groupCount > 0) {
                summaryFieldDefinition = (SummaryFieldDefinition) crossTab.getFieldDefinition(0);
            } else {
                CrystalAssert.assertTrue(false, "The number of summaries = 0.");
                return;
            }
        }
        this.summaryOffset = new SummaryFieldOffsetItem(summaryFieldDefinition);
    }

    @Override
    protected void writeTo(ITslvOutputRecordArchive iTslvOutputRecordArchive, IReportDefinition iReportDefinition) throws SaveLoadException {
        super.writeTo(iTslvOutputRecordArchive, iReportDefinition);
        // The order is base data, then record 90 holding the orientation as a 16-bit value and the
        // repeat-labels flag, then the summary offset, the sort state and an empty record 91.
        // readFrom reads the same sequence, so the two methods must change together.
        iTslvOutputRecordArchive.startRecord(90, 1793, 1);
        iTslvOutputRecordArchive.storeInt16(this.orientation.value());
        iTslvOutputRecordArchive.storeBoolean(this.repeatLabels);
        iTslvOutputRecordArchive.endRecord();
        this.summaryOffset.save(iTslvOutputRecordArchive, iReportDefinition.getFieldManager());
        this.sortItem.writeTo(iTslvOutputRecordArchive, iReportDefinition);
        iTslvOutputRecordArchive.startRecord(91, 1793, 0);
        iTslvOutputRecordArchive.endRecord();
    }

    @Override
    protected void readFrom(ITslvInputRecordArchive iTslvInputRecordArchive, IReportDefinition iReportDefinition, ValueGridDefinition valueGridDefinition) throws SaveLoadException {
        super.readFrom(iTslvInputRecordArchive, iReportDefinition, valueGridDefinition);
        iTslvInputRecordArchive.startRecord(90, 1793, 2);
        this.orientation = ValueGridOrientation.fromValue(iTslvInputRecordArchive.loadInt16());
        this.repeatLabels = iTslvInputRecordArchive.loadBoolean();
        iTslvInputRecordArchive.endRecord();
        this.summaryOffset = SummaryFieldOffsetItem.createFromArchive(iTslvInputRecordArchive, iReportDefinition.getFieldManager());
        this.sortItem = CrossTabSaveState.readFrom(iTslvInputRecordArchive, iReportDefinition);
        // Opening and closing here consumes the empty record 91 that writeTo writes last.
        iTslvInputRecordArchive.startRecord(91, 1793, 2);
        iTslvInputRecordArchive.endRecord();
    }
}
