/*
 * Gives IGroupOptions implementations a common base. A set of public queries and the archive save
 * are sealed as final and always throw UnsupportedOperationException, so no subclass can supply
 * them. The package-private abstract setters form the mutation contract that each concrete
 * subclass must fill in. getFormulaField also throws by default but stays overridable for
 * subclasses where a formula applies.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.collection.IntegerPairArray;

/**
 * This is the base class for various implementations of {@link IGroupOptions}.
 */
abstract class  GroupOptionsBase implements IGroupOptions
{
    /**
     * Each final method from here through matches throws UnsupportedOperationException on every
     * call, whatever its arguments, so no instance of any subclass can answer them.
     */
    public final FormulaFieldDefinition getFormulaFieldAlt() 
    { throw new UnsupportedOperationException(); }
    
    public final FormulaFieldDefinition getGroupNameFormulaField() 
    { throw new UnsupportedOperationException(); }
    
    public final boolean isSpecified() 
    { throw new UnsupportedOperationException(); }

    public final boolean isIndexEqual(IntegerPairArray i) 
    { throw new UnsupportedOperationException(); }

    /**
     * save throws before touching outputArchive, so nothing is written, and the declared
     * SaveLoadException and ArchiveException never arise from this body.
     */
    public final void save(ITslvOutputRecordArchive outputArchive, 
        IReportDefinition definition) 
        throws SaveLoadException, ArchiveException 
    { throw new UnsupportedOperationException(); }

    public final boolean isNoSort() 
    { throw new UnsupportedOperationException(); }

    public final boolean isEnabled() 
    { throw new UnsupportedOperationException(); }

    public final boolean matches(IFetchFieldValues container) 
        throws FieldFetchException 
    { throw new UnsupportedOperationException(); }

    /**
     * The abstract setters are package-private, so only code in this package can change group
     * options through them; each subclass decides how the value is stored.
     */
    abstract void setGroupName(String name);
    abstract void setGroupType(GroupType type);
    abstract void setCustomSort(boolean customSort);
    abstract void setGroupSortDirection(SortDirection sortDirection);
    abstract void setRepeatHeader(boolean repeatHeader);
    abstract void setKeepTogether(boolean keepTogether);
    abstract void setCondition(FormulaFieldDefinition condition);
    abstract void setConditionDescription(FormulaDescription formulaDesc);
    abstract void setSortField(FieldDefinition sortField);

    abstract void setSortFormulaField(FormulaFieldDefinition sortFormulaField);
    abstract void setSortFormula(
        ConditionalGroupSortFormulaFieldDefinition sortFormula);
    abstract void setSortDescription(FormulaDescription formulaDesc);
    abstract void setGroupField(FieldDefinition groupField);
    abstract void setHeaderDescription(FormulaDescription headerDescription);
    abstract void setValueRanges(ValueRangeList ranges);
    abstract void setKeepInOrder(boolean keepInOrder);
    abstract void setTopNCount(int count);
    abstract void setSortRanges(IntegerPairArray nTopNList);
    abstract void setSortOrder(int sortOrder);
    abstract void setNameFormat(GroupNameFormat nameFormat);

    /**
     * Returns the formula, if any, associated with this group.
     * Subclasses will override this where a formula applies.
     * @return the FormulaFieldDefinition used for this group if specified
     */
    public FormulaFieldDefinition getFormulaField()
    { throw new UnsupportedOperationException(); }
}
