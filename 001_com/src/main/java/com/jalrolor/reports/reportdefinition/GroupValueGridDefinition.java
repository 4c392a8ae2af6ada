/*
 * Keeps a list of group sort specs and a second list, kept at the same indices, of the group area
 * pairs those specs point to. The grid owns each spec as a copy and registers itself as a
 * dependent of every pair it holds. Group added, removed or moved notifications and area index
 * changes rebuild the specs from the report's group area pairs, then recreate the summary against
 * the innermost group. Loading goes through readRecord or readFrom, which store only a pending
 * group count. onSubtreeChanged turns that count into specs and clears it, and updateSummary does
 * nothing while a count is pending.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Value grid whose rows and columns come from group levels starting at areaIndex (the level of the
 * first group; group level n is group area pair n - 1). groupCount holds groups read from an archive
 * until onSubtreeChanged turns them into specs.
 */
public class GroupValueGridDefinition extends StandardValueGridDefinition {
    /**
     * While nonzero, updateSummary returns early and leaves the summaries as they are.
     */
    protected int groupCount = 0;
    /**
     * Copies owned by this grid, whose options are reset when they leave the list; its size is the
     * field count, grid depth and value count.
     */
    protected List groupSpecs = new ArrayList();
    /**
     * Pairs at the same indices as groupSpecs; the grid is registered as a dependent of each, so
     * each must be unregistered when it is removed.
     */
    protected List groupPairs = new ArrayList();
    /**
     * Percent base of the first percentage summary seen by updateSummary, or -1 before that; later
     * rebuilds treat it as the lowest base to restore.
     */
    protected int minGroupLevel = -1;

    public GroupValueGridDefinition(ReportDefinition reportContext) {
        super(reportContext);
    }

    @Override
    void reset() {
        clearGroups();
        super.reset();
    }

    @Override
    public ValueGridType getGridType() {
        return ValueGridType.GROUP;
    }

    /**
     * Sortable only for a one-by-one grid; a grid of 1 row and 2 columns is not sortable.
     */
    @Override
    public boolean isSortable() {
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        return rowCount == 1 && columnCount == 1;
    }

    @Override
    public boolean isTotalRow() {
        return true;
    }

    @Override
    public void onDependeeChanged(Object obj, ChangeType changeType, Object obj2) {
        super.onDependeeChanged(obj, changeType, obj2);
        // Rebuilding comes before updateSummary because the summary is recreated on the innermost
        // pair, which is chosen from the rebuilt spec count; other change types go only to the
        // superclass.
        if (changeType == ChangeType.GROUP_ADDED || changeType == ChangeType.GROUP_REMOVED || changeType == ChangeType.GROUP_MOVED) {
            rebuildGroups();
            updateSummary();
        }
    }

    /**
     * Index i must already exist. The new spec is a copy, and the old spec's options are reset
     * only after it leaves the list; setGroupPair then moves the dependency from the old pair to
     * the new one.
     */
    void replaceGroup(int i, GroupSortSpec groupSortSpec) {
        GroupSortSpec oldSpec = (GroupSortSpec) this.groupSpecs.get(i);
        GroupSortSpec newSpec = new GroupSortSpec(groupSortSpec);
        CrystalAssert.assertTrue(newSpec != null);
        this.groupSpecs.set(i, newSpec);
        oldSpec.resetOptions();
        AreaPair.GroupAreaPair groupPair = newSpec.getAreaPair();
        CrystalAssert.assertTrue(groupPair != null);
        setGroupPair(i, groupPair);
    }

    /**
     * Existing groups are cleared first, so a count outside 1..2 leaves the grid empty. Group k
     * comes from report pair i + k + 1, so i = 0 with 2 groups reads pairs 1 and 2; pairs that are
     * not top areas are skipped.
     */
    public void addGroups(int i, int groupsToAdd) {
        clearGroups();
        if (groupsToAdd < 1 || groupsToAdd > 2) {
            return;
        }
        for (int groupOffset = 0; groupOffset < groupsToAdd; groupOffset++) {
            AreaPair area = this.reportDefinition.getAreaPair(i + groupOffset + 1);
            if (area.isTopArea()) {
                addGroup(((AreaPair.GroupAreaPair) area).getGroupCondition());
            }
        }
    }

