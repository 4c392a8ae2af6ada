/*
 * Controller action that renames a parameter, formula or running total field in the data
 * definition. setBags finds the field by its old name and records its position in the list for its
 * kind. After the request runs, executeState reads the field at that position and copies it into
 * the remembered field object, so that object shows the new name. The controller must be a
 * DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ModifyFieldNameAction extends ControllerAction
{

    ModifyFieldNameAction()
    {
        field = null;
        fieldIndex = -1;
        type = 11;
        requestId = RequestID.modifyFieldNameRequest;
    }

    @Override
    void applyState(PropertyBag oldBag) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }

    @Override
    void executeState(boolean undoAction) throws ReportSDKException
    {
        // The request runs first, so the list entry read below already holds the field as it is
        // after the request.
        super.executeState(undoAction);
        IDataDefinition dataDefinition = ((DataDefController)controller).getDataDefinition();
        Fields list = null;
        // The list is chosen by the field's kind, tested in the order parameter, formula, running
        // total.
        if (field instanceof IParameterField)
            list = dataDefinition.getParameterFields();
        else
        if (field instanceof IFormulaField)
            list = dataDefinition.getFormulaFields();
        else
        if (field instanceof IRunningTotalField)
            list = dataDefinition.getRunningTotalFields();
        IField f = list.getField(fieldIndex);
        // The list entry is copied into the stored field object, so anything holding that object
        // sees the change.
        f.copyTo(field, false);
    }

    @Override
    void setBags(PropertyBag oldBag, PropertyBag newBag)
    {
        super.setBags(oldBag, newBag);
        // Both the field lookup and the index search use the old name, searched by formula name in
        // the controller's locale.
        String oldName = (String)oldBag.get("ModifyGeneric_OldName");
        field = ((DataDefController)controller).findFieldByName(oldName);
        IDataDefinition dataDefinition = ((DataDefController)controller).getDataDefinition();
        if (field instanceof IParameterField)
            fieldIndex = dataDefinition.getParameterFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
        else
        if (field instanceof IFormulaField)
            fieldIndex = dataDefinition.getFormulaFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
        else
        if (field instanceof IRunningTotalField)
            fieldIndex = dataDefinition.getRunningTotalFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
    }

    private IField field;
    /**
     * Position in the list for the field's kind; it stays -1 when the field matches none of the
     * three kinds.
     */
    private int fieldIndex;
}
