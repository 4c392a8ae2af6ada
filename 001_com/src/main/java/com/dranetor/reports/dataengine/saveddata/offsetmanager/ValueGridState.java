/*
 * Keeps a snapshot of a standard value grid definition: captureDefinition wraps each group option
 * in a GroupInfoItem and each summary field in a SummaryFieldOffsetItem, both in definition order.
 * isChangedFrom compares a newer definition against these lists, first by count and then position
 * by position, and leaves the per-item checks to the wrapped items along with the set of changed
 * field keys. hasStringGroupField and the subclass's reuse check read the same lists, so
 * captureDefinition has to run before them.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.StandardValueGridDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ValueGridState extends AnalysisValueGridInfoItem
{

    /**
     * Protected so the sorted subclass can inspect the captured groups and summaries; entries
     * follow the definition's index order.
     */
    protected List<GroupInfoItem> groups = new ArrayList();

    protected List<SummaryFieldOffsetItem> summaries = new ArrayList();

    public ValueGridState()
    {
    }

    @Override
    boolean isChangedFrom(ValueGridDefinition def, Set<FieldKey> changedFieldKeys)
    {
        StandardValueGridDefinition gridDef = (StandardValueGridDefinition) def;
        int groupCount = groups.size();
        // A differing group count is a change at once, and it also keeps getGroupOptions(i) within
        // the captured range.
        if (groupCount != gridDef.getGroupOptionsCount())
            return true;
        for (int i = 0; i < groupCount; i++)
        {
            IGroupOptions nextGroup = gridDef.getGroupOptions(i);
            GroupInfoItem nextOffsetGroup = groups.get(i);
            // A group counts as changed if either the group itself or its condition reports a
            // change against the changed keys.
            if (nextOffsetGroup.hasGroupChanged(nextGroup, changedFieldKeys) || nextOffsetGroup.hasConditionChanged(nextGroup, changedFieldKeys))
                return true;
        }

        int summaryCount = summaries.size();
        if (summaryCount != gridDef.getSummaryFieldCount())
            return true;
        for (int i = 0; i < summaryCount; i++)
        {
            SummaryFieldDefinition nextSummary = gridDef.getSummaryField(i);
            SummaryFieldOffsetItem nextOffsetSummary = summaries.get(i);
            if (nextOffsetSummary.hasChanged(nextSummary, changedFieldKeys))
                return true;
        }

        // Reached only when both counts match and every group and summary pair reports no change.
        return false;
    }

    // Compares the condition field of the first group only.
    @Override
    boolean isChanged(ValueGridDefinition def, Set<FieldKey> changedFieldKeys)
    {
        StandardValueGridDefinition gridDef = (StandardValueGridDefinition) def;
        // With no captured groups this reports no change, even if the new definition now has
        // groups.
        if (groups.size() == 0)
            return false;
        FieldDefinition oldGroupField = groups.get(0).getGroupOptions().getConditionField();
        FieldDefinition newGroupField = null;
        // A new definition without groups leaves newGroupField null; with a captured condition
        // field A, the result is null != A, which is true.
        if (gridDef.getGroupOptionsCount() != 0)
            newGroupField = gridDef.getGroupOptions(0).getConditionField();
        // Compared by identity, so an equal but separate FieldDefinition object counts as changed.
        return newGroupField != oldGroupField;
    }

    @Override
    void captureDefinition(ValueGridDefinition baseDef)
    {
        StandardValueGridDefinition def = (StandardValueGridDefinition) baseDef;
        // Entries are appended in index order so that isChangedFrom can pair them with the
        // definition by position.
        int groupCount = def.getGroupOptionsCount();
        for (int i = 0; i < groupCount; i++)
        {
            IGroupOptions nextGroupOption = def.getGroupOptions(i);
            GroupInfoItem groupInfo = new GroupInfoItem(nextGroupOption);
            groups.add(groupInfo);
        }

        int summaryCount = def.getSummaryFieldCount();
        for (int i = 0; i < summaryCount; i++)
        {
            SummaryFieldDefinition summaryDef = def.getSummaryField(i);
            SummaryFieldOffsetItem summaryInfo = new SummaryFieldOffsetItem(summaryDef);
            summaries.add(summaryInfo);
        }

    }

    @Override
    boolean hasStringGroupField()
    {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++)
        {
            GroupInfoItem group = (GroupInfoItem) groups.get(i);
            IGroupOptions groupOptions = group.getGroupOptions();
            FieldDefinition condField = groupOptions.getConditionField();
            // Groups without a condition field are ignored; the first string-typed condition field
            // ends the search.
            if (condField != null && condField.getValueType() == ValueType.string)
                return true;
        }

        return false;
    }
}
