/*
 * Records a change to one parameter formula of a stored procedure as two property bags. Each bag
 * names the procedure, the formula index and a formula object. Applying a bag looks up the
 * procedure by alias through the database controller and copies the bag's formula into the formula
 * at that index, so the live formula object is changed in place.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IDataSourceParameterFormula;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class DataSourceParameterFormulaModifyRequest extends ReportObjectRequestBase {
    public DataSourceParameterFormulaModifyRequest(String storedProcName, int index, IDataSourceParameterFormula formula, IDataSourceParameterFormula previousFormula) {
        this.status = 7;
        this.requestId = RequestID.modifyDataSourceParameterFormulaRequest;
        PropertyBag modified = new PropertyBag();
        modified.putStringValue("ModifyGeneric_HostName", storedProcName);
        modified.putIntValue("ModifyGeneric_OldIndex", index);
        // The bag passed first to setBags holds previousFormula, and the second holds the new
        // formula.
        modified.put("ModifyGeneric_NewObject", previousFormula);
        PropertyBag original = new PropertyBag();
        original.putStringValue("ModifyGeneric_HostName", storedProcName);
        original.putIntValue("ModifyGeneric_OldIndex", index);
        original.put("ModifyGeneric_NewObject", formula);
        setBags(modified, original);
    }

    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException {
        String procedureName = bag.getStringValue("ModifyGeneric_HostName");
        int formulaIndex = bag.getIntValue("ModifyGeneric_OldIndex");
        IDataSourceParameterFormula newFormula = (IDataSourceParameterFormula) bag.get("ModifyGeneric_NewObject");
        // Assumes the alias names a Procedure; any other table type fails at the cast.
        Procedure p = (Procedure) ((DatabaseController) this.controller).getTableByAlias(procedureName);
        IDataSourceParameterFormula appliedFormula = p.getParameterFormulas().getFormula(formulaIndex);
        newFormula.copyTo(appliedFormula, true);
    }
}
