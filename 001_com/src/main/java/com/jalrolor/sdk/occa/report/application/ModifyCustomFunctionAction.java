/*
 * Supplies the custom-function hooks for ModifiableValueBase. getValue reads the function at a
 * position from the CustomFunctionController, and setValue replaces the function at that position;
 * the request ID is the modify-custom-function request.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ICustomFunction;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/*package*/ class ModifyCustomFunctionAction extends ModifiableValueBase
{

    ModifyCustomFunctionAction()
    {
        requestId = RequestID.modifyCustomFunctionRequest;
    }

    @Override
    protected Object getValue( int pos ) throws ReportSDKException
    {
        // Raises the SDK error when the controller is missing or is not a
        // CustomFunctionController, which guards the cast below.
        if ( this.controller == null || ( this.controller instanceof CustomFunctionController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        CustomFunctionController controller = (CustomFunctionController) this.controller;
        return controller.getFunctionAt( pos );
    }

    @Override
    protected void setValue( int pos, Object value ) throws ReportSDKException
    {
        if ( this.controller == null )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        CustomFunctionController controller = (CustomFunctionController) this.controller;
        // value must be an ICustomFunction, or the cast throws ClassCastException.
        controller.updateAt( pos, (((ICustomFunction) value)) );
    }
}
