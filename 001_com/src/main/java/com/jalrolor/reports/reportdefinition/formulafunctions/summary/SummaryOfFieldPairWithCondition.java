/*
 * Builds the formula function that summarizes a pair of fields together under a condition field,
 * with no count and no condition string. evaluate reads the two summarized fields and the
 * condition field and checks each summarized field with the shared validator. It then passes all
 * three to the conditional-summary overload of createSummaryField.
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

class SummaryOfFieldPairWithCondition extends SummaryFunctionBase {
    public SummaryOfFieldPairWithCondition(SummaryOperation operation) {
        super(operation, false, arguments);
    }

    /**
     * Both fields are checked under the same operation and rules, with the first field checked
     * first. If both are invalid, the error names argument 0. The condition field is passed on
     * without any check here.
     */
    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)references[0]).getOperandField();
        FieldDefinition secondField = (FieldDefinition)((OperandFieldReference)references[1]).getOperandField();
        FieldDefinition conditionField = (FieldDefinition)((OperandFieldReference)references[2]).getOperandField();
        validateSummarizedField(this.operation, this.percent, field, 0);
        validateSummarizedField(this.operation, this.percent, secondField, 1);
        // The count and the condition option are both 0, because this argument list has neither an
        // N argument nor a condition string. Percent is false, as in the constructor.
        return createSummaryField(environment, this.operation, false, 0, field, secondField, conditionField, 0);
    }

    /**
     * The three arguments are the first field, the second field and the condition field, in the
     * order that evaluate reads them.
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, CommonArguments.anyField, condFieldArgument};
}
