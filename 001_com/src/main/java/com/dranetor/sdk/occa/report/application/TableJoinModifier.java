/*
 * Table join modification action with status 3 and the modify table join request. It reads and
 * stores the join at an index through a DatabaseController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableJoinModifier
    extends IndexedRequestAction
{
    TableJoinModifier()
    {
        this.status = 3 ;
        this.requestType = RequestID.modifyTableJoinRequest ;
    }


    @Override
    Object getObject( int idx ) throws ReportSDKException
    {
        if ( (this.controller instanceof DatabaseController) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357,"")  ;
        }

        return ((DatabaseController)(this.controller)).getTableJoin( idx ) ;
    }

    @Override
    void setObject( int idx  , Object table )
    throws ReportSDKException
    {
        // The argument is checked as a TableJoin before the controller, so a wrong object throws
        // IllegalArgumentException first. A non-DatabaseController then throws ReportSDKException
        // with code -2147215357.
        if ( (table instanceof TableJoin) == false )
        {
            throw new IllegalArgumentException() ;
        }

        if ( (this.controller instanceof DatabaseController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357,"" );
        }

        ((DatabaseController)(this.controller)).setTableJoin( idx , (TableJoin)table ) ;

    }

}
