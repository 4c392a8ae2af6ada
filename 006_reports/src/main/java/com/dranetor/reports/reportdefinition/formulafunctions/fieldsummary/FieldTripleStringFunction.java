/*
 * Builds an unflagged summary of a main field together with a second field (sortField), restricted
 * by a condition field plus string. Both the main and the second field are checked against
 * fieldRestriction, the string is resolved to an index, and everything goes to
 * createSummaryWithCondition.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.StringValue;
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

class FieldTripleStringFunction extends BaseFieldFunction
{
    /**
     * Four arguments in evaluate order: main field, second field, condition field, condition
     * string. The second field uses anyField rather than FIELD_ARG.
     */
    private static final FormulaFunctionArgumentDefinition[] FIELD_PAIR_STRING_ARGS = {
           CommonArguments.anyField, CommonArguments.anyField, BaseFieldFunction.FIELD_ARG, BaseFieldFunction.STRING_ARG };

    public FieldTripleStringFunction(Comparator2 functionName)
    {
        super(functionName,false,FIELD_PAIR_STRING_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[],FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 mainField = (FieldDefinition2)((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 sortField = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();
        FieldDefinition2 condField = (FieldDefinition2)((OperandFieldReference) args[2]).getOperandField();
        String condString      = ((StringValue)args[3].getFormulaValue()).getString();

        validateFieldArg(functionName,fieldRestriction,mainField,0);
        // The second field is checked under the same fieldRestriction as the main field, at
        // position 1.
        validateFieldArg(functionName,fieldRestriction,sortField,1);
        // 3 is the string's argument position. It differs from the 2 used by
        // FieldPairStringFunction because the extra field shifts the string one place right.
        int condIndex = resolveFieldIndex(condField,condString,3);
        // sortField fills the slot that the two-field shapes leave null; the flag is false and the
        // number is 0.
        return client.createSummaryWithCondition(functionName,false,0,mainField, sortField,condField,condIndex);
    }
}
