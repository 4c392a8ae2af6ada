/*
 * Wraps a field definition so it can serve as a grid's grouping field. Nearly every name, type and
 * trait query is forwarded to the wrapped field, and the wrapper adds only a flag used during
 * dependency collection. Calls that change the name, cached ID, type, size or alias, and
 * clearCache, act on both the wrapper's inherited state and the wrapped field, so the two stay
 * alike. Equality and hashing follow the wrapped field, so two wrappers of one field count as the
 * same. The field ID is not available, and dependency collection passes through to the wrapped
 * field while guarding against re-entry.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

import java.util.List;
import java.util.Set;

/**
 * GridGroupingFieldDefinition is a special wrapper around field definition which is being
 * used as a grouping field in a grid. This is not directly serializable. it wraps
 * whatever field definition is being used as a grouping point.
 */
public class GridGroupingFieldDefinition extends FieldDefinition
{
    
    /**
     * This field definition instance is wrapped
     */
    private final FieldDefinition innerField;
    
    /**
     * Used to prevent stack overflow during circular dependency search
     */
    private boolean resolving = false;

    /**
     * Creates a new field definition and wraps an existing one inside
     * @param f The field definition to wrap
     */
    public GridGroupingFieldDefinition(FieldDefinition f)
    {
        // Builds the base state from the wrapped field; innerField then keeps the reference itself
        // for the delegating methods below.
        super(f);
        this.innerField = f;
        
        // Calls the base setter directly, because this class's own setValueType override would run
        // the assertion and write the type back into the wrapped field; going to super stores the
        // wrapped field's type in the inherited state only.
        super.setValueType(innerField.getValueType());
        
        // register this wrapper with the wrapped field
        this.innerField.addDependent(this);
    }


    
    /**
     * Delegates to the wrapped field.
     */
    @Override
    public boolean isPersistent()
    {
        // The boolean traits from here on report the wrapped field's answer unchanged, so the
        // wrapper behaves like that field wherever they are tested.
        return innerField.isPersistent();
    }

    @Override
    public boolean isNullable()
    {
        return innerField.isNullable();
    }

    @Override
    public boolean isSortable()
    {
        return innerField.isSortable();
    }

    @Override
    public boolean isGroupable()
    {
        return innerField.isGroupable();
    }

    @Override
    public boolean isFormulaReferenced()
    {
        return innerField.isFormulaReferenced();
    }

    @Override
    public boolean isSpecial()
    {
        return innerField.isSpecial();
    }

    /**
     * Grouping fields have no field ID.
     */
    @Override
    public FieldID getFieldID()
    {
        // Any caller asking a grouping wrapper for its ID gets UnsupportedOperationException, so
        // code that handles mixed field definitions has to check for this class first.
        throw new java.lang.UnsupportedOperationException();
    }

    
    @Override
    int identityHash()
    {
        // The hash depends only on the wrapped field: two wrappers around the same field both give
        // 17 * 37 = 629 plus that field's hash code, which matches identityEquals below.
        return 17 * 37 + EqualsUtil.getHashCode(innerField);
    }

    
    @Override
    boolean identityEquals(Object that)
    {
        // Requires the exact same class, so neither a subclass instance nor the bare wrapped field
        // ever equals a wrapper, even though the hash comes from the wrapped field.
        if (that == null || this.getClass() != that.getClass())
            return false;
        
        GridGroupingFieldDefinition thatgf = (GridGroupingFieldDefinition)that;
        // Two wrappers are equal when their wrapped fields are equal per EqualsUtil, whatever each
        // wrapper holds in its inherited state.
        return EqualsUtil.areEqual(thatgf.innerField, innerField);
    }

    
    /**
     * A grid grouping field can be summarized when the field it wraps can; the same holds for
     * subtotals and grand totals of it.
     */
    public boolean canBeSummarized()
    {
        // Asks the wrapped field's isSummarizable rather than the inherited one, so the answer
        // follows the wrapped field.
        return getWrapped().isSummarizable();
    }

    public boolean canBeSubtotalled()
    {
        // Subtotals and grand totals give the same answer as summarizing; neither has a separate
        // rule.
        return canBeSummarized();
    }

    public boolean canBeGrandTotalled()
    {
        return canBeSummarized();
    }

