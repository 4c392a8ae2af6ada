/*
 * Stores a condition type together with the single reference that type uses: a field, a group area
 * pair or a formula. It registers as a listener on whichever reference it holds. When that source
 * reports a change with key value 2, the reference is dropped and the condition falls back to no
 * condition. There are two persistence paths, writeBody/loadFrom and saveValues/loadValues. A
 * group condition persists only its group level, and the area pair is resolved later from index
 * level - 1.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ObservableObject;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.List;
import java.util.Set;

/**
 * The condition of a running total: no condition, on change of a field, on change of a group,
 * or on a formula.
 */
public class RunningTotalCondition extends ObservableObject implements ReportSerializable
{
    /**
     * Typed wrapper over the values 0 to 3, with one shared instance each, so conditions are
     * compared by reference.
     */
    public static final class ConditionType
    {
        public static final int NO_CONDITION = 0;
        public static final int ON_FIELD_CHANGE = 1;
        public static final int ON_GROUP_CHANGE = 2;
        public static final int ON_FORMULA = 3;
        public static final ConditionType NO_CONDITION_VALUE;
        public static final ConditionType ON_FIELD_CHANGE_VALUE;
        public static final ConditionType ON_GROUP_CHANGE_VALUE;
        public static final ConditionType ON_FORMULA_VALUE;
        
        private final int value;
        
        static {
			NO_CONDITION_VALUE = new ConditionType(0);
			ON_FIELD_CHANGE_VALUE = new ConditionType(1);
			ON_GROUP_CHANGE_VALUE = new ConditionType(2);
			ON_FORMULA_VALUE = new ConditionType(3);
		}
        
        private ConditionType(int value) {
			this.value = value;
		}
        
        public static final ConditionType fromInt(final int n) {
            switch (n) {
                case 0: {
                    return ConditionType.NO_CONDITION_VALUE;
                }
                case 1: {
                    return ConditionType.ON_FIELD_CHANGE_VALUE;
                }
                case 2: {
                    return ConditionType.ON_GROUP_CHANGE_VALUE;
                }
                case 3: {
                    return ConditionType.ON_FORMULA_VALUE;
                }
                // An unknown value fails an assertion and yields a fresh instance, which equals
                // none of the shared constants by reference.
                default: {
                    Assertions.check(false);
                    return new ConditionType(n);
                }
            }
        }
        
        /**
         * Lets callers test a raw value before converting it, without tripping the assertion in
         * fromInt.
         */
        public static boolean isValidValue(final int n) {
            switch (n) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        
        public int getValue() {
            return this.value;
        }
        
        public String toString() {
            switch (this.value) {
                case 0: {
                    return "NoCondition";
                }
                case 1: {
                    return "OnChangeOfField";
                }
                case 2: {
                    return "OnChangeOfGroup";
                }
                case 3: {
                    return "OnFormula";
                }
                default: {
                    Assertions.checkWithMessage(false, "Invalid ConditionType");
                    return "";
                }
            }
        }
    }
    
    private ConditionType condition = ConditionType.NO_CONDITION_VALUE;
    private FieldDefinition2 field = null;
    /**
     * Follows the attached area pair's level and is reset to 0 when the pair is detached. A group
     * condition loaded by loadFrom holds only this level until bindAreaPair runs.
     */
    private int groupLevel = 0;
    private AreaPair.GroupAreaPair areaPair = null;
    private BoxElement formula = null;
    
    protected RunningTotalCondition() {
    }
    
    /**
     * groupLevel is zeroed first and then set from the area pair if one is given. The constructor
     * does not check that the references match the condition type.
     */
    public RunningTotalCondition(ConditionType condition, FieldDefinition2 field, AreaPair.GroupAreaPair areaPair, BoxElement formula) {
        this.condition = condition;
        this.groupLevel = 0;
        this.setField(field);
        this.setAreaPair(areaPair);
        this.setFormula(formula);
    }
    
    /**
     * The copy shares the same field, pair and formula objects and registers itself as their
     * listener. groupLevel is copied afterwards, so an unbound group level survives the copy.
     */
    RunningTotalCondition(RunningTotalCondition runningTotalCondition) {
        this(runningTotalCondition.condition, runningTotalCondition.field, runningTotalCondition.areaPair, runningTotalCondition.formula);
        this.groupLevel = runningTotalCondition.groupLevel;
    }
    
    public ConditionType getCondition() {
        return this.condition;
    }
    
    public FieldDefinition2 getField() {
        return this.field;
    }
    
