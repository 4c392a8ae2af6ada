/*
 * Base for value grids made of group rows and summary columns, held in two lists. Summaries are
 * added, replaced and removed here. Each one is registered as a dependent's source with
 * addDependent when it enters the list and unregistered with removeDependent when it leaves.
 * Subclasses add and remove groups through the abstract insertGroup, addGroup and removeGroup. The
 * grid's depth, row count, field count and value count all come from the group list.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class StandardValueGridDefinition extends ValueGridDefinition {
    /**
     * Holds SummaryFieldDefinition entries; the grid is added as a dependent of each one while it
     * stays in the list.
     */
    protected List summaryFields = new ArrayList();
    /**
     * Holds GroupOptions2 entries, as the cast in getGroupOptions requires.
     */
    protected List groupOptions = new ArrayList();
    protected boolean hideWhenEmpty = false;
    protected boolean locked = false;

    StandardValueGridDefinition(ReportDefinition reportDef) {
        super(reportDef);
    }

    @Override
    void reset() {
        // Summaries are cleared first so that each one drops this grid as a dependent before the
        // base class resets.
        this.clearSummaryFields();
        super.reset();
    }

    @Override
    public void onDependeeChanged(Object changingObject, ChangeType ct, Object changedObject) {
    }

    @Override
    public int getSummaryCount() {
        return this.summaryFields.size();
    }

    @Override
    public SummaryFieldDefinition getSummaryField(int index) {
        CrystalAssert.assertTrue(index < this.summaryFields.size());
        return (SummaryFieldDefinition)this.summaryFields.get(index);
    }

    public void setSummaryField(int index, SummaryFieldDefinition summaryField) {
        // The old summary is unregistered before the slot is replaced, then the new one is
        // registered.
        SummaryFieldDefinition ref = this.getSummaryField(index);
        CrystalAssert.assertTrue(ref != null);
        ref.removeDependent(this);
        this.summaryFields.set(index, summaryField);
        summaryField.addDependent(this);
    }

    public void addSummaryField(SummaryFieldDefinition newSummary) {
        this.summaryFields.add(newSummary);
        newSummary.addDependent(this);
    }

    public void removeSummaryField(int index) {
        SummaryFieldDefinition ref = this.getSummaryField(index);
        CrystalAssert.assertTrue(ref != null);
        // The entry is removed from the list first and only then unregistered; remove shifts later
        // summaries down by one index.
        this.summaryFields.remove(index);
        ref.removeDependent(this);
    }

    /**
     * Unregisters each summary before emptying the list, so no cleared summary keeps a link to
     * this grid.
     */
    public void clearSummaryFields() {
        for(int index = 0; index < this.summaryFields.size(); ++index) {
            this.getSummaryField(index).removeDependent(this);
        }

        this.summaryFields.clear();
    }

    /**
     * Result table. Both add and remove: 0 if the depth is above 0, else -1. Only one of them: 1
     * if the depth is exactly 2, else -1. Neither: 0 if the depth is above 0, else -1. Example:
     * depth 2 with add only gives 1, depth 1 with add only gives -1.
     */
    public int compareOrder(boolean add, boolean remove) {
        int gridDepth = this.getGridDepth();
        if (!remove || !add) {
            if (remove || add) {
                if (gridDepth == 2) {
                    return 1;
                }
            } else if (gridDepth > 0) {
                return 0;
            }
        } else if (gridDepth > 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Matches with isSameSummary rather than identity and returns the first match. A null argument
     * or no match gives -1.
     */
    public int indexOfSummaryField(SummaryFieldDefinition summaryField) {
        if (summaryField == null) {
            return -1;
        } else {
            int size = this.summaryFields.size();

            for(int index = 0; index < size; ++index) {
                SummaryFieldDefinition ref = (SummaryFieldDefinition)this.summaryFields.get(index);
                if (summaryField.isSameSummary(ref)) {
                    return index;
                }
            }

            return -1;
        }
    }

    @Override
    public int getFieldCount() {
        return this.groupOptions.size();
    }

    @Override
    public FieldDefinition getField(int index) {
        // Past the last group this returns null instead of failing.
        if (index >= this.groupOptions.size()) {
            return null;
        } else {
            IGroupOptions ref = this.getGroupOptions(index);
            return ref.getGroupField();
        }
    }

    public int getGridDepth() {
        return this.groupOptions.size();
    }

    /**
     * One row per group of the grid.
     */
    @Override
    public int getRowCount() {
        return this.getGridDepth();
    }

    /**
     * One column per summary of the grid.
     */
    @Override
    public int getColumnCount() {
        return this.getSummaryCount();
    }

    public IGroupOptions getGroupOptions(int index) {
        CrystalAssert.assertTrue(index < this.groupOptions.size());
        return (GroupOptions2)this.groupOptions.get(index);
    }

    abstract void insertGroup(int index, GroupOptions2 group);

    abstract void addGroup(GroupOptions2 group);

    abstract void removeGroup(int index);

    void clearGroups() {
        GroupOptions2 ref;
        // Each group is taken off the list and then reset, in the loop's update step. Unlike
        // clearSummaryFields, it does not call removeDependent.
        for(Iterator it = this.groupOptions.iterator(); it.hasNext(); ref.reset()) {
            ref = (GroupOptions2)it.next();
            it.remove();
        }

    }

    @Override
    public int getValueCount() {
        return this.groupOptions.size();
    }

    /**
     * Adds the summaries' dependency fields first, then each group's, all into the same
     * caller-owned set.
     */
    @Override
    protected void collectDependencies(Set collection, DependencyFieldSetOptions options) {
        int summaryCount = this.summaryFields.size();

        for(int index = 0; index < summaryCount; ++index) {
            SummaryFieldDefinition ref = this.getSummaryField(index);
            FieldDefinition.buildDependencyFieldSet(ref, collection, options);
        }

        int index = 0;

        for(int groupCount = this.groupOptions.size(); index < groupCount; ++index) {
            GroupOptions2 ref = (GroupOptions2)this.getGroupOptions(index);
            ref.addDependencyFields(collection, options);
        }

    }

    @Override
    public boolean isTotalRow() {
        return true;
    }

    public boolean isHideWhenEmpty() {
        return this.hideWhenEmpty;
    }

    public void setHideWhenEmpty(boolean hideWhenEmpty) {
        this.hideWhenEmpty = hideWhenEmpty;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * False as soon as any group has no field or any summary entry is null; a grid with no groups
     * and no summaries is enabled.
     */
    @Override
    public boolean isEnabled() {
        int groupCount = this.groupOptions.size();
        int summaryFieldsCount = this.summaryFields.size();

        int index;
        for(index = 0; index < groupCount; ++index) {
            FieldDefinition fieldDef = this.getField(index);
            if (fieldDef == null) {
                return false;
            }
        }

        for(index = 0; index < summaryFieldsCount; ++index) {
            SummaryFieldDefinition summaryFieldDef = this.getSummaryField(index);
            if (summaryFieldDef == null) {
                return false;
            }
        }

        return true;
    }
}
