/*
 * Builds a summary of one field restricted by a condition field and a string. evaluate checks the
 * main field, turns the string into an index in the condition field via resolveFieldIndex, and
 * hands both to the ReportFormulaClient with the flag off.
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

class FieldPairStringFunction extends BaseFieldFunction
{
    /**
     * The argument order fixes the positions read in evaluate: main field, condition field,
     * condition string.
     */
    private static final FormulaFunctionArgumentDefinition[] FIELD_STRING_ARGS = {
       CommonArguments.anyField, BaseFieldFunction.FIELD_ARG, BaseFieldFunction.STRING_ARG };

    public FieldPairStringFunction(Comparator2 functionName)
    {
        // false is the flag that FlaggedFieldPairStringFunction sets to true; evaluate passes the
        // same value to the client as a literal.
        super(functionName,false,FIELD_STRING_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[],FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 mainField = (FieldDefinition2)((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 condField = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();
        String condString      = ((StringValue)args[2].getFormulaValue()).getString();

        // Only the main field is checked against fieldRestriction; the trailing 0 is its argument
        // position.
        validateFieldArg(functionName,fieldRestriction,mainField,0);
        // 2 is the string's argument position; the returned index goes to the client unchanged.
        int condIndex = resolveFieldIndex(condField,condString,2);
        // The 0 fills the number slot that NumberedFieldFunction fills with its number argument,
        // and null fills the sort-field slot that FieldTripleStringFunction fills.
        return client.createSummaryWithCondition(functionName,false,0,mainField,null,condField,condIndex);
    }
}