    /**
     * Stores a copy of the spec, then registers that copy's area pair at the matching index.
     */
    void addGroup(GroupSortSpec groupSortSpec) {
        GroupSortSpec newSpec = new GroupSortSpec(groupSortSpec);
        CrystalAssert.assertTrue(newSpec != null);
        this.groupSpecs.add(newSpec);
        AreaPair.GroupAreaPair groupPair = newSpec.getAreaPair();
        CrystalAssert.assertTrue(groupPair != null);
        addGroupPair(groupPair);
    }

    /**
     * Removes the spec at i and resets its options, then unregisters and drops the pair at the
     * same index.
     */
    @Override
    void removeGroup(int i) {
        ((GroupSortSpec) this.groupSpecs.remove(i)).resetOptions();
        removeGroupPair(i);
    }

    @Override
    void clearGroups() {
        // Each spec is taken out of the list before its options are reset; the pairs are
        // unregistered only after all specs are gone.
        Iterator it = this.groupSpecs.iterator();
        while (it.hasNext()) {
            GroupSortSpec groupSortSpec = (GroupSortSpec) it.next();
            it.remove();
            groupSortSpec.resetOptions();
        }
        removeAllGroupPairs();
    }

    @Override
    void onSubtreeChanged() {
        // Pending group k maps to report pair areaIndex + k - 1, so areaIndex 2 with groupCount 2
        // gives pairs 1 and 2. Missing pairs are skipped, and zeroing groupCount afterwards lets
        // updateSummary run again.
        for (int i = 0; i < this.groupCount; i++) {
            AreaPair.GroupAreaPair groupPair = this.reportDefinition.getGroupAreaPair(this.areaIndex + i - 1);
            if (groupPair != null) {
                addGroup(groupPair.getGroupCondition());
            }
        }
        this.groupCount = 0;
    }

    @Override
    void updateAreaIndex(AreaPair areaPair) {
        // The level is read before super.onPairChanged runs, which may move areaIndex;
        // comparing afterwards could miss the change.
        int level = areaPair == null ? 0 : areaPair.getLevel();
        boolean levelChanged = level != this.areaIndex;
        super.updateAreaIndex(areaPair);
        // A null pair drops every group and summary, whatever the level.
        if (areaPair == null) {
            clearGroups();
            clearSummaryFields();
            return;
        }
        // rebuildGroups keeps the current spec count, so the same number of groups is rebuilt from
        // the new starting level.
        if (levelChanged) {
            rebuildGroups();
            updateSummary();
        }
    }

    private int getGroupCount() {
        return this.groupCount;
    }

    private void setGroupCount(int i) {
        this.groupCount = i;
    }

    @Override
    protected void writeRecord(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        // The group count is written as groupSpecs.size(), but readRecord loads it into
        // groupCount. It becomes specs only later, through onSubtreeChanged.
        iTslvOutputRecordArchive.startRecord(287, 1792, 4);
        iTslvOutputRecordArchive.storeCount(this.areaIndex);
        FieldDefinitionArchiver fieldDefinitionArchiver = (FieldDefinitionArchiver) this.reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(fieldDefinitionArchiver != null);
        iTslvOutputRecordArchive.storeInt(this.summaryFields.size());
        for (int i = 0; i < this.summaryFields.size(); i++) {
            fieldDefinitionArchiver.writeField((SummaryFieldDefinition) this.summaryFields.get(i), iTslvOutputRecordArchive);
        }
        iTslvOutputRecordArchive.storeInt(this.groupSpecs.size());
        iTslvOutputRecordArchive.endRecord();
        iTslvOutputRecordArchive.startRecord(288, 1792, 4);
        iTslvOutputRecordArchive.endRecord();
    }

    /**
     * Reads fields in writeRecord's order. The first record is only ended here, so the caller has
     * already opened it; the groups stay pending in groupCount.
     */
    void readRecord(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        this.areaIndex = iTslvInputRecordArchive.loadCount();
        CrystalAssert.assertTrue(this.reportDefinition != null);
        FieldDefinitionArchiver fieldDefinitionArchiver = (FieldDefinitionArchiver) this.reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(fieldDefinitionArchiver != null);
        int summaryCount = iTslvInputRecordArchive.loadInt();
        for (int i = 0; i < summaryCount; i++) {
            addSummaryField((SummaryFieldDefinition) fieldDefinitionArchiver.readField(iTslvInputRecordArchive));
        }
        this.groupCount = iTslvInputRecordArchive.loadInt();
        iTslvInputRecordArchive.endRecord();
        iTslvInputRecordArchive.startRecord(288, 1792, 285);
        iTslvInputRecordArchive.endRecord();
    }

