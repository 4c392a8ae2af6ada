/*
 * Snapshots the groups and summaries of a standard value grid so that a current definition can be
 * compared with what was saved. loadDefinition appends one GroupInfoItem per group option and one
 * SummaryFieldOffsetItem per summary, in definition order. matchesDefinitionFields returns true
 * when the counts differ or when an entry at the same position reports a change. matchesDefinition
 * compares only the first group's condition field. hasPendingChanges reports whether any stored
 * group uses a string-typed condition field.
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

class StandardValueGridInfoItem extends AnalysisValueGridInfoItem
{
    /**
     * Protected so subclasses can scan them; positions line up with the definition's group options
     * and summaries.
     */
    protected List<GroupInfoItem> groups;
    protected List<SummaryFieldOffsetItem> summaries;
    
    public StandardValueGridInfoItem() {
        super();
        this.groups = new ArrayList<GroupInfoItem>();
        this.summaries = new ArrayList<SummaryFieldOffsetItem>();
    }
    
    @Override
    boolean matchesDefinitionFields(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        final StandardValueGridDefinition standardValueGridDefinition = (StandardValueGridDefinition)valueGridDefinition;
        final int size = this.groups.size();
        // The count check guards the loop below, which reads the definition at each stored index.
        if (size != standardValueGridDefinition.getGroupOptionsCount()) {
            return true;
        }
        for (int i = 0; i < size; ++i) {
            final IGroupOptions groupOptions = standardValueGridDefinition.getGroupOptions(i);
            final GroupInfoItem groupInfoItem = this.groups.get(i);
            // A group counts as changed when either its group settings or its condition reports a
            // change against the set of changed fields.
            if (groupInfoItem.isGroupChanged(groupOptions, set) || groupInfoItem.hasConditionChanged(groupOptions, set)) {
                return true;
            }
        }
        final int size2 = this.summaries.size();
        if (size2 != standardValueGridDefinition.getSummaryCount()) {
            return true;
        }
        for (int j = 0; j < size2; ++j) {
            final SummaryFieldDefinition summaryField = standardValueGridDefinition.getSummaryField(j);
            if (this.summaries.get(j).isChanged(summaryField, set)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    boolean matchesDefinition(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        final StandardValueGridDefinition standardValueGridDefinition = (StandardValueGridDefinition)valueGridDefinition;
        // With no stored groups this returns false without looking at the current definition, even
        // if groups have since been added.
        if (this.groups.size() == 0) {
            return false;
        }
        final FieldDefinition groupField = this.groups.get(0).getGroupOptions().getConditionField();
        FieldDefinition newGroupField = null;
        if (standardValueGridDefinition.getGroupOptionsCount() != 0) {
            newGroupField = standardValueGridDefinition.getGroupOptions(0).getConditionField();
        }
        // This is an identity comparison. It returns true when the first group's field is a
        // different object, or when the definition now has no groups (newGroupField stays null)
        // but the stored field is not null.
        if (newGroupField != groupField) {
            return true;
        }
        return false;
    }
    
    @Override
    void loadDefinition(final ValueGridDefinition valueGridDefinition) {
        final StandardValueGridDefinition standardValueGridDefinition = (StandardValueGridDefinition)valueGridDefinition;
        // Entries are appended, so correct positions depend on the lists starting empty, as the
        // constructor leaves them.
        for (int groupCount = standardValueGridDefinition.getGroupOptionsCount(), i = 0; i < groupCount; ++i) {
            this.groups.add(new GroupInfoItem(standardValueGridDefinition.getGroupOptions(i)));
        }
        for (int summaryCount = standardValueGridDefinition.getSummaryCount(), j = 0; j < summaryCount; ++j) {
            this.summaries.add(new SummaryFieldOffsetItem(standardValueGridDefinition.getSummaryField(j)));
        }
    }
    
    @Override
    boolean hasPendingChanges() {
        for (int size = this.groups.size(), i = 0; i < size; ++i) {
            final FieldDefinition groupField = this.groups.get(i).getGroupOptions().getConditionField();
            // A null condition field is skipped; the first string-typed condition field returns
            // true.
            if (groupField != null && groupField.getValueType() == ValueType.string) {
                return true;
            }
        }
        return false;
    }
}
