/*
 * Controller action that renames a custom function through the rename request set in its
 * constructor.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ModifyCustomFunctionNameAction extends ControllerAction
{

    ModifyCustomFunctionNameAction()
    {
        type = 1;
        requestId = RequestID.renameCustomFunctionRequest;
    }

    @Override
    void applyState(PropertyBag oldBag) throws ReportSDKException
    {
        // The only local step checks that the controller is a CustomFunctionController and throws
        // otherwise; no local state changes here.
        if (controller == null || !(controller instanceof CustomFunctionController))
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }
}
