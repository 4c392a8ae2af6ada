package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the group analysis data structure within the definition component. It is
 * very similar to a ValueGrid.
 */
public class GroupValueGridDefinition extends StandardValueGridDefinition
{
    /**
     * The number of groups that were loaded but not yet restored from their area pairs.
     */
    protected int pendingSummaryCount = 0;

    // a list of all the GroupAreaPair objects associated with this area.
    protected List<AreaPair> groupAreaPairs = new ArrayList<AreaPair>();

    /**
     * This indicates the last used index for a summary.
     */
    protected int lastSummaryIndex = -1;

    public GroupValueGridDefinition(ReportDefinitionModel reportDefinition)
    {
        super(reportDefinition);
    }

    /**
     * Rsets this object back to it's original state.
     */
    @Override
    void reset()
    {
        clearGroupOptions();
        super.reset();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getType()
     */
    @Override
    public ValueGridType getType()
    {
        return ValueGridType.GROUP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#isCrossTabCapable()
     */
    @Override
    public boolean isCrossTabCapable()
    {
        // Only a grid with exactly one group and exactly one summary can become a cross tab.
        int groupCount = getGroupOptionsCount();
        int summaryCount = getSummaryCount();

        return groupCount == 1 && summaryCount == 1;
    }

    /**
     * Edit-capable
     * 
     * @return <code>true</code> if the <code>GroupValueGrid</code> can be edited
     */
    public boolean isEditable()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#onChange(java.lang.Object, com.dranetor.reports.common.ChangeType, java.lang.Object)
     */
    @Override
    public void dependeeChanged(Object source, ChangeType changeType, Object args)
    {
        super.dependeeChanged(source, changeType, args);

        // Deleting areas, renumbering groups or editing group options can change what this grid
        // refers to. Groups are re-read from the definition first, then the summary is rebuilt
        // against the new innermost group.
        if (changeType == ChangeType.toBeDeleted || changeType == ChangeType.changeAreaGroupN
                || changeType == ChangeType.changeGroupOptions)
        {
            resyncGroupOptions();
            updateSummaryGroup();
        }
    }

    /**
     * This method updates the group options at a given index. It allows a user to change the
     * definition group options at a given index.
     * 
     * @param groupOptionsIndex the group options index to use.
     * @param groupOptions the new group options.
     */
    @Override
    void setGroupOption(int groupOptionsIndex, GroupOptions groupOptions)
    {
        // create a copy of group options.
        GroupOptions newGroupOptions = new GroupOptions(groupOptions);
        // The copy is stored, not the caller's object, so later edits to the argument do not reach
        // the grid.
        this.groupOptions.set(groupOptionsIndex, newGroupOptions);

        // now tac this new group options on to the area pair reference.
        AreaPair.GroupAreaPair groupAreaPair = newGroupOptions.getGroupAreaPair();
        assert groupAreaPair != null;
        // Keeps groupAreaPairs aligned with groupOptions at the same index.
        replaceGroupAreaPair(groupOptionsIndex, groupAreaPair);
    }

    /**
     * This restores the group options based on the starting index and the number of group
     * summaries.
     * 
     * @param startIndex the index of where to start looking for groups and summaries.
     * @param numberOfGroups the number of groups as a summary total.
     */
    public void reapplyGroupOptions(int startIndex, int numberOfGroups)
    {
        // first we need to clear out the old definition group areas.
        clearGroupOptions();

        // this total number of nested groups. if the number of nested groups is
        // not 1 or 2, nothing is restored.
        if (numberOfGroups < 1 || numberOfGroups > 2)
        {
            return;
        }

        // now go through and re-populate the group options which are stored in
        // the new style area pairs.
        for (int i = 0; i < numberOfGroups; ++i)
        {
            // The +1 skips the pair at startIndex itself: startIndex 3 with two groups reads pairs
            // 4 and 5. Pairs that are not group pairs are skipped without a placeholder, so fewer
            // options may be restored.
            AreaPair areaPair = definition.getAreaPairAt(startIndex + i + 1);
            if (areaPair instanceof AreaPair.GroupAreaPair)
            {
                // get the group options from the area pair.
                GroupOptions groupOptions = ((AreaPair.GroupAreaPair) areaPair).getGroupOptions();

                // re-add the group options from the definition structure.
                addGroupOption(groupOptions);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        // A grid with no groups is disabled whatever the base class says.
        if (groupOptions.size() <= 0)
        {
            return false;
        }

        return super.isEnabled();
    }

    /*
     * add a group to conditional option array (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#addGroupOption(com.dranetor.reports.reportdefinition.GroupOptions)
     */
    @Override
    void addGroupOption(GroupOptions options)
    {
        // Create Group and insert it immediately following the last group.
        GroupOptions groupOption = new GroupOptions(options);

        // save the group option.
        groupOptions.add(groupOption);

        // add the group area pair associated with this group option.
        AreaPair.GroupAreaPair pair = groupOption.getGroupAreaPair();
        // The copy's area pair is registered with this grid as a dependent, so groupOptions and
        // groupAreaPairs grow together.
        assert pair != null;
        addGroupAreaPair(pair);
    }

    /*
     * remove a group from conditional grouops array. (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#removeGroupOption(int)
     */
    @Override
    void removeGroupOption(int i)
    {
        // The option and its area pair are removed at the same index so the two lists stay
        // parallel.
        GroupOptions removed = groupOptions.remove(i);
        removed.reset(); // Clear sub object references
        removeGroupAreaPair(i);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#clearGroupOptions()
     */
    @Override
    void clearGroupOptions()
    {
        // Removing through the iterator lets the list shrink during the loop. Each option is reset
        // only after it is out of the list.
        for (Iterator it = groupOptions.iterator(); it.hasNext();)
        {
            GroupOptions groupOptions = (GroupOptions) it.next();
            it.remove();
            groupOptions.reset();
        }
        clearGroupAreaPairs();
    }

    /*
     * Reconstruction (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#clearState()
     */
    @Override
    void clearState()
    {
        // restore the pending groups from the group area pairs of the definition.
        for (int i = 0; i < pendingSummaryCount; i++ )
        {
            // Pending groups are read from consecutive group area pairs starting at pairIndex;
            // missing pairs are skipped.
            AreaPair.GroupAreaPair areaPair = definition.getGroupAreaPair(i + pairIndex);
            if (areaPair != null)
            {
                addGroupOption(areaPair.getGroupOptions());
            }
        }
        // Zeroing the count lets updateSummaryGroup run instead of returning early.
        pendingSummaryCount = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#setAreaPair(com.dranetor.reports.reportdefinition.AreaPair)
     */
    @Override
    void setAreaPair(AreaPair area)
    {
        // Compared against pairIndex as it stands before super.setAreaPair runs. A null area
        // counts as index 0.
        boolean areaChanged = (area == null ? 0 : area.getNestingLevel()) != pairIndex;
        super.setAreaPair(area);
        if (area == null)
        {
            // area is being broken
            clearGroupOptions();
            clearSummaryFields();
        }
        else if (areaChanged)
        {
            resyncGroupOptions();
            updateSummaryGroup();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#writeRecord(com.dranetor.reports.common.archive.ITslvOutputRecordArchive,
     *      com.dranetor.reports.reportdefinition.ReportDefinitionModel)
     */
    @Override
    protected void writeRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel root)
            throws SaveLoadException, ArchiveException
    {
        // Field order here must match loadRecords: pair index as 16-bit unsigned (0 to 65535),
        // summary count, the summaries, then the group count. An empty 8707 record follows, which
        // loadRecords expects next.
        archive.startRecord(8706, 3072, 4);

        archive.storeInt16u(pairIndex);

        FieldManagerBase context = (FieldManagerBase) definition.getFieldManager();

        assert (context != null);
        int count = summaryFields.size();
        archive.storeInt32(count);

        for (int i = 0; i < count; i++ )
        {
            SummaryFieldDefinition summaryField = summaryFields.get(i);
            context.writeSummaryField(summaryField, archive);
        }
        // Only the group count is written. The groups themselves are restored from the area pairs
        // through pendingSummaryCount.
        archive.storeInt32(groupOptions.size());
        archive.endRecord();

        archive.startRecord(8707, 3072, 4);
        archive.endRecord();
    }

    void loadRecords(ITslvInputRecordArchive archive, ReportDefinitionModel root)
            throws SaveLoadException, ArchiveException
    {
        pairIndex = archive.loadInt16u();

        assert (definition != null);

        FieldManagerBase context = (FieldManagerBase) definition.getFieldManager();

        assert (context != null);
        int count = archive.loadInt32();
        for (int i = 0; i < count; i++ )
        {
            SummaryFieldDefinition field = context.loadSummaryField(archive);
            addSummaryField(field);
        }
        // The stored group count becomes pending; clearState later restores that many groups from
        // the area pairs.
        pendingSummaryCount = archive.loadInt32();
        archive.skipRestOfRecord();

        // Consumes the empty trailing record that writeRecord writes.
        archive.loadNextRecord(8707, 3072, 8704);
        archive.skipRestOfRecord();
    }

    static GroupValueGridDefinition loadGroupValueGrid(ITslvInputRecordArchive archive,
                                                       ReportDefinitionModel root)
            throws SaveLoadException, ArchiveException
    {
        // summary(field) , group(array)

        GroupValueGridDefinition groupValueGrid = new GroupValueGridDefinition(root);
        groupValueGrid.loadRecords(archive, root);
        return groupValueGrid;
    }

    /**
     * This method replaces a group area pair within the definition.
     */
    protected void replaceGroupAreaPair(int index, AreaPair.GroupAreaPair groupAreaPair)
    {
        assert groupAreaPair != null;
        AreaPair gap = groupAreaPairs.get(index);
        assert gap != null;
        // The old pair stops having this grid as a dependent before it is replaced.
        gap.removeDependent(this);

        // add this group area pair in the same location as the old one.
        groupAreaPairs.set(index, groupAreaPair);
        groupAreaPair.addDependent(this);
    }

    /**
     * This utility method adds a group area pair to the list of group area pairs and sets up the
     * dependency.
     */
    protected void addGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair)
    {
        // A null pair is ignored and nothing is added.
        if (groupAreaPair != null)
        {
            groupAreaPair.addDependent(this);
            groupAreaPairs.add(groupAreaPair);
        }
    }

    /**
     * This utility method removes a group area pair to the list of group area pairs and sets up the
     * dependency.
     */
    protected void removeGroupAreaPair(int index)
    {
        // first let's remove the dependency between this and the group area pair.
        AreaPair gap = groupAreaPairs.get(index);
        gap.removeDependent(this);

        // Now get rid of it in the group area pair list.
        groupAreaPairs.remove(index);
    }

    /**
     * This removes all group area pairs from the local list. It will also clean up the dependency
     * relationship.
     */
    protected void clearGroupAreaPairs()
    {
        // Walks from the end, detaching this grid from each pair before the list is cleared.
        for (int i = groupAreaPairs.size(); i > 0; --i)
        {
            AreaPair gap = groupAreaPairs.get(i - 1);
            gap.removeDependent(this);
        }
        groupAreaPairs.clear();
    }

    /**
     * This deletes the group options and the group area pairs and loads the ones from the report
     * definition.
     */
    protected void resyncGroupOptions()
    {
        // first let's get a list of all the group area pairs and their group options.
        List gapList = ReportHelper.getGroupAreaPairs(definition);
        // change this group's contents to match the ones found in the report.
        int gapCount = gapList.size();
        int groupCount = groupOptions.size();
        // Never restores more groups than the report has. For example, 2 options but 1 group area
        // pair in the report restores 1 group. The count is taken before clearGroupOptions empties
        // the list.
        groupCount = Math.min(groupCount, gapCount);

        // now go through and blow the old ones away so we can add them.
        clearGroupOptions();

        for (int i = 0; i < groupCount; ++i)
        {
            // key off the area starting index.
            int areaIndx = i + pairIndex;
            // Options are read from consecutive group regions starting at pairIndex.
            IGroupRegion area = definition.getGroupRegion(areaIndx);
            GroupOptions options = (GroupOptions) area.getGroupOptions();
            addGroupOption(options);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#save(com.dranetor.reports.common.archive.IOutputArchive)
     */
    @Override
    protected void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // write out the pair index for this grid.
        archive.storeInt32(pairIndex);

        // Order is pair index, group count, summary count, summaries; load reads them in this
        // order. This differs from writeRecord, where the group count follows the summaries.
        int numGroups = groupOptions.size();
        archive.storeInt32(numGroups);

        // now write out the summary fields.
        int numSumms = summaryFields.size();
        archive.storeInt32(numSumms);
        for (int i = 0; i < numSumms; ++i)
        {
            FieldDefinition field = summaryFields.get(i);
            field.saveTo(archive);
        }

        // Everything else is gathered from the areas handed to the object
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#load(com.dranetor.reports.common.archive.IInputArchive)
     */
    @Override
    public void load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        pairIndex = archive.loadInt32();
        pendingSummaryCount = archive.loadInt32();
        IFieldManager fieldMgr = getDefinition().getFieldManager();
        int summCount = archive.loadInt32();
        // With no groups, this returns before any summary field is read.
        if (pendingSummaryCount == 0)
        {
            return;
        }

        // Summaries attach to the first section of the innermost group pair: pairIndex 2 with 2
        // groups uses pair 3.
        AreaPair.GroupAreaPair areaPair = getDefinition().getGroupAreaPair(
                                                                                  pairIndex + pendingSummaryCount
                                                                                          - 1);
        if (areaPair == null)
        {
            assert false;
            return;
        }
        List areaSections = areaPair.getSecondaryArea().getSections();
        Section summarySection = (Section) areaSections.get(0);
        for (int i = 0; i < summCount; ++i)
        {
            FieldDefinition field = fieldMgr.loadSectionFieldDefinition(archive, summarySection);
            if (field instanceof SummaryFieldDefinition)
            {
                addSummaryField((SummaryFieldDefinition) field);
            }
            else
            {
                assert false;
            }

        }
        // Summaries are loaded, so the pending groups can now be restored.
        clearState();
    }

    /**
     * Resets the summary group based on the contents of any existing groups or when a change to the
     * definition model has occured.
     */
    void updateSummaryGroup()
    {
        // At most one summary field is expected.
        assert summaryFields.size() <= 1;
        // Wait until pending groups have been restored by clearState.
        if (pendingSummaryCount > 0)
        {
            return;
        }

        if (summaryFields.size() == 0)
        {
            return;
        }

        SummaryFieldDefinition summaryField = summaryFields.get(0);
        SummaryOperation op = summaryField.getOperation();
        FieldDefinition field = summaryField.getDataField();
        FieldDefinition second = summaryField.getSecondField();
        int index = summaryField.getIndex();
        int level = summaryField.getLevel();
        boolean hierarchical = summaryField.isHierarchical();
        // The first hierarchical index seen is kept in lastSummaryIndex and used as a floor on
        // later rebuilds.
        if (hierarchical && lastSummaryIndex == -1)
        {
            this.lastSummaryIndex = index;
        }

        // The summary is recreated rather than edited, so it is bound to the current innermost
        // group.
        clearSummaryFields();
        List pairs = ReportHelper.getGroupAreaPairs(definition);
        int groupesCount = pairs.size();
        int groupCount = groupOptions.size();
        groupCount = Math.min(groupCount, groupesCount);
        if (groupCount == 0 || field == null)
        {
            return;
        }

        // Innermost group: pairIndex 1 with 2 groups uses pairs entry 2.
        int areaIndx = pairIndex + groupCount - 1;
        AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair) pairs.get(areaIndx);
        if (hierarchical)
        {
            int areaIndex = pair.indexInDocument();
            // The index is kept below the innermost area's index. Index 5 with area index 3
            // becomes 2; area index 0 gives 0. An index below lastSummaryIndex is raised to it if
            // the area index is above it, otherwise it becomes areaIndex - 1.
            if (index >= areaIndex)
            {
                index = Math.max(0, areaIndex - 1);
            }
            else if (index < this.lastSummaryIndex)
            {
                if (areaIndex > this.lastSummaryIndex)
                {
                    index = this.lastSummaryIndex;
                }
                else
                {
                    index = areaIndex - 1;
                }
            }
        }

        SummaryFieldDefinition summary = definition.getFieldManager()
                .createHierarchicalSummaryField(pair, field, op, second,
                                                level, HierarchicalSummaryType.NO_HIERARCHY,
                                                index, hierarchical);
        addSummaryField(summary);
    }

    /**
     * With one or two groups, returns the first group's index + 1 (group index 4 gives 5). With
     * none it returns 0, and with more than two it throws.
     */
    public int getFirstGroupEnd()
    {
        int result = 0;
        int count = getGroupOptionsCount();
        if (count == 1 || count == 2)
        {
            IGroupOptions groupOptions = getGroupOptions(0);
            int index = groupOptions.getGroupIndex();
            result = index + 1;
        }
        else if (count != 0)
        {
            throw new IllegalStateException("Programming error, unsupported group analysis object!"); // $NON-NLS-1$ //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Returns -1 unless there are two groups; then it returns the second group's index + 1. More
     * than two groups throws.
     */
    public int getLastGroupEnd()
    {
        int result = -1;
        int count = getGroupOptionsCount();
        if (count < 0 || count > 2)
        {
            throw new IllegalStateException("Programming error, unsupported group analysis object!"); // $NON-NLS-1$ //$NON-NLS-1$;
        }

        if (count == 2)
        {
            IGroupOptions groupOptions = getGroupOptions(1);
            result = groupOptions.getGroupIndex() + 1;
        }

        return result;
    }
}
