/*
 * Builds the percent summary function that takes a field with an inner and an outer condition
 * field but no condition strings. evaluate checks the summarized field and creates a running
 * summary field, with option 0 for both conditions.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class SummaryWithInnerOuterFields extends SummaryFunctionBase {
    public SummaryWithInnerOuterFields(SummaryOperation operation) {
        super(operation, true, arguments);
    }

    /**
     * The references are the field, the inner condition field and the outer condition field, in
     * the order of the argument array below. Neither condition field is checked here.
     */
    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)references[0]).getOperandField();
        FieldDefinition innerConditionField = (FieldDefinition)((OperandFieldReference)references[1]).getOperandField();
        FieldDefinition outerConditionField = (FieldDefinition)((OperandFieldReference)references[2]).getOperandField();
        validateSummarizedField(this.operation, this.percent, field, 0);
        // Both options are 0, because this argument list carries no condition strings to parse.
        return createSummaryField(environment, this.operation, field, innerConditionField, 0, outerConditionField, 0);
    }

    /**
     * Three arguments: the summarized field first, then the inner and the outer condition fields.
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, innerCondFieldArgument, outerCondFieldArgument};
}