    public int getGroupLevel() {
        return this.groupLevel;
    }
    
    public AreaPair.GroupAreaPair getAreaPair() {
        return this.areaPair;
    }
    
    public BoxElement getFormula() {
        return this.formula;
    }
    
    void setField(FieldDefinition2 field) {
        // Returning early when the field is unchanged avoids removing and re-adding the same
        // listener.
        if (this.field == field) {
            return;
        }
        if (this.field != null) {
            this.field.removeListener(this);
        }
        this.field = field;
        if (this.field != null) {
            this.field.addListener(this);
        }
    }
    
    /**
     * The previous pair's listener is removed before the new pair is registered, and groupLevel is
     * refreshed from the new pair.
     */
    void setAreaPair(AreaPair.GroupAreaPair areaPair) {
        if (this.areaPair != null) {
            this.areaPair.removeListener(this);
            this.groupLevel = 0;
        }
        this.areaPair = areaPair;
        if (this.areaPair != null) {
            this.areaPair.addListener(this);
            this.groupLevel = this.areaPair.getGroupLevel();
        }
    }
    
    void setFormula(BoxElement formula) {
        if (this.formula != null) {
            this.formula.removeListener(this);
        }
        this.formula = formula;
        if (this.formula != null) {
            this.formula.addListener(this);
        }
    }
    
    /**
     * When the type changes, the references the new type does not use are cleared and the one it
     * uses is kept. For example, switching to ON_GROUP_CHANGE clears the field and the formula but
     * keeps the area pair. Setting the same type again does nothing.
     */
    void setConditionType(ConditionType condition) {
        if (condition == this.condition) {
            return;
        }
        this.condition = condition;
        switch (condition.getValue()) {
            case 1: {
                this.setFormula(null);
                this.setAreaPair(null);
                break;
            }
            case 2: {
                this.setField(null);
                this.setFormula(null);
                break;
            }
            case 3: {
                this.setField(null);
                this.setAreaPair(null);
                break;
            }
            case 0: {
                this.setField(null);
                this.setFormula(null);
                this.setAreaPair(null);
                break;
            }
            default: {
                Assertions.checkWithMessage(false, "Invalid ConditionType");
                break;
            }
        }
    }
    
