/*
 * Parameter field modification action. It reads and replaces the parameter field at an index
 * through the data definition controller. Its commit sends the request first and throws on a
 * failed result before the base commit runs. Status 6 and the modify parameter field request type
 * are set at construction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldModifier extends IndexedRequestAction
{
    ParameterFieldModifier()
    {
        this.status = 6;
        this.requestType = RequestID.modifyParameterFieldRequest;
    }

    @Override
    void commit( boolean undo ) throws ReportSDKException
    {
        // The server result is checked here, so a failed request raises the result's exception,
        // localized with the controller's locale, and super.commit is never reached.
        ResultInfo resultInfo = this.executeWithRollback( undo );
        if( ResultCode.FAILED( resultInfo.getResultCode() ) )
        {
            ExceptionHelper.throwResultInfoException( resultInfo, this.controller.getLocale() );
        }
        super.commit( undo );
    }

    @Override
    Object getObject( int index ) throws ReportSDKException
    {
        return getDataDefController().getParameterFieldController().getParameterField( index );
    }

    @Override
    void setObject( int index, Object field ) throws ReportSDKException
    {
        if( field instanceof IParameterField == false ) throw new IllegalArgumentException();

        DataDefController dataDefController = getDataDefController();
        dataDefController.getParameterFieldController().replaceParameterField( index, (IParameterField) field );
    }

    /**
     * Shared guard for get and set. A controller that is not a DataDefController throws
     * ReportSDKException with code -2147215357.
     */
    private DataDefController getDataDefController() throws ReportSDKException
    {
        if( this.controller instanceof DataDefController == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        return (DataDefController) controller;
    }
}
