package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.SpecialVarType;

/**
 * Formula function with no arguments that yields the report's field for one special variable
 * (print date, page number, ...). The special variable's index is the field type's id.
 */
public class SpecialVarFunction extends FieldFormulaFunctionBase
{
    private final SpecialVarType specialVarType;

    public SpecialVarFunction(String identifier, String name, SpecialVarType specialVarType)
    {
        super(identifier, name, CommonArguments.noArguments);
        this.specialVarType = specialVarType;
    }

    public OperandField evaluateField(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // only a report formula client can resolve special variable fields
        if (env.getFormulaClient() instanceof ReportFormulaClient)
        {
            return ((ReportFormulaClient) env.getFormulaClient()).getFieldManager()
                .getSpecialVarField(SpecialVarFieldType.fromID(this.specialVarType.getIndex()));
        }
        throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
    }
}
