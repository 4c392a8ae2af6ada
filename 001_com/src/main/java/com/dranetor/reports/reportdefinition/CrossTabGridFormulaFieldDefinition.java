package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Defines a formula field which exists on a custom column for a cross-tab
 * grid. The formula's text is associated with a particular CrossTabObject
 * and CalculatedMemberDefinition.
 */
public class CrossTabGridFormulaFieldDefinition
extends GridFormulaFieldDefinition {
    /**
     * The calculated member definition this formula belongs to, or null.
     */
    CalculatedMemberDefinition calculatedMember = null;

    /**
     * A constructor.
     */
    public CrossTabGridFormulaFieldDefinition(final FieldManagerBase fieldManager,
                                  final String name,
                                  final FormulaType formulaType,
                                  final CrossTabObject ctgo,
                                  final CalculatedMemberDefinition cmd) {
        // Super's constructor
        super(fieldManager, name, formulaType, ctgo);

        // Init the specific data
        calculatedMember = cmd;
    }

    /**
     * Sets the calculated member definition.
     */
    public void setCalculatedMember(final CalculatedMemberDefinition cmd) {
        calculatedMember = cmd;
    }

    /**
     * Returns the calculated member definition associated with this object
     * or null.
     */
    public CalculatedMemberDefinition getCalculatedMember() {
        return calculatedMember;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition#getRequiredFormulaValueType()
     */
    @Override
    public FormulaValueType getRequiredFormulaValueType() {
        FormulaValueType ret = null;

        // Formulas of a calculated member follow special rules.
        if (null == calculatedMember) {
            ret = super.getRequiredFormulaValueType();
        } else {
            // These formulas are matched by identity against the calculated member's own formula
            // objects.
            if          (this == calculatedMember.getInsertConditionFormula()) {
                // The condition formula is boolean.
                ret = FormulaValueType.bool;
            } else if   (this == calculatedMember.getGroupNameFormula()) {
                // Name field is a string
                ret = FormulaValueType.string;
            } else {
                final CrossTabObject ctgo = getCrossTabObject();
                if      (this == calculatedMember.getMemberNameFormula()) {
                    // The value type follows the row or column group
                    // at the member's group index.
                    int col = calculatedMember.getGroupIndex();
                    final GridGroup ctg = calculatedMember.isRowMember().booleanValue()
                        ? ctgo.getRow(col)
                        : ctgo.getColumn(col);
                    ret = CrossTabObject.getGroupDefaultValueType(ctg).convertToFormulaValueType();
                } else {
                    boolean yes = false;
                    int i;
                    // Value formula i takes its type from summarized field i of the cross-tab, so
                    // the two lists line up by position.
                    for             (i=0; i<calculatedMember.getValueFormulaCount(); i++) {
                        if (this == calculatedMember.getValueFormula(i)) {
                            ret = ctgo
                                .getSummaryField(i)
                                .getFormulaValueType();
                            yes = true;

                            // ToDo:
                            // Need to confirm if the CalculatedMember definition
                            // should store the returned DisplayType...
                            break;
                        }
                    }
                    // A formula not found among the calculated member's formulas falls back to the
                    // grid default.
                    if      (!yes) {
                        // Any other formula uses the default type.
                        ret = super.getRequiredFormulaValueType();
                    }
                }
            }
        }

        return ret;
    }

}
