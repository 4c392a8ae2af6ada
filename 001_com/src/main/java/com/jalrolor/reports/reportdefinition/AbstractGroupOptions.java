/*
 * Declares the package-private setters through which concrete group-options classes are filled in.
 * It also fixes a set of IGroupOptions queries as final methods that throw
 * UnsupportedOperationException. Subclasses supply the setters and the rest of IGroupOptions, and
 * a caller that reaches one of the final methods gets the exception instead of a value.
 * getFormulaField is the one throwing method that stays overridable.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.collection.IntegerPairArray;

/**
 * This is an abstract class that represents the GroupOptions table.
 * It declares the internal setters, which concrete subclasses implement.
 * The IGroupOptions accessors below are not supported by this class and
 * throw UnsupportedOperationException.
 */
abstract class AbstractGroupOptions implements IGroupOptions
{
    //----------------------------------------------------------------------------------------------------------------------
    // definition of internal methods
    //----------------------------------------------------------------------------------------------------------------------
    abstract void storeSortDirection(SortDirection sortDirection);

    abstract void setTopNCount(int topNCount);

    abstract void setConditionField(FieldDefinition fieldDefinition);

    /**
     * Ranges arrive here as an IntegerPairArray, while setValueRangeList below takes a
     * ValueRangeList; the subclass decides how these two inputs relate.
     */
    abstract void setValueRanges(IntegerPairArray valueRanges);

    abstract void setKeepOrder(boolean keepOrder);

    abstract void setTopNLimit(int topNLimit);

    abstract void setNameFormat(GroupNameFormat groupNameFormat);

    abstract void setSortFormula(ConditionalGroupSortFormulaFieldDefinition sortFormula);

    /**
     * Condition setting has two entry points: setConditionField takes a field definition and this
     * one takes a formula description.
     */
    abstract void setConditionFormula(FormulaDescription formulaDescription);

    abstract void setGroupType(GroupType groupType);

    abstract void setGroupName(String groupName);

    abstract void setOrderByTopN(boolean orderByTopN);

    abstract void setShowTopNOnly(boolean showTopNOnly);

    abstract void setDiscardOthers(boolean discardOthers);

    abstract void setFormulaField(FormulaFieldDefinition formulaField);

    /**
     * Takes the same parameter type as setFormulaField but is a separate abstract method, used for
     * the percentage case.
     */
    abstract void setFormulaFieldForPercentage(FormulaFieldDefinition formulaField);

    abstract void setFormulaDescription(FormulaDescription formulaDescription);

    abstract void setSortFormulaDescription(FormulaDescription sortFormula);

    abstract void setValueRangeList(ValueRangeList valueRanges);

    abstract void setSortField(FieldDefinition sortField);

    //----------------------------------------------------------------------------------------------------------------------
    // unsupported access
    //----------------------------------------------------------------------------------------------------------------------
    public final FormulaFieldDefinition getHierarchyFormulaField()
    {
        throw new UnsupportedOperationException();
    }

    public final FormulaFieldDefinition getSortFormulaField()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean isTopN()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean replacePairs(IntegerPairArray oldPairs)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Final and throwing, so group options cannot be written to a record archive through this
     * type; the checked exceptions in the signature are never raised here.
     */
    public final void writeRecord(ITslvOutputRecordArchive archive, IReportDefinition rptDoc)
            throws SaveLoadException, ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    public final boolean isSuppressed()
    {
        throw new UnsupportedOperationException();
    }

    public final boolean isVisible()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The unchecked exception is thrown before any field values are fetched, so
     * FieldFetchException never comes from this method.
     */
    public final boolean hasValues(IFetchFieldValues fieldValues) throws FieldFetchException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the methods above, this one is not final: a subclass may override it, and only the
     * inherited version throws.
     */
    public FormulaFieldDefinition getFormulaField()
    {
        throw new UnsupportedOperationException();
    }

}
