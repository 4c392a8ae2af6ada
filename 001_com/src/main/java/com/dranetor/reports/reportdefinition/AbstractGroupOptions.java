package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;

/**
 * Base implementation of IGroupOptions for internal use. Its final
 * accessors are not supported and throw UnsupportedOperationException.
 */
abstract class AbstractGroupOptions implements IGroupOptions {

    /**
     * Sets the sort direction of the group.
     * @param direction
     */
    public abstract void setSortDirection(SortDirection direction);

    /**
     * This method is not supported.
     */
    public final FormulaDescription getSortFormula()
    {
        // The final methods below always throw, and subclasses cannot override them to supply a
        // value.
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final FormulaDescription getConditionFormula()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final boolean isRepeatHeader()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final boolean containsPair(IntegerPairArray rangePairInt32)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final void writeRecord(ITslvOutputRecordArchive archive,
            IReportDefinition reportDefinition)
        throws ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final boolean isSuppressEmpty()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final boolean isTopN()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported.
     */
    public final boolean matchesRow(IRow searchRow)
        throws FieldFetchException
    {
        throw new UnsupportedOperationException();
    }

    abstract void setOrderIndex(int orderIndex);

    /**
     * The order index is always reported as the group index.
     */
    public int getOrderIndex()
    {
        return getGroupIndex();
    }

    /**
     * This method is not supported.
     */
    public FormulaFieldDefinition getFormulaField()
    {
        // Unlike the final methods above, this one is not final, so a subclass may override it.
        throw new UnsupportedOperationException();
    }

    /**
     * The abstract package-private setters let code in this package fill an options object field
     * by field.
     */
    abstract void setConditionField(FieldDefinition parameterField);

    abstract void setGroupRanges(IntegerPairArray groupRanges);

    abstract void setKeepTogether(boolean keepTogether);

    abstract void setTopNCount(int topNCount);

    abstract void setNameFormat(GroupNameFormat nameFormat);

    abstract void setConditionalSortFormula(ConditionalGroupSortFormulaFieldDefinition sortFormula);

    abstract void setSortDescription(FormulaDescription definitionTextSort);

    abstract void setGroupType(GroupType groupType);

    abstract void setGroupName(String groupName);

    abstract void setRepeatOnPage(boolean repeatOnPage);

    abstract void setSuppressEmpty(boolean suppressEmpty);

    abstract void setOrderByTop(boolean orderByTop);

    abstract void setFormulaField(FormulaFieldDefinition formulaField);

    abstract void setConditionFormula(FormulaFieldDefinition conditionFormula);

    abstract void setGroupDescription(FormulaDescription definitionTextGroupField);

    abstract void setFormulaDescription(FormulaDescription definitionTextGroupField2);

    abstract void setValueRanges(ValueRangeList valueRanges);

    abstract void setGroupField(FieldDefinition groupField);
}
