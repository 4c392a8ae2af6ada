/*
 * Controller action that hands its state bag to the DatabaseController to apply a JNDI optional
 * name; with no controller or any other controller, applyState does nothing.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ModifyJNDIOptionalNameAction extends ControllerAction
{


    public ModifyJNDIOptionalNameAction()
    {
    }

    @Override
    void applyState(PropertyBag bag) throws ReportSDKException
    {
        if (controller != null && (controller instanceof DatabaseController))
        {
            ((DatabaseController)controller).applyJndiOptionalName(bag);
        }
    }
}