    /**
     * Only the field and the formula count as content; an attached area pair alone gives false.
     */
    public boolean hasData() {
        if (this.field != null && this.field.hasContent()) {
            return true;
        }
        if (this.formula != null && this.formula.hasContent()) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds the dependencies of the field and the formula to the set; a group area pair adds none.
     */
    public void collectDependencies(final Set set, final DependencyContext context) {
        if (this.field != null) {
            this.field.collect(set, context);
        }
        if (this.formula != null) {
            this.formula.collect(set, context);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }
        // Non-formula conditions match only when the type, field and area pair are the same
        // objects. Formula conditions match on formula text and syntax type even when the formula
        // objects differ.
        if (this.condition != ConditionType.ON_FORMULA_VALUE) {
            return this.condition == ((RunningTotalCondition)o).condition && this.field == ((RunningTotalCondition)o).field && this.areaPair == ((RunningTotalCondition)o).areaPair;
        }
        return ((RunningTotalCondition)o).condition == ConditionType.ON_FORMULA_VALUE && this.formula.getFormulaText().equals(((RunningTotalCondition)o).formula.getFormulaText()) && this.formula.getSyntaxType() == ((RunningTotalCondition)o).formula.getSyntaxType();
    }
    
    @Override
    public int hashCode() {
        // Starts from 101 * 43 plus the condition's hash, then folds in each non-null reference (the
        // formula by its text) with a factor of 101.
        int n = 101 * 43 + this.condition.hashCode();
        if (this.field != null) {
            n = 101 * n + this.field.hashCode();
        }
        if (this.areaPair != null) {
            n = 101 * n + this.areaPair.hashCode();
        }
        if (this.formula != null) {
            n = 101 * n + this.formula.getFormulaText().hashCode();
        }
        return n;
    }
    
    public void onSourceChanged(final Object o, final ObjectKey objectKey, final Object o2) {
        // The condition is assigned directly rather than through setConditionType, so only the
        // reference that changed is released.
        if (o == this.field && objectKey.getValue() == 2) {
            this.setField(null);
            this.condition = ConditionType.NO_CONDITION_VALUE;
        }
        if (o == this.areaPair && objectKey.getValue() == 2) {
            this.setAreaPair(null);
            this.condition = ConditionType.NO_CONDITION_VALUE;
        }
        if (o == this.formula && objectKey.getValue() == 2) {
            this.setFormula(null);
            this.condition = ConditionType.NO_CONDITION_VALUE;
        }
    }
    
    /**
     * Writes the type and then only that type's payload: the field or formula through the codec,
     * or just the group level; no condition writes nothing more. loadFrom reads the same layout.
     */
    void writeBody(final ITslvOutputRecordArchive binaryWriter, final AttributeCodec attributeCodec) throws ReportException, ArchiveException {
        binaryWriter.storeEnum(this.condition.getValue());
        switch (this.condition.getValue()) {
            case 1: {
                attributeCodec.writeField(this.field, binaryWriter);
                break;
            }
            case 2: {
                // Requires an attached area pair, since only its level is written.
                binaryWriter.storeInt32(this.areaPair.getGroupLevel());
                break;
            }
            case 3: {
                attributeCodec.writeField(this.formula, binaryWriter);
                break;
            }
        }
    }
    
    /**
     * Same layout as writeBody, but each reference writes itself with writeType.
     */
    void saveValues(final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        xmlWriter.storeEnum(this.condition.getValue());
        switch (this.condition.getValue()) {
            case 1: {
                this.field.writeType(xmlWriter);
                break;
            }
            case 2: {
                xmlWriter.storeInt32(this.areaPair.getGroupLevel());
                break;
            }
            case 3: {
                this.formula.writeType(xmlWriter);
                break;
            }
        }
    }
    
    /**
     * Builds an empty condition and fills it from the binary layout written by writeBody.
     */
    static RunningTotalCondition load(final ITslvInputRecordArchive binaryReader, final AttributeCodec attributeCodec, final List list, final TextObject textObject) throws ReportException, ArchiveException {
        final RunningTotalCondition runningTotalCondition = new RunningTotalCondition();
        runningTotalCondition.loadFrom(binaryReader, attributeCodec, list, textObject);
        return runningTotalCondition;
    }
    
    /**
     * The type is assigned directly, without the clearing done by setConditionType. The field case
     * passes the list and text object to the codec rather than setting the field here. The group
     * case stores only the level, for bindAreaPair to resolve. Any other type throws
     * ReportException.
     */
    void loadFrom(final ITslvInputRecordArchive binaryReader, final AttributeCodec attributeCodec, final List list, final TextObject textObject) throws ReportException, ArchiveException {
        this.condition = ConditionType.fromInt(binaryReader.loadEnum());
        switch (this.condition.getValue()) {
            case 1: {
                attributeCodec.readFields(list, binaryReader, textObject);
                break;
            }
            case 2: {
                this.groupLevel = binaryReader.loadInt32();
                break;
            }
            case 3: {
                this.setFormula((BoxElement)attributeCodec.readField(binaryReader));
                break;
            }
            case 0: {
                break;
            }
            default: {
                throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingRunningTotalCondition");
            }
        }
    }
    
    void loadValues(final ITslvInputRecordArchive reportDataReader, final AttributeCodec attributeCodec) throws ReportException, ArchiveException {
        // Going through setConditionType releases references left over from an earlier condition
        // before the new payload is read.
        this.setConditionType(ConditionType.fromInt(reportDataReader.loadEnum()));
        switch (this.condition.getValue()) {
            case 1: {
                this.setField(attributeCodec.loadField(reportDataReader, null));
                break;
            }
            case 2: {
                this.groupLevel = reportDataReader.loadInt32();
                final ReportDocument2 document = (ReportDocument2)attributeCodec.getReportDocument();
                Assertions.check(document != null);
                // Levels are 1-based, so level 1 resolves to the area at index 0; the document
                // must be available from the codec.
                this.setAreaPair(document.getAreaAt(this.groupLevel - 1));
                break;
            }
            case 3: {
                this.setFormula((BoxElement)attributeCodec.loadField(reportDataReader, null));
                break;
            }
            case 0: {
                break;
            }
            default: {
                throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingRunningTotalCondition");
            }
        }
    }
    
    /**
     * Acts only on group conditions, attaching the area at index level - 1, so level 3 binds area
     * 2; other condition types are left unchanged.
     */
    void bindAreaPair(final FieldCollection fieldCollection) {
        if (this.condition == ConditionType.ON_GROUP_CHANGE_VALUE) {
            this.setAreaPair(fieldCollection.getAreaAt(this.groupLevel - 1));
        }
    }
}
