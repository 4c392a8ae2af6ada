/*
 * Defines a report field that summarizes another field, and optionally a second field, with an
 * operation chosen by its code. From the operation and the summarized field it derives its own
 * value type and size. The constructor and setters attach the fields through swapDefinition and
 * then recompute the type, which may notify dependents. onDependeeChanged reacts when either field
 * is deleted or changes type or size. Records are written by writeRecord and read by readRecord,
 * which either resolves fields at once or queues references that addDependencyList resolves
 * afterwards.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeDataSize;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SummaryFieldDefinitionBase extends FieldDefinition implements IDependeeChangedListener {
    /**
     * The summarized field; when null, updateValueType falls back to a string type, and
     * getFormulaForm and saveType dereference it for most operations.
     */
    protected FieldDefinition field = null;
    protected SummaryOperation operation = null;
    /**
     * Used in the formula text only by correlation, covariance and weightedAverage; it may be the
     * same object as field.
     */
    protected FieldDefinition secondField = null;
    /**
     * Value of N or P, shown in the formula and description only for the pthPercentile,
     * nthLargest, nthSmallest and nthMostFrequent codes (14, 15, 16, 18).
     */
    protected int parameter = 0;
    /**
     * Only meaningful while summaryType is not NONE; setSummaryType resets it to 0 when the type
     * becomes NONE.
     */
    protected int percentBase = 0;
    protected HierarchicalSummaryType hierarchicalType = null;
    /**
     * NONE means a plain summary; any other value makes isPercentage() true.
     */
    protected SummaryType summaryType = SummaryType.NONE;
    /**
     * Set while addToDependencySet is running, so that re-entering the walk through a cycle is
     * detected.
     */
    private boolean inDependencyWalk = false;

    protected SummaryFieldDefinitionBase(FieldManagerBase manager) {
        super(manager);
    }

    /**
     * Uses the defaults of a plain summary: DEFAULT hierarchy, SummaryType.NONE and a percentBase
     * of 0.
     */
    SummaryFieldDefinitionBase(FieldManagerBase manager, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondField, int parameter) {
        this(manager, summarizedField, operation, secondField, parameter, SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT, SummaryFieldDefinitionBase.SummaryType.NONE, 0);
    }

    SummaryFieldDefinitionBase(FieldManagerBase manager, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondField, int parameter, HierarchicalSummaryType hierarchicalType, SummaryType summaryType, int percentBase) {
        super(manager);
        this.operation = operation;
        this.parameter = parameter;
        this.hierarchicalType = hierarchicalType;
        this.summaryType = summaryType;
        this.percentBase = percentBase;
        // when both fields are the same, the listener is registered only once
        SummaryFieldDefinitionBase secondListener = summarizedField == secondField ? null : this;
        // The second field is attached before field, and both are attached before updateValueType,
        // which reads field and operation.
        this.secondField = swapDefinition(this.secondField, secondField, secondListener);
        this.field = swapDefinition(this.field, summarizedField, this);
        this.updateValueType();
    }

    @Override
    void reattachDependees() {
        // Uses the same rule as the constructor: null is passed as the listener for the second
        // slot when both slots hold the same object, and no new definition is given for either
        // slot.
        SummaryFieldDefinitionBase secondListener = this.field == this.secondField ? null : this;
        this.secondField = swapDefinition(this.secondField, (FieldDefinition)null, (Object)secondListener);
        this.field = swapDefinition(this.field, (FieldDefinition)null, (Object)this);
    }

    private void updateValueType() {
        // With no summarized field the summary becomes a string of size 131070, whatever the
        // operation.
        if (this.field == null) {
            this.setValueType(ValueType.stringType);
            this.size = 131070;
        } else {
            // The operation must be non-null from here on. For example, Sum (code 0) over a
            // currency field gives currencyType when it is not a percentage, and numberType once
            // summaryType is anything but NONE.
            switch(this.operation.getCode()) {
                case 0:
                case 1:
                    if (!this.isPercentage() && this.field.getValueType() == ValueType.currencyType) {
                        this.setValueType(ValueType.currencyType);
                    } else {
                        this.setValueType(ValueType.numberType);
                    }

                    this.size = Utils.getValueSize(this.getValueType());
                    break;
                // Variance, PopulationVariance, Correlation and Covariance always produce a
                // number, whatever the field type.
                case 2:
                case 7:
                case 10:
                case 11:
                    this.setValueType(ValueType.numberType);
                    this.size = Utils.getValueSize(this.getValueType());
                    break;
                // StdDev, PopulationStdDev, WeightedAverage, Median and PthPercentile keep
                // currencyType for a currency field and give numberType for any other field.
                case 3:
                case 8:
                case 12:
                case 13:
                case 14:
                    if (this.field.getValueType() != ValueType.currencyType) {
                        this.setValueType(ValueType.numberType);
                    } else {
                        this.setValueType(ValueType.currencyType);
                    }

                    this.size = Utils.getValueSize(this.getValueType());
                    break;
                // Code 19 leaves both the current type and the current size untouched.
                case 19:
                    break;
                default:
                    throw new IllegalStateException("No case statement for summary operation " + this.operation);
                case 4:
                case 5:
                    // Maximum and minimum keep the field's own type and size unless they are a
                    // percentage, or the field answers true to isArrayType() and its type is not currencyType.
                    if (this.isPercentage() || this.field.getValueType() != ValueType.currencyType && this.field.isArrayType()) {
                        this.setValueType(ValueType.numberType);
                        this.size = Utils.getValueSize(this.getValueType());
                    } else {
                        this.setValueType(this.field.getValueType());
                        this.size = this.field.getSize();
                    }
                    break;
                // Count and DistinctCount read the summary's own current type rather than the
                // field's: int32uType is kept if it is already set, and otherwise int32sType is
                // used. Percentages become numberType instead.
                case 6:
                case 9:
                    if (this.isPercentage()) {
                        this.setValueType(ValueType.numberType);
                        this.size = Utils.getValueSize(this.getValueType());
                    } else {
                        this.setValueType(this.getValueType() == ValueType.int32uType ? ValueType.int32uType : ValueType.int32sType);
                        this.size = Utils.getValueSize(this.getValueType());
                    }
                    break;
                // NthLargest, NthSmallest, Mode and NthMostFrequent copy the field's type and size
                // when the field is currency or isArrayType() is false, and otherwise fall back to
                // numberType.
                case 15:
                case 16:
                case 17:
                case 18:
                    if (this.field.getValueType() == ValueType.currencyType || !this.field.isArrayType()) {
                        this.setValueType(this.field.getValueType());
                        this.size = this.field.getSize();
                    } else {
                        this.setValueType(ValueType.numberType);
                        this.size = Utils.getValueSize(this.getValueType());
                    }
                    break;
                case 20:
                    // Code 20 uses the field's base value type, so its size comes from Utils
                    // rather than from the field.
                    ValueType type = this.field.getBaseValueType();
                    this.setValueType(type);
                    this.size = Utils.getValueSize(type);
            }

        }
    }

    /**
     * Change events go out only when something differs: a type change sends VALUE_TYPE_CHANGED with the old type,
     * otherwise a size change sends DATA_SIZE_CHANGED with the old size.
     */
    private void refreshValueType() {
        // Both the old and the new type are compared as base types, so a change that keeps the
        // base type only reports a size change.
        ValueType oldType = this.valueType.getBaseType();
        int oldSize = this.size;
        this.updateValueType();
        if (oldType != this.getBaseValueType()) {
            this.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldType);
        } else if (oldSize != this.size) {
            this.notifyDependents(ChangeType.DATA_SIZE_CHANGED, new ChangeDataSize(oldSize));
        }

    }

    @Override
    public boolean isEvaluatedInGroup() {
        return true;
    }

    /**
     * May return null after the field has been deleted or cleared through addDependencyList.
     */
    public FieldDefinition getField() {
        return this.field;
    }

    void setField(FieldDefinition newField) {
        // Setting the same object again does nothing, so no recompute and no notification happen.
        if (this.field != newField) {
            // When field and secondField are one object, a single registration serves both slots,
            // so detaching field would also drop the second slot's listener.
            boolean sharedWithSecond = this.field == this.secondField && this.secondField != null;
            this.field = swapDefinition(this.field, (FieldDefinition)null, (Object)this);
            if (sharedWithSecond) {
                // Registers this summary on the second field again so that it keeps being notified
                // after field is detached.
                this.secondField.addDependent(this);
            }

            // When the new field is already the second field, null is passed as the listener
            // because the second slot already holds the registration.
            SummaryFieldDefinitionBase listener = newField == this.secondField ? null : this;
            this.field = swapDefinition(this.field, newField, listener);
            this.refreshValueType();
        }
    }

    public SummaryOperation getOperation() {
        return this.operation;
    }

    void setOperation(SummaryOperation operation) {
        // The value type is recomputed and dependents are notified every time, even if the same
        // operation is passed in.
        this.operation = operation;
        this.refreshValueType();
    }

    /**
     * Counts ROW, COL and OTHER alike, unlike SummaryType.isPercentage(), which is true only for
     * ROW and COL.
     */
    public boolean isPercentage() {
        return this.summaryType != SummaryFieldDefinitionBase.SummaryType.NONE;
    }

    @Override
    public void onDependeeChanged(Object source, ChangeType change, Object data) {
        // Events from any other source are ignored.
        if (source == this.field || source == this.secondField) {
            FieldDefinition changedField = (FieldDefinition)source;
            // Computed before either slot changes, so the second slot is detached with the same
            // listener value that was used to attach it.
            SummaryFieldDefinitionBase secondListener = this.field == this.secondField ? null : this;
            // On deletion of either field both slots are detached, the DELETED event is passed on,
            // and the summary removes itself from the manager's summaryFields; no type recompute
            // follows.
            if (change == ChangeType.DELETED) {
                this.field = swapDefinition(this.field, (FieldDefinition)null, (Object)this);
                this.secondField = swapDefinition(this.secondField, (FieldDefinition)null, (Object)secondListener);
                this.notifyDependentsOfType(ChangeType.DELETED);
                this.fieldManager.summaryFields.remove(this);
            } else if (change == ChangeType.VALUE_TYPE_CHANGED || change == ChangeType.DATA_SIZE_CHANGED) {
                // A currency field of either slot forces the operation back to count, drops the
                // second field and clears parameter. For example, an average whose field turns
                // into currency becomes a count with parameter 0.
                if (changedField.isCurrencyType()) {
                    this.operation = SummaryOperation.count;
                    this.secondField = swapDefinition(this.secondField, (FieldDefinition)null, (Object)secondListener);
                    this.parameter = 0;
                } else if ((this.operation == SummaryOperation.sum || this.operation == SummaryOperation.average || this.operation == SummaryOperation.sampleVariance || this.operation == SummaryOperation.sampleStandardDeviation || this.operation == SummaryOperation.populationVariance || this.operation == SummaryOperation.populationStandardDeviation || this.operation == SummaryOperation.correlation || this.operation == SummaryOperation.covariance || this.operation == SummaryOperation.weightedAverage || this.operation == SummaryOperation.median || this.operation == SummaryOperation.pthPercentile) && !changedField.isArrayType()) {
                    this.operation = SummaryOperation.count;
                    this.secondField = swapDefinition(this.secondField, (FieldDefinition)null, (Object)secondListener);
                    this.parameter = 0;
                }

                this.refreshValueType();
            }
        }

    }

    public FieldDefinition getSecondField() {
        return this.secondField;
    }

    /**
     * No type recompute follows, because updateValueType reads only field and operation.
     */
    void setSecondField(FieldDefinition newField) {
        if (this.secondField != newField) {
            // Mirrors setField: when both slots share one object, field must be registered again
            // after the second slot is detached.
            boolean sharedWithField = this.field == this.secondField && this.secondField != null;
            this.secondField = swapDefinition(this.secondField, (FieldDefinition)null, (Object)this);
            if (sharedWithField) {
                this.field.addDependent(this);
            }

            // Null is passed as the listener when the new second field is already field, because
            // field's registration covers both slots.
            SummaryFieldDefinitionBase listener = this.field == newField ? null : this;
            this.secondField = swapDefinition(this.secondField, newField, listener);
        }
    }

    public int getParameter() {
        return this.parameter;
    }

    void setParameter(int parameter) {
        // Changes only the formula and description text; the value type does not depend on the
        // parameter.
        this.parameter = parameter;
    }

    @Override
    public String getFormulaForm() {
        // The result is the prefix followed by the field's formula. For example, code 15 with
        // parameter 3 gives the prefix "NthLargest (3, ".
        String parameterText = String.valueOf(this.parameter);
        String prefix;
        switch(this.operation.getCode()) {
            case 0:
                prefix = "Sum (";
                break;
            case 1:
                prefix = "Average (";
                break;
            case 2:
                prefix = "Variance (";
                break;
            case 3:
                prefix = "StdDev (";
                break;
            case 4:
                prefix = "Maximum (";
                break;
            case 5:
                prefix = "Minimum (";
                break;
            case 6:
                prefix = "Count (";
                break;
            case 7:
                prefix = "PopulationVariance (";
                break;
            case 8:
                prefix = "PopulationStdDev (";
                break;
            case 9:
                prefix = "DistinctCount (";
                break;
            case 10:
                prefix = "Correlation (";
                break;
            case 11:
                prefix = "Covariance (";
                break;
            case 12:
                prefix = "WeightedAverage (";
                break;
            case 13:
                prefix = "Median (";
                break;
            case 14:
                prefix = "PthPercentile (" + parameterText + ", ";
                break;
            case 15:
                prefix = "NthLargest (" + parameterText + ", ";
                break;
            case 16:
                prefix = "NthSmallest (" + parameterText + ", ";
                break;
            case 17:
                prefix = "Mode (";
                break;
            case 18:
                prefix = "NthMostFrequent (" + parameterText + ", ";
                break;
            // Code 19 and unknown codes assert and log before returning an empty string, while
            // code 20 returns an empty string with no assert or log.
            case 19:
            default:
                CrystalAssert.a(false);
                Logger.getLogger("com.jalrolor.reports.printengine.SummaryFieldBase").error("Unknown summary operation in getFormulaForm");
                return "";
            case 20:
                return "";
        }

        String formula = this.field.getFormulaForm();
        // An empty formula for the summarized field gives an empty result, and then the second
        // field is never consulted.
        if ("".equals(formula)) {
            return "";
        } else {
            formula = prefix + formula;
            // For the two-field operations, the second formula follows a comma; a null second
            // field leaves nothing after ", ".
            if (this.operation == SummaryOperation.correlation || this.operation == SummaryOperation.covariance || this.operation == SummaryOperation.weightedAverage) {
                String secondFormula = this.secondField != null ? this.secondField.getFormulaForm() : "";
                formula = formula + ", " + secondFormula;
            }

            return formula;
        }
    }

    public int getPercentBase() {
        return this.percentBase;
    }

    void setPercentBase(int percentBase) {
        this.percentBase = percentBase;
    }

    public SummaryType getSummaryType() {
        return this.summaryType;
    }

    void setSummaryType(SummaryType summaryType) {
        this.summaryType = summaryType;
        // Only percentBase is reset here; the value type is not recomputed.
        if (this.summaryType == SummaryFieldDefinitionBase.SummaryType.NONE) {
            this.percentBase = 0;
        }

    }

    public HierarchicalSummaryType getHierarchicalType() {
        return this.hierarchicalType;
    }

    /**
     * A hierarchical summary covers all levels of the hierarchy.
     */
    public boolean isAllLevels() {
        return this.hierarchicalType == HierarchicalSummaryType.HIERARCHICAL;
    }

    void setHierarchicalType(HierarchicalSummaryType hierarchicalType) {
        this.hierarchicalType = hierarchicalType;
    }

    public int getDefaultIndex() {
        return -1;
    }

    @Override
    public boolean isReferenced() {
        CrystalAssert.a(this.field != null);
        // True only when the summarized field has a string base type and the operation returns one
        // of its values: maximum, minimum, nthLargest, nthSmallest, mode or nthMostFrequent.
        return this.field != null && this.field.getBaseValueType() == ValueType.stringType && (this.operation == SummaryOperation.maximum || this.operation == SummaryOperation.minimum || this.operation == SummaryOperation.nthLargest || this.operation == SummaryOperation.nthSmallest || this.operation == SummaryOperation.mode || this.operation == SummaryOperation.nthMostFrequent);
    }

    @Override
    void addDependencyList(List references) throws SaveLoadException {
        // Each reference must belong to this summary; its type and index are resolved through the
        // manager, and a failed lookup throws SaveLoadException.
        for(int index = 0; index < references.size(); ++index) {
            FieldDefinitionReference reference = (FieldDefinitionReference)references.get(index);
            CrystalAssert.a(reference != null);
            CrystalAssert.a(this == reference.definition, "Failed Assert: this == fieldRef.definition");
            FieldDefinitionArchiver manager = (FieldDefinitionArchiver)this.getFieldManager();
            CrystalAssert.a(manager != null);
            FieldDefinition definition = null;
            // A reference whose index is maxByteSize stays unresolved, which clears that slot to null.
            if (reference.index != maxByteSize) {
                definition = manager.getFieldByType(reference.type, reference.index);
                if (definition == null) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
                }

                CrystalAssert.a(definition != null);
            }

            // The first reference fills field and the second fills secondField; any further
            // references are resolved but not stored.
            if (index == 0) {
                this.setField(definition);
            } else if (index == 1) {
                this.setSecondField(definition);
            }
        }

    }

    @Override
    public void addToDependencySet(Set set, DependencyFieldSetOptions options) throws DependencyCycleException {
        // The flag is cleared in finally, so a thrown cycle exception does not leave this summary
        // marked as in a walk.
        try {
            // re-entering while already collecting means a dependency cycle
            if (this.inDependencyWalk) {
                this.throwDependencyCycle();
            }

            this.inDependencyWalk = true;
            super.addToDependencySet(set, options);
            // The summarized fields are added only when the options ask for groups.
            if (options.includeGroups) {
                collectDependencies(this.field, set, options);
                collectDependencies(this.secondField, set, options);
            }
        } finally {
            this.inDependencyWalk = false;
        }

    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
        // The summary's own change notifications are not sent while the type is swapped below.
        archive.startRecord(126, 1792, 4);
        ValueType savedType = null;
        int savedSize = -1;
        // For example, a ROW percentage of count is written as int32sType, along with the size
        // that Utils gives for that type.
        ValueType effectiveType = getEffectiveValueType(this);
        // the record holds the effective type; the current type is restored after writing
        if (effectiveType != this.valueType) {
            savedType = this.valueType;
            savedSize = this.size;
            this.valueType = effectiveType;
            this.size = Utils.getValueSize(this.valueType);
        }

        // The base record is written with the effective type and size; the real type and size are
        // put back right after.
        super.writeRecord(archive);
        if (savedType != null) {
            this.valueType = savedType;
            this.size = savedSize;
        }

        // Written after the operation code: a zero tag that readRecord reads and discards, then
        // the parameter.
        archive.writeTag(this.operation.getCode());
        archive.writeTag(0);
        archive.writeLength(this.parameter);
        ((FieldDefinitionArchiver)this.fieldManager).saveFieldDefinition(this.field, archive);
        ((FieldDefinitionArchiver)this.fieldManager).saveFieldDefinition(this.secondField, archive);
        // The older percentage flag is true only for an OTHER summary that is not a running total;
        // ROW and COL write false here and are carried by the summary-type tag below.
        if (!this.isRunningTotalField() && !this.getSummaryType().isPercentage()) {
            archive.writeBoolean(this.isPercentage());
            if (this.isPercentage()) {
                archive.writeInt(this.percentBase);
            }
        } else {
            archive.writeBoolean(false);
        }

        archive.writeTag(this.hierarchicalType.getValue());
        // getNormalizedValue maps OTHER to 0, so OTHER is never written twice; ROW and COL are
        // written with percentBase following.
        archive.writeTag(this.summaryType.getNormalizedValue());
        if (this.summaryType.getNormalizedValue() != 0) {
            archive.writeInt(this.percentBase);
        }

        archive.endRecord();
    }

    @Override
    void saveType(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        // Writes operation, field, an optional second field behind a presence flag, parameter,
        // hierarchy and percentage; percentBase follows only for a summary field.
        super.saveType(archive);
        archive.writeTag(this.operation.getCode());
        // The summarized field must be non-null here, while the second field is optional.
        this.field.saveType(archive);
        boolean hasSecondField = this.secondField != null;
        archive.writeBoolean(hasSecondField);
        if (hasSecondField) {
            this.secondField.saveType(archive);
        }

        archive.writeTag(this.parameter);
        archive.writeTag(this.hierarchicalType.getValue());
        archive.writeBoolean(this.isPercentage());
        // percentBase is written only when isSummaryField() is true as well as isPercentage().
        if (this.isPercentage() && this.isSummaryField()) {
            archive.writeTag(this.percentBase);
        }

    }

    void readRecord(ITslvInputRecordArchive archive, List references, boolean resolveNow) throws SaveLoadException, ArchiveException {
        archive.startRecord(126, 1792, 101);
        super.readRecord(archive);
        // Read in the same order writeRecord writes: operation code, a discarded tag, then
        // parameter.
        this.operation = SummaryOperation.fromCode(archive.readLength());
        archive.readLength();
        this.parameter = archive.readCount();
        CrystalAssert.a(this.fieldManager != null);
        // With resolveNow the field is looked up at once; otherwise the reference is queued and
        // resolved later by addDependencyList.
        if (resolveNow) {
            CrystalAssert.a(this.field == null);
            Object previous = null;
            FieldDefinition readField = this.fieldManager.readField(archive);
            this.setField(readField);
        } else {
            CrystalAssert.a(this.field == null);
            ((FieldDefinitionArchiver)this.fieldManager).readFieldReference(references, archive, this);
        }

        if (resolveNow) {
            CrystalAssert.a(this.secondField == null);
            Object previous = null;
            FieldDefinition readSecondField = this.fieldManager.readField(archive);
            this.setSecondField(readSecondField);
        } else {
            CrystalAssert.a(this.secondField == null);
            ((FieldDefinitionArchiver)this.fieldManager).readFieldReference(references, archive, this);
        }

        // Each trailing section is read only if the record still has bytes left; shorter records
        // keep the current summaryType, percentBase and hierarchicalType.
        if (archive.getNBytesLeftInRecord() > 0) {
            boolean percentage = archive.readBoolean();
            // A true flag means an OTHER percentage, and its percentBase is read here.
            if (percentage) {
                this.summaryType = SummaryFieldDefinitionBase.SummaryType.OTHER;
                this.percentBase = archive.readByte();
            } else {
                this.summaryType = SummaryFieldDefinitionBase.SummaryType.NONE;
            }
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            int hierarchicalValue = archive.readLength();
            this.hierarchicalType = SummaryFieldDefinitionBase.HierarchicalSummaryType.fromValue(hierarchicalValue);
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            int summaryTypeValue = archive.readLength();
            // A nonzero tag overrides what the flag set. For example, flag false followed by tag 1
            // gives ROW together with the percentBase read next.
            if (summaryTypeValue != 0) {
                this.summaryType = SummaryFieldDefinitionBase.SummaryType.fromValue(summaryTypeValue);
                this.percentBase = archive.readByte();
            }
        }

        archive.endRecord();
    }

    public boolean isSameDefinition(SummaryFieldDefinitionBase other) {
        if (other == null) {
            return false;
        } else {
            // Fields are compared by identity. percentBase counts only when the summary is a
            // percentage, and because summaryType must match as well, the result does not depend
            // on which side is this.
            return this.field == other.field && this.operation == other.operation && this.secondField == other.secondField && this.parameter == other.parameter && (!this.isPercentage() || this.percentBase == other.percentBase) && (this.summaryType == SummaryFieldDefinitionBase.SummaryType.NONE || this.percentBase == other.percentBase) && this.hierarchicalType == other.hierarchicalType && this.summaryType == other.summaryType;
        }
    }

    protected String getDescription(String fieldName, String secondFieldName) {
        String description;
        // The message key is "SUMMARYTYPE" plus the code, so nthLargest uses "SUMMARYTYPE15" with
        // the parameter and the field name.
        switch(this.operation.getCode()) {
            case 14:
            case 15:
            case 16:
            case 18:
                description = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), "SUMMARYTYPE" + String.valueOf(this.operation.getCode()), new Object[]{String.valueOf(this.parameter), fieldName});
                break;
            case 17:
            // Only this branch wraps the text in the "PERCENTAGESUMMARY" message for percentage
            // summaries.
            default:
                description = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), "SUMMARYTYPE" + String.valueOf(this.operation.getCode()), new Object[]{fieldName});
                if (this.isPercentage()) {
                    description = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), "PERCENTAGESUMMARY", new Object[]{description});
                }
                break;
            // Correlation, covariance and weightedAverage pass both field names.
            case 10:
            case 11:
            case 12:
                description = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), "SUMMARYTYPE" + String.valueOf(this.operation.getCode()), new Object[]{fieldName, secondFieldName});
        }

        return description;
    }

    public static ValueType getEffectiveValueType(SummaryFieldDefinitionBase summary) {
        // Row or column percentages of SummaryOperation.count or SummaryOperation.distinctCount are reported as
        // ValueType.int32sType whatever the stored type is.
        return summary.getSummaryType().isPercentage() && (summary.getOperation() == SummaryOperation.count || summary.getOperation() == SummaryOperation.distinctCount) ? ValueType.int32sType : summary.getValueType();
    }

    /**
     * Instances are fixed constants compared by identity; fromValue on an unknown value asserts
     * and returns a new instance that equals no constant.
     */
    public static final class SummaryType {
        public static final int NOT_PERCENTAGE = 0;
        public static final int ROW_PERCENTAGE = 1;
        public static final int COL_PERCENTAGE = 2;
        public static final int OTHER_PERCENTAGE = 3;
        public static final SummaryType NONE = new SummaryType(0);
        public static final SummaryType ROW = new SummaryType(1);
        public static final SummaryType COL = new SummaryType(2);
        public static final SummaryType OTHER = new SummaryType(3);
        /** A summary taken as a percentage of another total. */
        public static final SummaryType filtered = OTHER;
        /** A plain summary. */
        public static final SummaryType unfiltered = NONE;
        private final int value;

        private SummaryType(int value) {
            this.value = value;
        }

        public static SummaryType fromValue(int value) {
            switch(value) {
                case 0:
                    return NONE;
                case 1:
                    return ROW;
                case 2:
                    return COL;
                case 3:
                    return OTHER;
                default:
                    CrystalAssert.a(false);
                    return new SummaryType(value);
            }
        }

        public static boolean isValid(int value) {
            switch(value) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return true;
                default:
                    return false;
            }
        }

        public int getValue() {
            return this.value;
        }

        /**
         * OTHER is not counted here, even though the outer isPercentage() treats it as a
         * percentage.
         */
        public boolean isPercentage() {
            return this.value == 1 || this.value == 2;
        }

        @Override
        public String toString() {
            switch(this.value) {
                case 0:
                    return "notPercentage";
                case 1:
                    return "rowPercentage";
                case 2:
                    return "colPercentage";
                case 3:
                    return "otherPercentage";
                default:
                    CrystalAssert.a(false, "Unexpected CrossTabSummaryType");
                    return "";
            }
        }

        /**
         * Maps OTHER to NONE's value 0 and leaves ROW (1) and COL (2) as they are, so only row and
         * column percentages appear in the record's summary-type tag.
         */
        public int getNormalizedValue() {
            return this == OTHER ? NONE.getValue() : this.getValue();
        }
    }

    /**
     * DEFAULT (0) and HIERARCHICAL (1) are compared by identity; fromValue on any other value
     * asserts and returns a new instance.
     */
    public static final class HierarchicalSummaryType {
        public static final int NONE = 0;
        public static final int ALL = 1;
        public static final HierarchicalSummaryType DEFAULT = new HierarchicalSummaryType(0);
        public static final HierarchicalSummaryType HIERARCHICAL = new HierarchicalSummaryType(1);
        private int value = 0;

        private HierarchicalSummaryType(int value) {
            this.value = value;
        }

        public static final HierarchicalSummaryType fromValue(int value) {
            switch(value) {
                case 0:
                    return DEFAULT;
                case 1:
                    return HIERARCHICAL;
                default:
                    CrystalAssert.a(false);
                    return new HierarchicalSummaryType(value);
            }
        }

        public int getValue() {
            return this.value;
        }

        /**
         * True only for value 1, which is the HIERARCHICAL constant that isAllLevels checks.
         */
        public boolean isSpecified() {
            return this.value == 1;
        }
    }
}
