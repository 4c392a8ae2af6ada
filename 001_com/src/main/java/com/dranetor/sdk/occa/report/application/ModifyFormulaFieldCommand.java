/*
 * Indexed modify command for formula fields, with status 7 and the modify formula field request
 * id. getObject reads and setObject writes the formula field at an index through the
 * DataDefController's formula field controller. Both reject a controller that is null or not a
 * DataDefController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyFormulaFieldCommand extends ParameterFieldRequestBase
{
    ModifyFormulaFieldCommand()
    {
        this.status = 7;
        this.requestId = RequestID.modifyFormulaFieldRequest;
    }

    @Override
    Object getObject(int index) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        return ((DataDefController)this.controller).getFormulaFieldController().getFormulaField(index);
    }

    @Override
    void setObject(int index, Object item) throws ReportSDKException
    {
        // The item type is checked before the controller, so a wrong item throws
        // IllegalArgumentException even when no controller is set.
        if( ! (item instanceof IFormulaField) )
        {
            throw new IllegalArgumentException();
        }

        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        ((DataDefController)this.controller).getFormulaFieldController().updateFormulaFieldAt(index, (IFormulaField)item);
    }
}
