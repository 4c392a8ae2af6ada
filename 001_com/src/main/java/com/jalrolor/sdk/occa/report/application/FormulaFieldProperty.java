package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This property keeps track of Modify {@link IFormulaField} request.
 */
class FormulaFieldProperty extends AbstractModifyCommand {
    /**
     * Default constructor
     */
    FormulaFieldProperty() {
        // Modify command for formula fields, with type code 7.
        super();
        type = 7;
        requestId = RequestID.modifyFormulaFieldRequest;
    }

    /**
     * Get the object of type IFormulaField.
     * @param index the requested index
     * @return the requested object.
     * @throws ReportSDKException
     */
    @Override
    Object getObject(int index) throws ReportSDKException {
        // Only a DataDefController can supply formula fields. A null controller also fails this
        // check.
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        return((DataDefController)controller).getFormulaFieldController().getFormulaField(index);
    }
    /**
     * Sets the IFormulaField object in the controller
     * @param index the requested index
     * @param obj the requested object.
     * @throws ReportSDKException
     */
    @Override
    void setObject(int index, Object obj) throws ReportSDKException {
        // The argument type is checked first, so a wrong object raises IllegalArgumentException
        // even without a controller.
        if (!(obj instanceof IFormulaField)) {
            throw new IllegalArgumentException();
        }
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        ((DataDefController)controller).getFormulaFieldController().updateFormulaField(index,(IFormulaField)obj);
    }
}
