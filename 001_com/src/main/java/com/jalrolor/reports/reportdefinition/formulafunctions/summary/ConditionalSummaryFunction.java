/*
 * Builds the formula function that summarizes one field over the records that match a condition
 * field and a condition string, with an N or P count as its first argument. The constructor picks
 * the argument list from the operation. evaluate then unpacks the four evaluated arguments and
 * checks the count, the summarized field and the condition string through the shared helpers in
 * SummaryFunctionBase. It then asks the report's formula client to create the conditional summary
 * field.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.NumberValue;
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

class ConditionalSummaryFunction extends SummaryFunctionBase {
    public ConditionalSummaryFunction(SummaryOperation operation) {
        // Only SummaryOperation.pthPercentile gets the argument list whose first argument is named P; every
        // other operation gets N.
        super(operation, false, operation == SummaryOperation.pthPercentile ? percentArguments : arguments);
    }

    /**
     * The argument positions here must match the arrays below: 0 is the count, 1 the field, 2 the
     * condition field and 3 the condition string. The index given to each validator is that same
     * position, so an error is reported against the argument that caused it.
     */
    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        NumberValue count = (NumberValue)references[0].getFormulaValue();
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)references[1]).getOperandField();
        FieldDefinition conditionField = (FieldDefinition)((OperandFieldReference)references[2]).getOperandField();
        String condition = ((StringValue)references[3].getFormulaValue()).getString();
        validateCount(this.operation, count, 0);
        validateSummarizedField(this.operation, this.percent, field, 1);
        int conditionOption = parseGroupingOption(conditionField, condition, 3);
        // Percent is passed as false, which matches the constructor, and the second field is null
        // because only one field is summarized.
        return createSummaryField(environment, this.operation, false, count.getInt(), field, null, conditionField, conditionOption);
    }

    /**
     * These static arrays are built when the class loads, before any constructor runs, so the
     * super call can use them. The two lists differ only in the name of the first argument.
     */
    private static final FormulaFunctionArgumentDefinition[] percentArguments = new FormulaFunctionArgumentDefinition[]{pArgument, CommonArguments.anyField, condFieldArgument, condArgument};
    private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{nArgument, CommonArguments.anyField, condFieldArgument, condArgument};
}
