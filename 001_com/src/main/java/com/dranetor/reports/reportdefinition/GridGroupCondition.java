package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * Rule that decides how a grid group (row or column) is formed. A group holds one condition;
 * the subclass supplies the fields, the options and their persistence. By default a condition
 * is not a special group.
 */
public abstract class GridGroupCondition
{
    GridGroupCondition()
    {
    }

    /**
     * Called when a group drops or replaces this condition.
     */
    abstract void resetOptions();

    /**
     * Called when the group holding this condition changed (its level or position), so the
     * condition can recompute what depends on the group.
     */
    abstract void updateGroupOptions(GridGroup group);

    public abstract FieldDefinition getGroupField();

    /**
     * The field shown in the group's field object.
     */
    public abstract FieldDefinition getColumnField();

    public abstract boolean hasSortOrder();

    public abstract boolean isSuppressed();

    public abstract boolean isDateGroup();

    public abstract boolean shouldStartNewPage();

    public abstract void collectFormulaFields(Set<FormulaFieldDefinitionBase> formulas, boolean isSaving);

    abstract void writeRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel reportContext)
        throws SaveLoadException, ArchiveException;

    /**
     * Must read exactly what writeRecords wrote.
     */
    abstract void readRecords(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, AreaPair.GroupAreaPair areaPair)
        throws SaveLoadException, ArchiveException;

    public abstract void save(IOutputArchive archive) throws SaveLoadException, ArchiveException;

    public abstract void load(IInputArchive archive, IFieldManager fieldManager, GridGroup group) throws SaveLoadException;

    public boolean isSpecialGroup()
    {
        return false;
    }

    /**
     * The group-name field the group is shown by, or null.
     */
    public abstract FieldDefinition getGroupNameField();

    public abstract boolean usesGroupNames();

    public abstract boolean isLabelSuppressed();

    /**
     * A shown label keeps the size of its text, so it takes a fixed share of the grid; a
     * suppressed label takes none.
     */
    public boolean hasFixedLabelSize()
    {
        return !isLabelSuppressed();
    }
}
