/*
 * Supplies the parameter-field operations of an ObjectUpdateRequest: loading, inserting and
 * removing the field at a position. Each operation goes through the ParameterFieldController of
 * the DataDefController held in controller. The constructor sets status 6 and the add and remove
 * request IDs.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldAccessor extends ObjectUpdateRequest {
    ParameterFieldAccessor() {
        status = 6;
        addRequestId = RequestID.addParameterFieldRequest;
        removeRequestId = RequestID.removeParameterFieldRequest;
    }

    @Override
    Object loadObject(int pos) throws ReportSDKException {
        return getCheckedParameterFieldController().getParameterField(pos);
    }

    @Override
    int insertObject(int pos, Object elt) throws ReportSDKException {
        // The type check runs first, so a null element or one that is not an IParameterField
        // throws IllegalArgumentException even when controller is missing.
        if (!(elt instanceof IParameterField))
            throw new IllegalArgumentException();

       return  getCheckedParameterFieldController().insertField(pos, (IParameterField) elt);
    }

    @Override
    void removeAt(int pos) throws ReportSDKException {
        getCheckedParameterFieldController().removeFromFields(pos);
    }

    /**
     * Raises the SDK error when controller is null or not a DataDefController, so all three
     * operations fail the same way before the cast.
     */
    ParameterFieldController getCheckedParameterFieldController() throws ReportSDKException {
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        return ((DataDefController) controller).getParameterFieldController();
    }
}