    public FieldDefinition getWrapped()
    {
        return innerField;
    }


    
    @Override
    public String toString()
    {
        // Prints as the wrapped field, so text output shows no sign of the wrapper.
        return innerField.toString();
    }

    
    @Override
    public IFieldManager getFieldManager()
    {
        return innerField.getFieldManager();
    }

    
    @Override
    public FieldDefinitionType getFieldDefinitionType()
    {
        return innerField.getFieldDefinitionType();
    }

    
    @Override
    public String getName()
    {
        // Names are read from the wrapped field, so renaming the wrapped field directly shows here
        // at once.
        return innerField.getName();
    }
    
    
    @Override
    void setName(String newName)
    {
        // Every call passes false to the assertion helper. The name is then still stored on both
        // the inherited state and the wrapped field, which renames the wrapped field for
        // everything that holds it.
        CrystalAssert.ASSERT(false);
        super.setName(newName);
        innerField.setName(newName);
    }
    
    
    @Override
    void setCachedId(String cachedID)
    {
        // Unlike the other setters, this one makes no assertion call; the cached ID goes to the
        // inherited state and to the wrapped field alike.
        super.setCachedId(cachedID);
        innerField.setCachedId(cachedID);
    }
    
    
    @Override
    void clearCache()
    {
        CrystalAssert.ASSERT(false);
        // Clears the inherited cache and then the wrapped field's, so a clear through the wrapper
        // also reaches the wrapped field.
        super.clearCache();
        innerField.clearCache();
    }
    
    
    @Override
    public String getFormulaName()
    {
        return innerField.getFormulaName();
    }

    @Override
    String getRawName()
    {
        return innerField.getRawName();
    }

    @Override
    public String getBaseName()
    {
        return innerField.getBaseName();
    }

    @Override
    public String getFormulaForm()
    {
        return innerField.getFormulaForm();
    }

    @Override
    public String getDisplayText()
    {
        return innerField.getDisplayText();
    }
    
    
    @Override
    public String getNameFor(boolean inDatabaseColPriority)
    {
        return innerField.getNameFor(inDatabaseColPriority);
    }

    
    @Override
    public com.dranetor.reports.common.value.ValueType getBaseType()
    {
        return innerField.getBaseType();

    }

    
    @Override
    public boolean isDatabaseField()
    {
        return innerField.isDatabaseField();
    }

    
    /**
     * Delegates to the wrapped field's isPlaceholder.
     */
    @Override
    boolean isPlaceholder()
    {
        return innerField.isPlaceholder();
    }

    
    @Override
    public boolean isFormulaField()
    {
        return innerField.isFormulaField();

    }

    
    @Override
    public boolean isFormatFormulaField()
    {
        return innerField.isFormatFormulaField();
    }

    
    @Override
    public boolean isParameterField()
    {
        return innerField.isParameterField();
    }

    
    @Override
    public boolean isSummary()
    {
        return innerField.isSummary();
    }

    
    @Override
    public boolean isSpecialVarField()
    {
        return innerField.isSpecialVarField();
    }

    
    @Override
    public boolean isGroupNameField()
    {
        return innerField.isGroupNameField();
    }

    
    @Override
    public boolean isRunningTotalField()
    {
        return innerField.isRunningTotalField();
    }

    
    @Override
    public boolean isHierarchicalField()
    {
        return innerField.isHierarchicalField();
    }

    
    @Override
    public boolean isSqlExpressionField()
    {
        return innerField.isSqlExpressionField();
    }

    
    @Override
    public boolean isGridFormulaField()
    {
        return innerField.isGridFormulaField();
    }

    
    @Override
    public boolean isCrossTabField()
    {
        return innerField.isCrossTabField();
    }

    
    @Override
    public boolean isTemplateField()
    {
        return innerField.isTemplateField();
    }

    
    @Override
    public boolean isDeferredFlag()
    {
        return innerField.isDeferredFlag();
    }

    
    @Override
    public boolean isCustomFunctionField()
    {
        return innerField.isCustomFunctionField();
    }

    
    @Override
    public com.dranetor.reports.common.value.ValueType getValueType()
    {
        // Reads the type from the wrapped field, so the value stored in the constructor is not
        // what callers see once the wrapped field's type changes.
        return innerField.getValueType();
    }

    
    @Override
    public void setValueType(com.dranetor.reports.common.value.ValueType valueType)
    {
        CrystalAssert.ASSERT(false);
        // After the assertion call, changes the wrapped field's type as well, so every user of
        // that field sees the new type.
        super.setValueType(valueType);
        innerField.setValueType(valueType);
    }
    
    
    @Override
    public com.dranetor.reports.common.value.ValueType getBaseValueType()
    {
        return innerField.getBaseValueType();
    }
    
    
    @Override
    void setFormulaValueType(FormulaValueType formulaValueType)
    {
        CrystalAssert.ASSERT(false);
        super.setFormulaValueType(formulaValueType);
        innerField.setFormulaValueType(formulaValueType);
    }


    
    @Override
    public boolean isRange()
    {
        return innerField.isRange();
    }

    
    @Override
    public boolean isArray()
    {
        return innerField.isArray();
    }

    
    @Override
    public boolean isRangeArray()
    {
        return innerField.isRangeArray();
    }

    
    @Override
    public boolean isNumeric()
    {
        return innerField.isNumeric();
    }

    
    @Override
    public boolean isMemo()
    {
        return innerField.isMemo();
    }

    
    @Override
    public boolean isBlob()
    {
        return innerField.isBlob();
    }

    
    @Override
    public boolean isBlobType()
    {
        return innerField.isBlobType();
    }


    
    @Override
    public EvaluationType getEvaluationType()
    {
        return innerField.getEvaluationType();
    }

    
    @Override
    public boolean isConstant()
    {
        return innerField.isConstant();
    }

    
    @Override
    public boolean isEvaluatedWhileReadingRecords()
    {
        return innerField.isEvaluatedWhileReadingRecords();
    }

    
    @Override
    public boolean isEvaluatedWhilePrintingRecords()
    {
        return innerField.isEvaluatedWhilePrintingRecords();
    }

    
    @Override
    public boolean isNumericEvaluated()
    {
        return innerField.isNumericEvaluated();
    }

    
    @Override
    public boolean isPlainEvaluated()
    {
        return innerField.isPlainEvaluated();
    }

    
    @Override
    public boolean isPlainEvaluatedFlag()
    {
        return innerField.isPlainEvaluatedFlag();
    }

    
    @Override
    public int getNBytes()
    {
        return innerField.getNBytes();
    }

    
    @Override
    public void setDataSize(int size)
    {
        // Follows the same pattern for the data size: both sides are set to the same value.
        CrystalAssert.ASSERT(false);
        super.setDataSize(size);
        innerField.setDataSize(size);
    }

    
    @Override
    public int getMaxDataSize()
    {
        return innerField.getMaxDataSize();
    }

    
    @Override
    void updateMaxDataSize(int oppositeNBytes)
    {
        CrystalAssert.ASSERT(false);
        super.updateMaxDataSize(oppositeNBytes);
        // Passes the opposite byte count unchanged to both the inherited state and the wrapped
        // field.
        innerField.updateMaxDataSize(oppositeNBytes);
    }

    
    @Override
    void collectReferences(List<FieldDefinitionReference> references)
            throws ArchiveException, SaveLoadException
    {
        // Adds the wrapped field's references, not a reference to the wrapper itself.
        innerField.collectReferences(references);
    }

 

