/*
 * Builds the percent summary function that takes a field, an inner condition field with its
 * condition string, and an outer condition field. evaluate checks the field, parses only the inner
 * condition string and creates a running summary field through the shared base. The outer
 * condition field is passed with option 0, because this argument list has no outer condition
 * string.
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

class SummaryWithInnerCondition extends SummaryFunctionBase {
    public SummaryWithInnerCondition(SummaryOperation operation) {
        super(operation, true, arguments);
    }

    /**
     * The references follow the argument array below: 0 is the field, 1 the inner condition field,
     * 2 the inner condition string and 3 the outer condition field.
     */
    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)references[0]).getOperandField();
        FieldDefinition innerConditionField = (FieldDefinition)((OperandFieldReference)references[1]).getOperandField();
        String innerCondition = ((StringValue)references[2].getFormulaValue()).getString();
        FieldDefinition outerConditionField = (FieldDefinition)((OperandFieldReference)references[3]).getOperandField();
        // Percent is true for this class. For codes 4 and 5, the field must therefore also pass
        // the non-numeric check.
        validateSummarizedField(this.operation, this.percent, field, 0);
        // Index 2 makes a bad condition string, or a condition field type that does not allow one,
        // be reported against the string argument.
        int innerOption = parseGroupingOption(innerConditionField, innerCondition, 2);
        // The running-summary overload takes no percent flag, so percent only affects the
        // function's name and the field validation here.
        return createSummaryField(environment, this.operation, field, innerConditionField, innerOption, outerConditionField, 0);
    }

    private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, innerCondFieldArgument, innerCondArgument, outerCondFieldArgument};
}
