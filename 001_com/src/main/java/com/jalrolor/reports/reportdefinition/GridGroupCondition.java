/*
 * Defines the grouping rule a GridGroup holds. Subclasses supply the grouped and sort fields,
 * reset, and both persistence formats. The base reports not unconditional, not sorted and not
 * special, and does nothing on group change or dependency collection. GridGroup resets the
 * condition when it is replaced or released, calls onGroupChanged after setLevel, and calls
 * collectDependencies from addDependencies.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

public abstract class GridGroupCondition {
    GridGroupCondition() {
    }

    abstract void reset();

    public abstract FieldDefinition getSortFieldDefinition();

    public abstract FieldDefinition getFieldDefinition();

    abstract void writeCondition(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException;

    abstract void readCondition(ITslvInputRecordArchive iTslvInputRecordArchive, IReportDefinition iReportDefinition, AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException;

    public abstract void save(IOutputArchive iOutputArchive) throws SaveLoadException, ArchiveException;

    public abstract void load(IInputArchive iInputArchive, IFieldManager iFieldManager, GridGroup gridGroup) throws SaveLoadException, ArchiveException;

    /**
     * Whether the condition groups on a field of its own.
     */
    public boolean hasConditionField() {
        return getFieldDefinition() != null;
    }

    /**
     * GridGroup.isSuppressed and isVoid treat a true result as suppressing the group.
     */
    public boolean isUnconditional() {
        return false;
    }

    public boolean isSortedGroup() {
        return false;
    }

    public boolean isSpecialGroup() {
        return false;
    }

    /**
     * GridGroup.setLevel calls this after storing the new level. The base ignores it.
     */
    void onGroupChanged(GridGroup gridGroup) {
    }

    void collectDependencies(Set set, boolean z) {
    }
}