    @Override
    public String getSecondaryName()
    {
        return innerField.getSecondaryName();
    }

    
    @Override
    public String getBaseNameFor(boolean isSummary)
    {
        return innerField.getBaseNameFor(isSummary);
    }

    
    @Override
    public String getAliasOrName()
    {
        return innerField.getAliasOrName();
    }

    
    @Override
    String stripLeadingChar(char ch)
    {
        return innerField.stripLeadingChar(ch);
    }

    
    @Override
    public void setAlias(String newAlias)
    {
        CrystalAssert.ASSERT(false);
        // Sets the alias on both sides after the assertion call, so the wrapped field's alias
        // changes too.
        super.setAlias(newAlias);
        innerField.setAlias(newAlias);
    }

    
    @Override
    public boolean isReadOnly()
    {
        return innerField.isReadOnly();
    }

    
    @Override
    public boolean isSystemField()
    {
        return innerField.isSystemField();
    }

    
    @Override
    public com.dranetor.reports.common.value.ValueType getEffectiveType()
    {
        return innerField.getEffectiveType();
    }

    
    @Override
    public boolean isHidden()
    {
        return innerField.isHidden();
    }

 

    
    @Override
    public void collectInto(Set<FieldDefinition> fields, DependencyFieldSetOptions flags)
            throws DependencyCycleException
    {
        try
        {
            // resolving is set only while a collectInto call is in progress. Finding it set means
            // the walk through the wrapped field's dependencies has come back to this wrapper, so
            // throwCycle is called instead of recursing without end.
            if (resolving)
            {
                throwCycle();
            }  
            //prevent stack overflow due to circular dep.
            resolving = true;
            innerField.collectInto(fields, flags);
        }
        finally
        {
            // Resetting the flag in finally means an exception from the wrapped field's collection
            // leaves the wrapper ready for a later call.
            resolving = false;
        }
    }

    
    /**
     * Checks whether the wrapped field is in the given set.
     */
    @Override
    public boolean isInSet(Set<FieldDefinition> aSet)
    {
        CrystalAssert.ASSERT(false);
        // Tests membership of the wrapped field rather than the wrapper, so a set built from plain
        // field definitions finds it; the assertion call runs first on every use.
        return aSet.contains(innerField);
    }

    
    @Override
    public boolean isEnabled()
    {
        // The enabled and obsolete states are also the wrapped field's own.
        return innerField.isEnabled();
    }

    
    @Override
    public boolean isObsolete()
    {
        return innerField.isObsolete();
    }
}
