/*
 * A formula function that takes no arguments and returns the report's field for one
 * special-variable type, fixed at construction. It works only when the formula client is a
 * ReportFormulaClient, because that is the route to the report definition's field manager.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions;

import com.jalrolor.reports.formulas.FieldFormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;

public class SpecialVariableFieldFunction extends FieldFormulaFunctionBase {
    
    private SpecialVarFieldType specialVarType;
    
    /**
     * Arguments are fixed to CommonArguments.noArguments; the type passed here decides which
     * special field every evaluate call returns.
     */
    public SpecialVariableFieldFunction(String packagedName, String identityForUISettingLabelName, SpecialVarFieldType specialVarType) {
        super(packagedName, identityForUISettingLabelName, CommonArguments.noArguments);
        this.specialVarType = specialVarType;
    }

    @Override
    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
        // only a report formula client can resolve special variable fields
        if (env.getFormulaClient() instanceof ReportFormulaClient) {
            // args is not read; the result depends only on the client's report definition and the
            // stored type.
            return ((ReportFormulaClient)env.getFormulaClient()).getReportDefinition().getFieldManager().getSpecialVarField(this.specialVarType);
        }
        else {
            // Any other kind of client fails with the "NoDefaultAttribute" key, loaded from this
            // package's resource factory.
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");            
        }
    }
}
