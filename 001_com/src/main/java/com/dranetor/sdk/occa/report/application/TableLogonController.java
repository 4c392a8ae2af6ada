/*
 * Logon change action for one table. initialize records cloned old and new connection info. redo
 * and undo put the new or old info on the table locally between queueInsert and queueChange calls.
 * The do and undo requests carry a fresh clone of the matching info, keyed by the table alias.
 * initialize must run before the other methods, because each of them reads the table.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableLogonController extends RequestAction
{

    private ITable table ;
    private IConnectionInfo newConnectionInfo ;
    private IConnectionInfo oldConnectionInfo ;

    TableLogonController()
    {
        this.table = null ;
        this.newConnectionInfo = null ;
        this.oldConnectionInfo = null ;
        this.status = 0 ;
    }

    public RequestBase buildRequest( boolean undo )
    {
        SQLLogonInfoRequest request ;

        request = new SQLLogonInfoRequest();
        request.setID(RequestID.setSQLLogonInfoRequest);
        request.setTableAlias(this.table.getAlias()) ;

        IConnectionInfo connectionInfo ;

        connectionInfo = ( undo == true ) ? this.oldConnectionInfo : this.newConnectionInfo ;
        // The request gets a clone rather than the stored object itself, and null info is sent as
        // null.
        request.setConnectionInfo(( connectionInfo == null ) ? ( IConnectionInfo )( null ) : ( ( IConnectionInfo )( connectionInfo.clone( true ))));

        return request ;
    }



    @Override
    public void redo()
        throws ReportSDKException
    {
        // The table is queued with status 1 at index -1 before the change and again after it,
        // which brackets the local update.
        queueInsert(  1, -1, this.table);
        if ( this.newConnectionInfo == null )
        {
            this.table.setConnectionInfo(( IConnectionInfo )( null ));
        }
        else
        {
            // Each redo sets a new clone, so the table never holds the stored info object itself.
            this.table.setConnectionInfo(( IConnectionInfo )( this.newConnectionInfo.clone( true )));
        }
        queueChange(  1, -1, this.table);
    }

    @Override
    public void undo()
        throws ReportSDKException
    {
        queueInsert(  1, -1, this.table);
        if ( this.oldConnectionInfo == null )
        {
            this.table.setConnectionInfo(( IConnectionInfo )( null ));
        }
        else
        {
            this.table.setConnectionInfo(( IConnectionInfo )( this.oldConnectionInfo.clone( true )));
        }
        queueChange(  1, -1, this.table);
    }


    public void initialize( ITable theTable , IConnectionInfo newConnectionInfo )
    {
        this.table = theTable ;
        IClone currentInfo ;
        currentInfo = theTable.getConnectionInfo();
        // A table with no connection info leaves oldConnectionInfo null, so a later undo clears
        // the table's info.
        if ( currentInfo != null )
        {
            this.oldConnectionInfo = ( IConnectionInfo )( currentInfo.clone( true ));
        }
        this.newConnectionInfo = ( IConnectionInfo )( newConnectionInfo.clone( true ));
    }


    @Override
    public RequestBase getDoRequest()
    {
        return buildRequest( false );
    }
    
    @Override
    public RequestBase getUndoRequest()
    {
        return buildRequest( true );
    }

}
