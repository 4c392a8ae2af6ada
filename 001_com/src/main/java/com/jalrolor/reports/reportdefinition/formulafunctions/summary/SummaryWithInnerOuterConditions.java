/*
 * Builds the percent summary function that takes a field plus an inner and an outer condition
 * field, each with its own condition string. evaluate checks the field, then parses the inner and
 * the outer condition strings in that order. It creates a running summary field with both parsed
 * options through the shared base.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class SummaryWithInnerOuterConditions extends SummaryFunctionBase {
    public SummaryWithInnerOuterConditions(SummaryOperation operation) {
        super(operation, true, arguments);
    }

    /**
     * The references follow the five-entry argument array: field, inner condition field, inner
     * condition string, outer condition field and outer condition string.
     */
    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)references[0]).getOperandField();
        FieldDefinition innerConditionField = (FieldDefinition)((OperandFieldReference)references[1]).getOperandField();
        String innerCondition = ((StringValue)references[2].getFormulaValue()).getString();
        FieldDefinition outerConditionField = (FieldDefinition)((OperandFieldReference)references[3]).getOperandField();
        String outerCondition = ((StringValue)references[4].getFormulaValue()).getString();
        // The checks run in argument order, so the first bad argument decides the error. For
        // example, an invalid field is reported at 0 before either condition is parsed.
        validateSummarizedField(this.operation, this.percent, field, 0);
        int innerOption = parseGroupingOption(innerConditionField, innerCondition, 2);
        // Index 4 points a bad outer condition string at the last argument, just as index 2 does
        // for the inner one.
        int outerOption = parseGroupingOption(outerConditionField, outerCondition, 4);
        return createSummaryField(environment, this.operation, field, innerConditionField, innerOption, outerConditionField, outerOption);
    }

    /**
     * The order here fixes the reference positions that evaluate reads.
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, innerCondFieldArgument, innerCondArgument, outerCondFieldArgument, outerCondArgument};
}
