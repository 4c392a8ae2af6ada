/*
 * Builds an unflagged summary of a main field with a second field in the sort-field slot. Both are
 * taken as anyField and both are checked against fieldRestriction before createSummary is called.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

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

class PlainFieldPairFunction extends BaseFieldFunction
{
    /**
     * Main field first, then sort field, read in evaluate at positions 0 and 1.
     */
    private static final FormulaFunctionArgumentDefinition[] FIELD_PAIR_ARGS = {
                 CommonArguments.anyField,CommonArguments.anyField
    };

    public PlainFieldPairFunction(Comparator2 functionName)
    {
        super(functionName,false,FIELD_PAIR_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[],FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 mainField   = (FieldDefinition2)((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 sortField   = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();
        validateFieldArg(functionName,fieldRestriction,mainField,0);
        // The sort field is checked at position 1 under the same restriction as the main field.
        validateFieldArg(functionName,fieldRestriction,sortField,1);
        // The number slot is 0, and sortField takes the place that SingleFieldFunction and
        // NumberFieldFunction leave null.
        return client.createSummary(functionName,0,mainField,sortField);
    }
}
