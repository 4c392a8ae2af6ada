/*
 * Holds a saved snapshot of a detail value grid on top of GridSaveState's group and summary items.
 * It keeps the definition's calculate-on-change-of-record flag in descending, one flag per
 * summary, copies of the group and detail sort fields, the repeat-headers flag and the each-record
 * field in keyField. initFromDefinition fills it from a definition and readFrom fills it from an
 * archive. isGridChanged compares it field by field before deferring to the base check, and
 * isFreeOfDependencies looks for group-evaluated fields among the stored groups, summaries and key
 * field. writeTo and readFrom share one record layout and must change together.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class DetailValueGridOffsetItem extends GridSaveState {
    /**
     * Holds SortField copies of the definition's group sort fields, compared with equals in
     * isGridChanged.
     */
    private ArrayList innerSortFields = new ArrayList();
    /**
     * Same as innerSortFields, but for the definition's detail sort fields.
     */
    private ArrayList outerSortFields = new ArrayList();
    private boolean descending = false;
    /**
     * One Boolean per summary flag of the definition, in the same order; each is archived as one
     * byte.
     */
    private ArrayList sortAscendingFlags = new ArrayList();
    private boolean repeatHeaders = false;
    private FieldDefinition keyField = null;

    public DetailValueGridOffsetItem() {
    }

    @Override
    boolean isFreeOfDependencies() {
        // Any group field that is group-evaluated makes the grid dependent.
        int size = this.groupItems.size();
        for (int i = 0; i < size; i++) {
            FieldDefinition groupField = ((GroupInfoItem) this.groupItems.get(i)).getGroupOptions().getGroupField();
            // Returns true at the first group or summary whose field is null, before any later
            // item is checked.
            if (groupField == null) {
                return true;
            }
            if (groupField.isGroupEvaluated()) {
                return false;
            }
        }
        int size2 = this.summaryItems.size();
        for (int i2 = 0; i2 < size2; i2++) {
            SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) ((SummaryFieldOffsetItem) this.summaryItems.get(i2)).getFieldDefinition();
            if (summaryFieldDefinition == null) {
                return true;
            }
            if (summaryFieldDefinition.isPercentage()) {
                return false;
            }
            // The dependency set may hold the summary itself, so only other fields are tested;
            // e.g. if the set holds the summary and one other group-evaluated field, the result is
            // false.
            Set dependencySet = new HashSet();
            FieldDefinition.buildDependencyFieldSet(summaryFieldDefinition, dependencySet, new DependencyFieldSetOptions());
            Iterator it = dependencySet.iterator();
            while (it.hasNext()) {
                FieldDefinition fieldDefinition = (FieldDefinition) it.next();
                if (fieldDefinition != summaryFieldDefinition && fieldDefinition.isGroupEvaluated()) {
                    return false;
                }
            }
        }
        // With no dependent group or summary, the key field decides: a null key field, or one that
        // is not group-evaluated, means free.
        return this.keyField == null || !this.keyField.isGroupEvaluated();
    }

    @Override
    boolean isGridChanged(ValueGridDefinition valueGridDefinition, List list) {
        DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition) valueGridDefinition;
        if (this.descending != detailValueGridDefinition.getCalculateValueOnChangeOfRecord()) {
            return true;
        }
        // Comparing the sizes first keeps the per-index loop below from reading past the end of
        // the stored list.
        if (this.sortAscendingFlags.size() != detailValueGridDefinition.getSummaryFlagCount()) {
            return true;
        }
        int summaryFlagCount = detailValueGridDefinition.getSummaryFlagCount();
        for (int i = 0; i < summaryFlagCount; i++) {
            if (((Boolean) this.sortAscendingFlags.get(i)).booleanValue() != detailValueGridDefinition.getSummaryFlag(i)) {
                return true;
            }
        }
        // Both sort lists are checked for size before either is compared element by element, for
        // the same reason.
        if (this.innerSortFields.size() != detailValueGridDefinition.getGroupSortFieldCount()) {
            return true;
        }
        if (this.outerSortFields.size() != detailValueGridDefinition.getDetailSortFieldCount()) {
            return true;
        }
        int groupSortFieldCount = detailValueGridDefinition.getGroupSortFieldCount();
        for (int i2 = 0; i2 < groupSortFieldCount; i2++) {
            if (!detailValueGridDefinition.getGroupSortField(i2).equals(this.innerSortFields.get(i2))) {
                return true;
            }
        }
        int detailSortFieldCount = detailValueGridDefinition.getDetailSortFieldCount();
        for (int i3 = 0; i3 < detailSortFieldCount; i3++) {
            if (!detailValueGridDefinition.getDetailSortField(i3).equals(this.outerSortFields.get(i3))) {
                return true;
            }
        }
        if (this.repeatHeaders != detailValueGridDefinition.isRepeatHeaders()) {
            return true;
        }
        // The key field is compared by reference, so an equal but distinct object counts as
        // changed.
        if (this.keyField != detailValueGridDefinition.getEachRecordField()) {
            return true;
        }
        // Even the same formula key field counts as changed when ReportState90.updateFormulaItem
        // returns true for it and the list.
        if (this.keyField != null && this.keyField.getFieldDefinitionType() == FieldDefinitionType.formulaField && ReportState90.updateFormulaItem((FormulaFieldDefinition) this.keyField, list)) {
            return true;
        }
        return super.isGridChanged(valueGridDefinition, list);
    }

    @Override
    boolean isGroupFieldChanged(ValueGridDefinition valueGridDefinition, List list) {
        // For detail grids, any grid change also counts as a group field change.
        return isGridChanged(valueGridDefinition, list);
    }

    @Override
    void initFromDefinition(ValueGridDefinition valueGridDefinition) {
        super.initFromDefinition(valueGridDefinition);
        DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition) valueGridDefinition;
        this.descending = detailValueGridDefinition.getCalculateValueOnChangeOfRecord();
        int summaryFlagCount = detailValueGridDefinition.getSummaryFlagCount();
        this.sortAscendingFlags.clear();
        for (int i = 0; i < summaryFlagCount; i++) {
            this.sortAscendingFlags.add(new Boolean(detailValueGridDefinition.getSummaryFlag(i)));
        }
        int groupSortFieldCount = detailValueGridDefinition.getGroupSortFieldCount();
        for (int i2 = 0; i2 < groupSortFieldCount; i2++) {
            SortField groupSortField = detailValueGridDefinition.getGroupSortField(i2);
            // A new SortField is built from each definition entry, so the stored list holds its
            // own objects rather than the definition's.
            SortField sortField = new SortField(groupSortField);
            this.innerSortFields.add(sortField);
        }
        int detailSortFieldCount = detailValueGridDefinition.getDetailSortFieldCount();
        for (int i3 = 0; i3 < detailSortFieldCount; i3++) {
            SortField detailSortField = detailValueGridDefinition.getDetailSortField(i3);
            SortField sortField2 = new SortField(detailSortField);
            this.outerSortFields.add(sortField2);
        }
        this.repeatHeaders = detailValueGridDefinition.isRepeatHeaders();
        this.keyField = detailValueGridDefinition.getEachRecordField();
    }

    @Override
    protected void writeTo(ITslvOutputRecordArchive iTslvOutputRecordArchive, IReportDefinition iReportDefinition) throws SaveLoadException {
        super.writeTo(iTslvOutputRecordArchive, iReportDefinition);
        // Record 86 holds the descending flag, a constant false, the summary item count, the flag
        // count, one byte per flag (1 for true, 0 for false), the repeat-headers flag and a field
        // reference for the key field; e.g. flags [true, false] store count 2, then bytes 1 and 0.
        iTslvOutputRecordArchive.startRecord(86, 1793, 4);
        iTslvOutputRecordArchive.storeBoolean(this.descending);
        // readFrom reads this boolean and discards it.
        iTslvOutputRecordArchive.storeBoolean(false);
        int size = this.summaryItems.size();
        iTslvOutputRecordArchive.storeInt(size);
        int size2 = this.sortAscendingFlags.size();
        iTslvOutputRecordArchive.storeInt(size2);
        for (int i = 0; i < size2; i++) {
            iTslvOutputRecordArchive.storeByte(((Boolean) this.sortAscendingFlags.get(i)).booleanValue() ? 1 : 0);
        }
        iTslvOutputRecordArchive.storeBoolean(this.repeatHeaders);
        iReportDefinition.getFieldManager().writeFieldReference(this.keyField, iTslvOutputRecordArchive);
        iTslvOutputRecordArchive.endRecord();
        // Collects the summary definitions in summary item order while writing each item's state;
        // the sort field writers receive this list along with the fields.
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < size; i2++) {
            SummaryFieldOffsetItem summaryFieldOffsetItem = (SummaryFieldOffsetItem) this.summaryItems.get(i2);
            arrayList.add(summaryFieldOffsetItem.getFieldDefinition());
            summaryFieldOffsetItem.writeStateNoDefinition(iTslvOutputRecordArchive, iReportDefinition.getFieldManager());
        }
        // Group sort fields are written before detail sort fields, the order in which readFrom
        // reads them.
        DetailValueGridDefinition.writeSortFieldRecords(iTslvOutputRecordArchive, iReportDefinition, this.innerSortFields, arrayList);
        DetailValueGridDefinition.writeSortFieldRecords(iTslvOutputRecordArchive, iReportDefinition, this.outerSortFields, arrayList);
        // An empty record 87 ends the item.
        iTslvOutputRecordArchive.startRecord(87, 1793, 0);
        iTslvOutputRecordArchive.endRecord();
    }

    @Override
    protected void readFrom(ITslvInputRecordArchive iTslvInputRecordArchive, IReportDefinition iReportDefinition, ValueGridDefinition valueGridDefinition) throws SaveLoadException {
        super.readFrom(iTslvInputRecordArchive, iReportDefinition, valueGridDefinition);
        iTslvInputRecordArchive.openRecord(86, 1793, 2);
        this.descending = iTslvInputRecordArchive.loadBoolean();
        // Discards the constant second boolean written by writeTo.
        iTslvInputRecordArchive.loadBoolean();
        // The summary count is read before the flags but used only after the record closes, to
        // read that many summary states.
        int summaryCount = iTslvInputRecordArchive.loadInt();
        int flagCount = iTslvInputRecordArchive.loadInt();
        this.sortAscendingFlags.clear();
        for (int i = 0; i < flagCount; i++) {
            this.sortAscendingFlags.add(new Boolean(iTslvInputRecordArchive.loadByte() != 0));
        }
        // The repeat-headers flag and the key field are read only while bytes remain in the
        // record, so a shorter record leaves them at their current values, which are false and
        // null on a new item.
        if (iTslvInputRecordArchive.getBytesLeftInRecord() > 0) {
            this.repeatHeaders = iTslvInputRecordArchive.loadBoolean();
        }
        if (iTslvInputRecordArchive.getBytesLeftInRecord() > 0) {
            this.keyField = iReportDefinition.getFieldManager().readFieldReference(iTslvInputRecordArchive);
        }
        iTslvInputRecordArchive.closeRecord();
        DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition) valueGridDefinition;
        ArrayList arrayList = new ArrayList();
        // Each saved summary state is paired with the grid definition's summary at the same index,
        // not with a field read from the archive, so the definition must list its summaries in the
        // order they were written.
        for (int i2 = 0; i2 < summaryCount; i2++) {
            SummaryFieldDefinition summaryFieldDefinition = null;
            summaryFieldDefinition = detailValueGridDefinition.getSummaryField(i2);
            arrayList.add(summaryFieldDefinition);
            SummaryFieldOffsetItem summaryFieldOffsetItem = SummaryFieldOffsetItem.readItemWithField(iTslvInputRecordArchive, iReportDefinition.getFieldManager(), summaryFieldDefinition);
            this.summaryItems.add(summaryFieldOffsetItem);
        }
        // Passes 87, the number of the closing record opened just below.
        DetailValueGridDefinition.readSortFieldRecords(iTslvInputRecordArchive, iReportDefinition, this.innerSortFields, arrayList, 87);
        DetailValueGridDefinition.readSortFieldRecords(iTslvInputRecordArchive, iReportDefinition, this.outerSortFields, arrayList, 87);
        iTslvInputRecordArchive.openRecord(87, 1793, 2);
        iTslvInputRecordArchive.closeRecord();
    }
}