    /**
     * The returned grid has no specs yet; its groups wait in groupCount until onSubtreeChanged
     * runs.
     */
    static GroupValueGridDefinition fromArchive(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        GroupValueGridDefinition groupValueGridDefinition = new GroupValueGridDefinition(reportContext);
        groupValueGridDefinition.readRecord(iTslvInputRecordArchive, reportContext);
        return groupValueGridDefinition;
    }

    /**
     * The options of another grid or area become a spec of this grid: a non-master copy of them.
     */
    private GroupSortSpec toGroupSpec(GroupOptions2 group) {
        GroupSortSpec groupSortSpec = new GroupSortSpec(getReportDefinition());
        groupSortSpec.applyOptions(group);
        return groupSortSpec;
    }

    /**
     * Overwrites the group at index i instead of shifting the list; replaceGroup copies the spec
     * built from the options once more.
     */
    @Override
    void insertGroup(int i, GroupOptions2 group) {
        CrystalAssert.assertTrue(group != null);
        replaceGroup(i, toGroupSpec(group));
    }

    @Override
    void addGroup(GroupOptions2 group) {
        CrystalAssert.assertTrue(group != null);
        addGroup(toGroupSpec(group));
    }

    @Override
    public int getFieldCount() {
        return this.groupSpecs.size();
    }

    @Override
    public FieldDefinition getField(int i) {
        // An index at or past the spec count gives null instead of failing; pending groups in
        // groupCount are not counted.
        if (i >= this.groupSpecs.size()) {
            return null;
        }
        return getGroupOptions(i).getGroupField();
    }

    @Override
    public int getGridDepth() {
        return this.groupSpecs.size();
    }

    @Override
    public int getValueCount() {
        return this.groupSpecs.size();
    }

    @Override
    public IGroupOptions getGroupOptions(int i) {
        // Returns the stored spec itself, so changes made through it affect this grid.
        CrystalAssert.assertTrue(i < this.groupSpecs.size());
        return (GroupSortSpec) this.groupSpecs.get(i);
    }

    protected void setGroupPair(int i, AreaPair.GroupAreaPair groupAreaPair) {
        // Index i must already hold a pair; the old pair is unregistered before the new one is
        // stored and registered.
        CrystalAssert.assertTrue(groupAreaPair != null);
        AreaPair areaPair = (AreaPair) this.groupPairs.get(i);
        CrystalAssert.assertTrue(areaPair != null);
        areaPair.removeDependent(this);
        this.groupPairs.set(i, groupAreaPair);
        groupAreaPair.addDependent(this);
    }

    protected void addGroupPair(AreaPair.GroupAreaPair groupAreaPair) {
        // A null pair adds nothing to the list and registers nothing.
        if (groupAreaPair != null) {
            groupAreaPair.addDependent(this);
            this.groupPairs.add(groupAreaPair);
        }
    }

    protected void removeGroupPair(int i) {
        ((AreaPair) this.groupPairs.get(i)).removeDependent(this);
        this.groupPairs.remove(i);
    }

    protected void removeAllGroupPairs() {
        // Unregisters from the last pair back to the first, then empties the list.
        for (int size = this.groupPairs.size(); size > 0; size--) {
            ((AreaPair) this.groupPairs.get(size - 1)).removeDependent(this);
        }
        this.groupPairs.clear();
    }

    protected void rebuildGroups() {
        int groupAreaCount = this.reportDefinition.getGroupCount();
        // The limit is taken before clearGroups empties groupSpecs. For example, 3 specs with 2
        // report groups rebuild 2 groups, starting at pair areaIndex - 1.
        int groupLimit = Math.min(this.groupSpecs.size(), groupAreaCount);
        clearGroups();
        for (int i = 0; i < groupLimit; i++) {
            AreaPair.GroupAreaPair groupPair = this.reportDefinition.getGroupAreaPair(i + this.areaIndex - 1);
            if (groupPair != null) {
                addGroup(groupPair.getGroupCondition());
            }
        }
    }

