package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.SQLLogonInfoRequest;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/*package*/class ConnectionInfoAction extends UndoableAction
{
    /**
     * Kind 0 is set here, but perform and undo fire mapping events with
     * MappingKind.RECORD.
     */
    ConnectionInfoAction()
    {
        type = 0;
    }

    /**
     * Builds the client request which sets the new logon info.
     */
    @Override
    public RequestBase createRequest()
    {
        return buildLogonRequest( false );
    }

    /**
     * Build a client request for setting new logon info or saved logon info
     *
     * @param isSaved
     */
    RequestBase buildLogonRequest( boolean isSaved )
    {
        SQLLogonInfoRequest r = new SQLLogonInfoRequest();

        r.setID( RequestID.setSQLLogonInfoRequest );
        IClone info = ( isSaved ? savedInfo : newInfo );
        // A clone is sent each time, so the request never shares the stored info object.
        r.setConnectionInfo( ( info == null ? null : (IConnectionInfo) info.clone( true ) ) );

        return r;
    }

    @Override
    public RequestBase createUndoRequest()
    {
        return buildLogonRequest( true );
    }

    /**
     * Copies the new logon information into the current connection info.
     */
    @Override
    public void perform() throws ReportSDKException
    {
        DatabaseController controller = (DatabaseController) this.controller;
        controller.fireEvent( MappingEventType.beforeChange, new MappingEvent(
                controller, MappingKind.RECORD, -1, this.currentInfo ) );
        // The mapping events still fire even when the copy is skipped.
        if ( newInfo != null && currentInfo != null )
        {
            newInfo.copyTo( currentInfo, true );
        }
        controller.fireEvent( MappingEventType.afterChange, new MappingEvent(
                controller, MappingKind.RECORD, -1, this.currentInfo ) );
    }

    /**
     * Set new and saved logon info for undo/redo
     *
     * @param currentInfo
     * @param newInfo
     */
    void setConnectionInfos( IConnectionInfo currentInfo, IConnectionInfo newInfo )
    {
        // The saved snapshot is taken now, before any change, so undo can restore these values.
        // newInfo must not be null, or clone throws.
        this.currentInfo = currentInfo;
        if ( this.currentInfo != null )
        {
            this.savedInfo = (IConnectionInfo) this.currentInfo.clone( true );
        }
        this.newInfo = (IConnectionInfo) newInfo.clone( true );
    }

    /**
     * Performs an undo of the last connection info set.
     */
    @Override
    public void undo() throws ReportSDKException
    {
        DatabaseController controller = (DatabaseController) this.controller;
        controller.fireEvent( MappingEventType.beforeChange, new MappingEvent(
                controller, MappingKind.RECORD, -1, this.currentInfo ) );
        if ( savedInfo != null && currentInfo != null )
        {
            savedInfo.copyTo( currentInfo, true );
        }
        controller.fireEvent( MappingEventType.afterChange, new MappingEvent(
                controller, MappingKind.RECORD, -1, this.currentInfo ) );
    }

    private IConnectionInfo newInfo = null;
    private IConnectionInfo savedInfo = null;
    private IConnectionInfo currentInfo = null;
}
