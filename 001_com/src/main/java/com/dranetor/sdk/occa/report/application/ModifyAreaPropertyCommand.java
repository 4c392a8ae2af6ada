/*
 * Area property change action with status 3 and the modify area request. Validating a bag applies
 * it to the report area controller, so the validation step also performs the change.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyAreaPropertyCommand extends PropertyBagAction {

    ModifyAreaPropertyCommand() {
        status = 3 ;
        requestId = RequestID.modifyArea;
    }

    @Override
    void validate( PropertyBag bag ) throws ReportSDKException {
        if ( (controller instanceof ReportDefController) == false ) ReportSDKException.throwReportSDKException( -2147215357, "Programming Error.");
        ((ReportDefController)(controller)).getReportAreaController().applyModifyGeneric( bag );
    }
}