    @Override
    public void saveTo(IOutputArchive iOutputArchive) throws SaveLoadException, ArchiveException {
        // Writes the area index, the spec count, the summary count and each summary's type, in the
        // order readFrom reads them back.
        iOutputArchive.storeInt(this.areaIndex);
        iOutputArchive.storeInt(this.groupSpecs.size());
        iOutputArchive.storeInt(this.summaryFields.size());
        for (int i = 0; i < this.summaryFields.size(); i++) {
            ((SummaryFieldDefinition) this.summaryFields.get(i)).saveType(iOutputArchive);
        }
    }

    @Override
    protected void readFrom(IInputArchive iInputArchive) throws SaveLoadException, ArchiveException {
        this.areaIndex = iInputArchive.loadInt();
        // The loaded count goes to groupCount, not groupSpecs; summaries read before onSubtreeChanged
        // therefore stay untouched by updateSummary.
        this.groupCount = iInputArchive.loadInt();
        IFieldManager fieldFactory = getReportDefinition().getFieldManager();
        int summaryCount = iInputArchive.loadInt();
        // With no groups, the method returns before any summary is read.
        if (this.groupCount == 0) {
            return;
        }
        // The innermost group is at level areaIndex + groupCount - 1, and its pair is one below
        // that. For example, areaIndex 2 with groupCount 2 gives pair 2, and the summaries are
        // loaded against that pair's first top section.
        AreaPair.GroupAreaPair groupPair = getReportDefinition().getGroupAreaPair((this.areaIndex + this.groupCount) - 2);
        if (groupPair == null) {
            CrystalAssert.assertTrue(false);
            return;
        }
        Section topSection = groupPair.getTopSection(0);
        for (int i = 0; i < summaryCount; i++) {
            FieldDefinition fieldDefinition = fieldFactory.loadFieldDefinition(iInputArchive, topSection);
            // Anything that loads as a non-summary definition is dropped.
            if (fieldDefinition instanceof SummaryFieldDefinition) {
                addSummaryField((SummaryFieldDefinition) fieldDefinition);
            } else {
                CrystalAssert.assertTrue(false);
            }
        }
        // Builds the specs from the pending count and zeroes groupCount.
        onSubtreeChanged();
    }

    void updateSummary() {
        // Pending groups keep this from running until onSubtreeChanged has run.
        CrystalAssert.assertTrue(this.summaryFields.size() <= 1);
        if (this.groupCount > 0) {
            return;
        }
        if (this.summaryFields.size() != 0) {
            // The single summary's settings are copied out so the summary can be recreated on the
            // innermost pair after clearSummaryFields.
            SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) this.summaryFields.get(0);
            SummaryOperation operation = summaryFieldDefinition.getOperation();
            FieldDefinition field = summaryFieldDefinition.getField();
            FieldDefinition secondField = summaryFieldDefinition.getSecondField();
            int percentBase = summaryFieldDefinition.getPercentBase();
            int parameter = summaryFieldDefinition.getParameter();
            boolean percentage = summaryFieldDefinition.isPercentage();
            // The first percentage summary's base becomes the lowest base that later rebuilds try
            // to restore.
            if (percentage && this.minGroupLevel == -1) {
                this.minGroupLevel = percentBase;
            }
            clearSummaryFields();
            int groupAreaCount = this.reportDefinition.getGroupCount();
            int groupLimit = Math.min(this.groupSpecs.size(), groupAreaCount);
            // With no groups or no summarized field, the summary is dropped and not recreated;
            // otherwise the innermost pair is areaIndex + groupLimit - 2.
            if (groupLimit != 0 && field != null) {
                AreaPair.GroupAreaPair groupPair = this.reportDefinition.getGroupAreaPair((this.areaIndex + groupLimit) - 2);
                if (percentage) {
                    // keep the percentage base inside the levels available for the innermost group
                    int level = groupPair.getLevel();
                    // A base at or past the innermost level drops to one below it: level 3 with
                    // base 4 gives 2, and level 0 gives 0.
                    if (percentBase >= level) {
                        percentBase = Math.max(0, level - 1);
                    } else if (percentBase < this.minGroupLevel) {
                        if (level > this.minGroupLevel) {
                            percentBase = this.minGroupLevel;
                        } else {
                            percentBase = level - 1;
                        }
                    }
                }
                // The new summary uses the innermost pair and the default hierarchical type; every
                // other setting comes from the old summary.
                addSummaryField(this.reportDefinition.getFieldManager().createHierarchicalSummaryField(groupPair, field, operation, secondField, parameter, SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT, percentBase, percentage));
            }
        }
    }
}
