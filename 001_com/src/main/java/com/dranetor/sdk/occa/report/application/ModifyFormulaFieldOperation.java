package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * ModifyFormulaFieldOperation replaces a Formula Field at a given index.
 */
class ModifyFormulaFieldOperation extends IndexedRequestAction
{
    /**
     * Constructor. Override default definition;
     */
    ModifyFormulaFieldOperation()
    {
        // Status 7 and the formula field request id identify this action to its base class.
        status = 7;
        requestType = RequestID.modifyFormulaFieldRequest;
    }

    /**
     * Given an index, get a particular formula field.
     * @param index Index of the formula field.
     * @return FormulaField formula field object.
     * @throws ReportSDKException
     */
    @Override
    Object getObject(int index) throws ReportSDKException
    {
        // A null or non-DataDefController owner is reported with an SDK error code before the
        // cast.
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        FormulaFieldController controllerField = ((DataDefController)controller).getFormulaFieldController();
        return controllerField.getFormulaField(index);
    }

    /**
     * Given an index and a formula field object, replace the current
     * formula field at that index with the object passed in.
     * @param index Index of the formula field.
     * @param formulaField formula field object.
     * @throws ReportSDKException
     */
    @Override
    void setObject(int index, Object formulaField) throws ReportSDKException
    {
        // The type is checked before the controller, so anything that is not an IFormulaField,
        // including null, gives IllegalArgumentException first.
        if (! (formulaField instanceof IFormulaField))
            throw (new IllegalArgumentException());
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // The field is replaced in place at index. No clone is taken here, so the caller's object
        // is stored.
        FormulaFieldController controllerField = ((DataDefController)controller).getFormulaFieldController();
        controllerField.updateFormulaFieldAt(index, (IFormulaField)formulaField);
    }
}
