package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.ExceptionFactory;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * An immutable value describing one running total condition: none, group, field or formula. Field
 * and group kinds hold only a FieldID or AreaPairCode and look the object up in the report
 * definition on each call.
 */
public class RunningTotalConditionProperty {
    private final RunningTotalCondition.ConditionType conditionType;
    private final FieldID conditionFieldID;
    private final AreaPairCode groupAreaPairCode;
    private final FormulaDescription formulaDescription;
    private IReportDefinition reportDefinition = null;
    
    /**
     * Returns an empty (i.e. no condition) RunningTotalConditionProperty
     * @return an empty RunningTotalConditionProperty
     */
    public static RunningTotalConditionProperty empty() {
        // The none kind carries no report definition, so getField and getGroupAreaPair always
        // return null for it.
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.NO_CONDITION, null, null, null, null);
    }

    /**
     * Returns a RunningTotalConditionProperty for a specified field
     * @param fd the field definition to use for the condition field
     * @return a RunningTotalConditionProperty for a field
     */
    public static RunningTotalConditionProperty forField(FieldDefinition fd) {
        if (fd == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00001426");
        }
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.ON_FIELD_CHANGE,
                fd.getFieldID(),
                null, null, fd.getFieldManager().getReportDefinition());
    }
    
    /**
     * Returns a RunningTotalConditionProperty for a GroupAreaPair
     * @param gap the GroupAreaPair to use for the condition field
     * @return a RunningTotalConditionProperty for a GroupAreaPair
     */
    public static RunningTotalConditionProperty forGroupAreaPair(AreaPair.GroupAreaPair gap) {
        if (gap == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00001427");
        }
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.ON_GROUP_CHANGE, 
                null, gap.getAreaPairCode(), null, gap.getReportDocument());
    }
    
    /**
     * Returns a RunningTotalConditionProperty for a formula's formula field description
     * @param fd the formula field description 
     * @return RunningTotalConditionProperty for a formula
     */
    public static RunningTotalConditionProperty forFormula(FormulaDescription fd) {
        if (fd == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00001428");
        }
        // No report definition is stored for a formula, so equality of two formula properties
        // rests on the FormulaDescription alone.
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.ON_FORMULA, null, null, fd, null);
    }

    /**
     * Returns a RunningTotalConditionProperty for a RunningTotalCondition
     * @param cond the RunningTotalCondition to use as the source of the property
     * @return a RunningTotalConditionProperty from a RunningTotalCondition
     */
    public static RunningTotalConditionProperty fromCondition(RunningTotalCondition cond) {
        if (cond == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00001429");
        }
        // The case numbers are the ConditionType codes: 0 none, 1 field, 2 group, 3 formula,
        // matching the factory each case calls.
        switch (cond.getConditionType().getCode()) { 
            case RunningTotalCondition.ConditionType.NONE_CODE:
                return RunningTotalConditionProperty.empty();
            case RunningTotalCondition.ConditionType.GROUP_CODE:
                return RunningTotalConditionProperty.forGroupAreaPair(cond.getGroupPair());
            case RunningTotalCondition.ConditionType.FIELD_CODE:
                return RunningTotalConditionProperty.forField(cond.getField());
            case RunningTotalCondition.ConditionType.FORMULA_CODE:
                // The formula is copied into a FormulaDescription of name, text, syntax and null treatment,
                // so two conditions with the same text compare equal even if they are different
                // formula objects.
                FormulaFieldDefinition aff = cond.getFormula();
                return RunningTotalConditionProperty.forFormula(new FormulaDescription(
                        aff.getBaseName(), aff.getFormulaText(), aff.getFormulaSyntax(), aff.getNullTreatment()));
            default:
                // An unknown condition type asserts and yields null; matches then compares against
                // null and returns false.
                CrystalAssert.ASSERT(false);
                return null;
        }
    }

    /**
     * Returns the condition type for the RunningTotalConditionProperty
     * @return the condition type for the RunningTotalConditionProperty
     */
    public RunningTotalCondition.ConditionType getConditionType() {
        return conditionType;
    }
    
    /**
     * Returns the field definition for the RunningTotal Condition Field
     * may be null if this is not a field based RunningTotalConditionProperty
     * or if no field has been set yet
     * @return the field definition for the RunningTotal Condition Field
     * may be null
     */
    public FieldDefinition getField() {
        if (reportDefinition == null) {
            return null;
        }
        // The field is looked up by ID on each call, so a deleted or renamed field makes this
        // return null.
        return reportDefinition.getFieldManager().findField(conditionFieldID);
    }

    /**
     * Returns GroupAreaPair for the RunningTotal Condition Field
     * may be null if this is not a group based RunningTotalConditionProperty
     * @return the GroupAreaPair for the RunningTotal Condition Field
     * may be null
     */
    public AreaPair.GroupAreaPair getGroupAreaPair() {
        if (reportDefinition != null && groupAreaPairCode != null) {
            AreaPair ap = reportDefinition.getAreaPair(groupAreaPairCode.getKind(),
                    groupAreaPairCode.getGroupIndex());
            // The stored code must still name a group area pair in this report; the cast fails if
            // it names another kind.
            CrystalAssert.ASSERT(ap != null && ap instanceof AreaPair.GroupAreaPair);
            return (AreaPair.GroupAreaPair)ap;
        } else {
            return null;
        }
    }

    /**
     * Returns the FormulaFieldDescription for the RunningTotal Condition Field
     * may be null if this is not a formula based RunningTotalConditionProperty
     * @return the FormulaFieldDescription for the RunningTotal Condition Field
     * may be null
     */
    public FormulaDescription getFormulaDescription() {
        return formulaDescription;
    }
    
    /**
     * Compare a RunningTotalCondition to this RunningTotalConditionProperty
     * @param cond the RunningTotalCondition to compare to this RunningTotalConditionProperty
     * @return true if the RunningTotalCondition matches this RunningTotalConditionProperty 
     */
    public boolean matches(RunningTotalCondition cond) {
        if (cond == null) {
            return false;
        }
        // if this property is invalid, return false
        RunningTotalConditionProperty other = null;
        try {
            other = RunningTotalConditionProperty.fromCondition(cond);
        }
        catch (CrystalRuntimeException e) {
            // A condition whose group or field is missing makes a factory throw; that counts as no
            // match rather than an error.
            return false;
        }
        return equals(other);
    }
    
    /**
     * Standard equals method. Two RunningTotalConditionProperty objects are 
     * equal if their condition types, their condition fields, their condition
     * GroupAreaPair objects, and their condition formula descriptions are
     * equal; in other words, if they are functionally equivalent
     * @param other the object to compare with this one
     * @return true if the two objects are functionally equivalent
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }
        RunningTotalConditionProperty that = (RunningTotalConditionProperty)other;

        // ConditionType definitely must match
        if (!conditionType.equals(that.getConditionType())) {
            return false;
        }

        // ConditionFields must match
        FieldDefinition thisCondField = getField();
        FieldDefinition thatCondField = that.getField();
        if (thisCondField == null && thatCondField != null) {
            return false;
        }
        if (thisCondField != null && !thisCondField.equals(thatCondField)) {
            return false;
        }
        
        // ConditionGroupAreaPair, if present, must match
        if (groupAreaPairCode == null && that.groupAreaPairCode != null) {
            return false;
        }
        if (groupAreaPairCode != null && !groupAreaPairCode.equals(that.groupAreaPairCode)) {
            return false;
        }

        // FormulaDescription, if present, must match
        if (formulaDescription == null && that.formulaDescription != null) {
            return false;
        }
        if (formulaDescription != null && !formulaDescription.equals(that.formulaDescription)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Standard hashCode method, consistent with equals
     * @return a hash code built from the condition type, group area pair code and formula description
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(conditionType, groupAreaPairCode, formulaDescription);
    }
    
    /**
     * A useful toString that tells key field values
     * @return a useful toString that tells key field values
     */
    @Override
    public String toString() {
        // Prints the stored field ID rather than the resolved field, so it works without a report
        // definition.
        StringBuilder sb = new StringBuilder("RunningTotalConditionProperty:");
        sb.append("<conditionType=");
        sb.append(conditionType);
        sb.append(">");
        sb.append("<conditionFieldID=");
        sb.append(conditionFieldID);
        sb.append(">");
        sb.append("<conditionGroupAreaPairCode=");
        sb.append(groupAreaPairCode);
        sb.append(">");
        sb.append("<formulaDescription=");
        sb.append(formulaDescription);
        sb.append(">");
        return sb.toString();
    }
    
    /**
     * private constructor for the RunningTotalConditionProperty class
     * @param conditionType the type of condition to be set by this property
     * @param conditionFieldID the field id that will back this property
     * @param groupAreaPairCode the code of the group area pair that will back this property
     * @param formulaDescription the definition of the formula if this property is formula based
     * @param rdef the report definition used to look up the field and the group area pair
     */
    private RunningTotalConditionProperty(RunningTotalCondition.ConditionType conditionType, 
                                          FieldID conditionFieldID,
                                          AreaPairCode groupAreaPairCode,
                                          FormulaDescription formulaDescription,
                                          IReportDefinition rdef) {
        this.conditionType = conditionType;
        this.conditionFieldID = conditionFieldID;
        this.groupAreaPairCode = groupAreaPairCode;
        this.formulaDescription = formulaDescription;
        this.reportDefinition = rdef; 
    }
}
