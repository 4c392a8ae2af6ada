/*
 * Shared base for processing-plan formula fields. It adds to Field the formula type, a required
 * formula value type and the set of allowed ones, an evaluation type, a digest and a cacheable
 * flag. The stored evaluation type drives isAggregate, isDeferred and getEvaluationType in place
 * of Field's derived value. validate chains to Field's checks and then enforces that these values
 * are present and consistent with each other. Formula details such as text, validity and
 * dependencies are left abstract, compile and formulaInfoUpdated always throw, and saveRecord and
 * loadRecord nest Field's record inside this class's own.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.formulas.FormulaException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class FormulaFieldBase extends Field implements IFormulaField
{
    private FormulaType formulaType;
    private FormulaValueType requiredValueType;
    /**
     * Held as an unmodifiable set after construction or loading; the copy constructor shares it
     * with the source.
     */
    private Set<FormulaValueType> allowedValueTypes;
    private EvaluationType evaluationType;
    private FormulaDigest digest;
    private boolean cacheable;

    public FormulaFieldBase(String name, String formulaForm, FormulaType formulaType, EvaluationType evaluationType, boolean cacheable, FormulaDigest digest, FormulaValueType requiredFormulaValueType, Set<FormulaValueType> allowableFormulaValueTypes, String description, ValueType valueType, int size) throws DataProcessingException
    {
        super(name, formulaForm, description, valueType, size);

        this.formulaType     = formulaType;
        this.requiredValueType = requiredFormulaValueType;
        // Copies the caller's set, so later changes to it do not reach this field, and wraps the
        // copy so getAllowedFormulaValueTypes cannot be used to modify it. The argument must not
        // be null.
        this.allowedValueTypes = Collections.unmodifiableSet(new HashSet<FormulaValueType>(allowableFormulaValueTypes));
        this.evaluationType  = evaluationType;
        this.cacheable       = cacheable;
        this.digest          = digest;
    }

    public FormulaFieldBase(FormulaFieldBase source) throws DataProcessingException
    {
        super(source);

        this.formulaType       = source.formulaType;

        this.requiredValueType   = source.requiredValueType;
        // Sharing the set is possible because the source's set is already unmodifiable.
        this.allowedValueTypes   = source.allowedValueTypes;
        this.evaluationType    = source.evaluationType;
        this.digest            = source.digest;
        this.cacheable         = source.cacheable;
    }

    protected FormulaFieldBase()
    {
    }

    void validate() throws DataProcessingException
    {
        super.validate();

        // All four values are required; allowedValueTypes is checked separately below.
        if (evaluationType == null || formulaType == null || requiredValueType == null || digest == null)
        {
            throw new DataProcessingException("JRC00003358", null, DataProcessingResources.getFactory(), "InvalidFormula");
        }

        // Only CONSTANT and RECURRING are accepted, and these match isAggregate and isDeferred, so
        // a validated field is exactly one of aggregate or deferred.
        if (evaluationType != EvaluationType.CONSTANT &&
            evaluationType != EvaluationType.RECURRING )
        {
            throw new DataProcessingException("JRC00003359", null, DataProcessingResources.getFactory(), "InvalidEvaluationType", evaluationType);
        }

        // The required type must be one of the allowed types. For example, a required type missing
        // from a one-element allowed set throws here, and an empty set always fails.
        if (allowedValueTypes == null || !allowedValueTypes.contains(requiredValueType))
        {
            throw new DataProcessingException("JRC00003360", null, DataProcessingResources.getFactory(), "InvalidAllowableFormulaValueType");
        }

        // Only the listed formula type ids are accepted; any other id, such as 2 or 6, throws
        // InvalidFormulaType.
        switch (formulaType.getId())
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
                // all good
                break;

            default:
                throw new DataProcessingException("JRC00003361", null, DataProcessingResources.getFactory(), "InvalidFormulaType", formulaType);
        }
    }

    public Set<FormulaValueType> getAllowedFormulaValueTypes()
    {
        return allowedValueTypes;
    }

    public abstract boolean evaluateCondition(FormulaContext formulaContext) throws FormulaException;

    public abstract CachedFormulaField toCachedField() throws DataProcessingException;

    public FormulaDigest getDigest()
    {
        return digest;
    }

    public FormulaType getFormulaType()
    {
        return formulaType;
    }

    public boolean compareDigest(FormulaDigest formulaDigest)
    {
        // Relies on digest being non-null, which validate guarantees for a validated field.
        return digest.equals(formulaDigest);
    }

    public String getFormulaName()
    {
        // Calls the overridable getName, so a subclass that overrides getName also changes the
        // formula name.
        return getName();
    }

    public boolean canCacheEvaluationType()
    {
        return isCacheable();
    }

    /*
     * A processing-plan formula is built from a report-definition formula whose user functions,
     * SQL expressions and query parameters are already resolved into its code, and the plan
     * records no data aware retrieval or evaluation: none of these is set on a plan field.
     */
    public boolean hasUserFunction()
    {
        return false;
    }

    public boolean hasSQLExpression()
    {
        return false;
    }

    public boolean hasQueryParameter()
    {
        return false;
    }

    public boolean usesDataAwareRetrieval()
    {
        return false;
    }

    public boolean usesDataAwareEvaluation()
    {
        return false;
    }

    public abstract boolean isValid();

    public abstract boolean hasNoCode();

    public abstract String getText();

    public abstract boolean dependsOnGlobalVariables();

    public abstract boolean dependsOnSharedVariables();

    public abstract boolean dependsOnStringComparison();

    /**
     * Returns the stored type directly, replacing the value Field would derive from isAggregate
     * and isDeferred.
     */
    public EvaluationType getEvaluationType()
    {
        return evaluationType;
    }

    public boolean isAggregate()
    {
        return evaluationType == EvaluationType.CONSTANT;
    }

    public boolean isDeferred()
    {
        return evaluationType == EvaluationType.RECURRING;
    }

    public boolean isCustomFunction()
	{
    	return formulaType == FormulaType.customFunctionFormula;
    }

    public FormulaValueType getRequiredFormulaValueType()
    {
        return requiredValueType;
    }

    public void compile(FormulaContext formulaParsingContext) throws FormulaException
    {
        // A plan field is never compiled; every call throws FormulaException.
        throw new FormulaException("JRC00003362", null, DataProcessingResources.getFactory(), "CannotCompileFormula", null);
    }

    public void formulaInfoUpdated()
    {
        // Every call throws, so callers must not treat a plan field's FormulaInfo as updatable.
        throw new UnsupportedOperationException("Cannot call formulaInfoUpdated on DPOM formula field.");
    }

    public boolean isCacheable()
    {
        return cacheable;
    }

    void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // Field's record is written between this start and endRecord, followed by this class's
        // values; loadRecord reads the same sequence back.
        archive.startRecord(38, 3072, 4);

        super.saveRecord(archive);

        archive.storeEnum(getFormulaType        ().getId());
        archive.storeEnum(getRequiredFormulaValueType().value());

        // The count is written before the entries so that loadRecord knows how many to read.
        // HashSet iteration order may vary, which loadRecord tolerates because it rebuilds a set.
        archive.storeInt16s(allowedValueTypes.size());
        for (FormulaValueType value : allowedValueTypes)
        {
            archive.storeEnum(value.value());
        }

        archive.storeEnum(getEvaluationType().getCode());
        // The digest writes itself into this same record, and FormulaDigest.load reads it back
        // from the matching position.
        digest.store(archive);
        archive.storeBoolean(isCacheable());

        archive.endRecord();
    }

    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(38, 3072, 6);

        super.loadRecord(archive);

        formulaType        = FormulaType.fromId(archive.loadEnum());
        requiredValueType  = FormulaValueType.fromInt  (archive.loadEnum());

        // Rebuilt as a fresh HashSet and then wrapped as unmodifiable below, keeping the same
        // invariant the constructor sets up.
        allowedValueTypes = new HashSet<FormulaValueType>();
        int count = archive.loadInt16s();
        for (int i=0; i < count; i++)
        {
            FormulaValueType value = FormulaValueType.fromInt(archive.loadEnum());
            allowedValueTypes.add(value);
        }

        // With assertions enabled, duplicate entries in the archive leave the set smaller than
        // count and trip this assert.
        assert allowedValueTypes.size() ==  count;

        allowedValueTypes = Collections.unmodifiableSet(allowedValueTypes);

        evaluationType = EvaluationType.fromCode(archive.loadEnum());
        digest = FormulaDigest.load(archive);
        cacheable = archive.loadBoolean();

        archive.skipRestOfRecord();
    }

    /**
     * Comparing getClass keeps different subclasses apart. The allowed sets are compared with
     * EqualsUtil.containsAll rather than areEqual.
     */
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || (o.getClass() != this.getClass()))
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        FormulaFieldBase other = (FormulaFieldBase) o;

        return
            EqualsUtil.areEqual (cacheable,           other.cacheable          ) &&
            EqualsUtil.areEqual (digest,              other.digest             ) &&
            EqualsUtil.areEqual (evaluationType,      other.evaluationType     ) &&
            EqualsUtil.areEqual (formulaType,         other.formulaType        ) &&
            EqualsUtil.areEqual (requiredValueType,     other.requiredValueType    ) &&
            EqualsUtil.containsAll(allowedValueTypes, other.allowedValueTypes);
    }

    public int hashCode()
    {
        // Folds the same six properties that equals compares onto Field's hash with the multiplier
        // 31. The result is not cached here; FormulaField caches its own.
        int hashCode = super.hashCode();

        hashCode = 31 * hashCode + EqualsUtil.getHashCode(cacheable);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(digest);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(evaluationType);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaType);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(requiredValueType);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(allowedValueTypes);

        return hashCode;
    }
}
