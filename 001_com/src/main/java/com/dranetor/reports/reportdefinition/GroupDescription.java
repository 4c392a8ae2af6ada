/*
 * Acts as an abstract IGroupOptions base in which most query methods are final and throw
 * UnsupportedOperationException. Subclasses therefore cannot answer those queries through this
 * type; they supply state only through the abstract setters. getFlags and getConditionFormulaField
 * stay overridable. Code holding a GroupDescription should set values and must not call the final
 * queries.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;

abstract class GroupDescription implements IGroupOptions
{
    /**
     * Returns whatever getSortOrderIndex yields, so the flags equal the sort order index unless a
     * subclass overrides this.
     */
    @Override
    public int getFlags()
    {
        return this.getSortOrderIndex();
    }

    /**
     * Final and always throwing, so every call on any instance fails at run time, and no subclass
     * can change that.
     */
    @Override
    public final boolean isConditionalGroup()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final FormulaFieldDefinition getFormulaField()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final FormulaFieldDefinition getGroupNameFormulaField()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isAscending()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final FormulaFieldDefinition getSelectionFormula()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getGroupCondition()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isKeepEmpty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void saveGroupOptions(ITslvOutputRecordArchive arc, IReportDefinition ireportdefinition)
        throws ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not an interface override, yet final like the rest, so row matching is never available
     * through this type.
     */
    public final boolean matchesRow(IRow row) throws FieldFetchException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean matchesIndexPairs(IntegerPairArray indexPairs)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the neighbouring queries this one is not final, so a subclass may return a real
     * condition formula.
     */
    @Override
    public FormulaFieldDefinition getConditionFormulaField()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Each setter below must be implemented by a subclass; together they are the only way this
     * type takes group state.
     */
    abstract void setValueRanges(ValueRangeList vrl);

    abstract void setGroupOrderFormulaDescription(FormulaDescription fd);

    abstract void setGroupNameFormulaDescription(FormulaDescription fd);

    abstract void setGroupFormula(FormulaFieldDefinition ffd);

    abstract void setHeaderFormula(FormulaFieldDefinition ffd);

    abstract void setConditionFormula(FormulaDescription fd);

    abstract void setSortFormula(ConditionalGroupSortFormulaFieldDefinition fieldDef);

    abstract void setShowGroupHeader(boolean showHeader);

    abstract void setHideDetails(boolean value);

    abstract void setRepeatHeader(boolean value);

    abstract void setGroupName(String name);

    abstract void setGroupType(GroupType type);

    abstract void setNameFormat(GroupNameFormat format);

    abstract void setGroupNumber(int groupNumber);

    abstract void setKeepTogether(boolean value);

    abstract void setOrderField(FieldDefinition orderType);

    abstract void setGroupField(FieldDefinition field);

    abstract void setGroupPairs(IntegerPairArray indexPairs);

    abstract void setSortIndex(int sortIndex);

    /**
     * The only public setter; the others are package-private.
     */
    public abstract void setSortDirection(SortDirection direction);

}
