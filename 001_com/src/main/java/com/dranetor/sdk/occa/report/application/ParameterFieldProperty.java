/*
 * Reads, replaces and commits parameter fields for the data definition. The constructor sets
 * status 6 and the modifyParameterFieldRequest ID. getObject and setObject reach fields by index
 * through the DataDefController's ParameterFieldController, and applyChange runs the request with
 * rollback before handing on to the base class.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldProperty extends ParameterFieldRequestBase
{
    ParameterFieldProperty()
    {
        this.status = 6;
        this.requestId = RequestID.modifyParameterFieldRequest;
    }

    @Override
    void applyChange(boolean redefine) throws ReportSDKException
    {
        ResultInfo resultInfo = null;
        // executeWithRollback runs first. A failed result code is turned into an exception
        // localized with the controller's locale, so the base applyChange is reached only after a
        // non-failed result.
        resultInfo = executeWithRollback(redefine);

        if (ResultCode.FAILED(resultInfo.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(resultInfo, this.controller.getLocale());
        }
        super.applyChange(redefine);
    }

    @Override
    Object getObject(int fieldIndex) throws ReportSDKException
    {
        DataDefController controller = getDataDefController();
        ParameterFieldController pfController = controller.getParameterFieldController();
        return pfController.getParameterField(fieldIndex);
    }

    @Override
    void setObject(int fieldIndex, Object fieldObj) throws ReportSDKException
    {
        if (!(fieldObj instanceof IParameterField))
        {
            // Wrong argument types are refused before the controller is looked up.
            throw new IllegalArgumentException();
        }
        DataDefController controller = getDataDefController();
        ParameterFieldController pfController = controller.getParameterFieldController();
        pfController.replaceParameterField(fieldIndex, (IParameterField)fieldObj);
    }

    private DataDefController getDataDefController()
        throws ReportSDKException
    {
        // Shared guard for both accessors: an unbound controller, or one that is not a
        // DataDefController, is raised as error -2147215357 with an empty message.
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return (DataDefController)this.controller;
    }
}
