/*
 * Alert modification action: it reads and writes the alert at a given index through the data
 * definition controller's alert controller, and it labels each modify request with the alert's
 * name. Status 17 and the modify alert request type are set at construction, and
 * IndexedRequestAction decides when the get, set and request methods run.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class AlertModifier extends IndexedRequestAction {

    AlertModifier()
    {
        this.status = 17;
        this.requestType = RequestID.modifyAlertRequest;
    }
    
    @Override
    Object getObject( int index ) throws ReportSDKException
    {
        if( this.controller instanceof DataDefController == false )
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        
        return ( (DataDefController) controller ).getAlertController().getAlertAt( index );
    }
    
    @Override
    void setObject( int index, Object alert ) throws ReportSDKException
    {
        // The argument type is checked before the controller, so a non-IAlert argument throws
        // IllegalArgumentException even when the controller is also the wrong kind.
        if( alert instanceof IAlert == false ) throw new IllegalArgumentException();
                
        if( this.controller instanceof DataDefController == false )
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        
        ( (DataDefController) controller ).getAlertController().updateAlertAt( index, (IAlert) alert );
    }
    
    @Override
    RequestBase createModifyRequest( boolean undo )
    {
        ModifyObjectRequest r = (ModifyObjectRequest) super.createModifyRequest( undo );
        // create the modify request with the object name from the action.
        Alert alert = (Alert)( undo ? this.undoObject : this.redoObject );
        // The name comes from the undo object when undoing and from the redo object otherwise, and
        // that object must be an Alert for the cast above to succeed.
        r.setObjectName( alert.getName() );
        return r;
    }
}
