/*
 * Builds a summary from a leading number and one field. evaluate checks the number and then the
 * field, and passes the number as an int to createSummary with no sort field. The argument
 * definition used for the number depends on which Comparator2 the instance is built for.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

class NumberFieldFunction extends BaseFieldFunction
{
    private static final FormulaFunctionArgumentDefinition[] STANDARD_ARGS = {
                       BaseFieldFunction.NUMBER_ARG,CommonArguments.anyField
    };
    private static final FormulaFunctionArgumentDefinition[] ALTERNATE_ARGS = {
                       BaseFieldFunction.ALT_NUMBER_ARG,CommonArguments.anyField
    };

    public NumberFieldFunction(Comparator2 functionName)
    {
        // This reference comparison picks ALTERNATE_ARGS only for NUMBERED_ALTERNATE itself. The
        // catalog's NUMBERED_ONE, NUMBERED_TWO and NUMBERED_THREE entries all get STANDARD_ARGS.
        // Both arrays read the number at position 0 and the field at position 1.
        super(functionName,false,(functionName == Comparator2.NUMBERED_ALTERNATE)?ALTERNATE_ARGS:STANDARD_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[],FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        NumberValue numberRef    = (NumberValue)args[0].getFormulaValue();
        FieldDefinition2 mainField   = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();

        // The number is checked before the field, at argument position 0.
        validateNumberArg(functionName,numberRef,0);
        validateFieldArg(functionName,fieldRestriction,mainField,1);
        // numberRef.getInt() fills the slot that SingleFieldFunction and PlainFieldPairFunction
        // fill with 0.
        return client.createSummary(functionName,numberRef.getInt(),mainField,null);
    }
}
