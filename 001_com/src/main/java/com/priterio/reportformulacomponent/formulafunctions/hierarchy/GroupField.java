package com.priterio.reportformulacomponent.formulafunctions.hierarchy;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.OperandField;

/**
 * Formula operand that stands for a group of the report (or of a grid) rather than for a field.
 * Hierarchical functions take it to ask for the current instance of that group; the group is
 * named by its identifier and typed by the group's condition field.
 */
public class GroupField implements OperandField {
    private final String groupIdentifier;

    private final FormulaValueType valueType;

    public GroupField(String groupIdentifier, FormulaValueType valueType) {
        this.groupIdentifier = groupIdentifier;
        this.valueType = valueType;
    }

    /**
     * @return the identifier of the group this operand stands for.
     */
    public String getGroupIdentifier() {
        return this.groupIdentifier;
    }

    @Override
    public String getFormulaForm() {
        return this.groupIdentifier;
    }

    @Override
    public FormulaValueType getFormulaValueType() {
        return this.valueType;
    }
}
