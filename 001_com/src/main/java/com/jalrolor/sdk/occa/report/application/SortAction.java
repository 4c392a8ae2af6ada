/*
 * Adapts AddRemoveObjectAction to sorts, with one class serving both group sorts and record sorts.
 * The constructor flag picks the add and remove request IDs and the type, 13 for group sorts and
 * 14 for record sorts. Each hook then goes through the DataDefController to either its group sort
 * controller or its record sort controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/*package*/class SortAction extends AddRemoveObjectAction
{
    SortAction( boolean groupSort )
    {
        // This flag is read on every hook call to choose between the two sort controllers.
        this.groupSort = groupSort;
        if ( groupSort )
        {
            this.addRequestID = RequestID.addGroupSortRequest;
            this.removeRequestID = RequestID.removeGroupSortRequest;
            this.type = 13;
        }
        else
        {
            this.addRequestID = RequestID.addRecordSortRequest;
            this.removeRequestID = RequestID.removeRecordSortRequest;
            this.type = 14;
        }
    }

    @Override
    Object getItem( int index ) throws ReportSDKException
    {
        // Raises the SDK error when the controller is missing or is not a DataDefController, which
        // guards the cast; insertItem and removeAt repeat the same check.
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        Object retVal;
        if ( groupSort )
        {
            retVal = dataDefController.getGroupSortController().getSort( index );
        }
        else
        {
            retVal = dataDefController.getRecordSortController().getSortAt( index );
        }

        return retVal;
    }

    @Override
    int insertItem( int group, Object sort ) throws ReportSDKException
    {
        int retVal = -1;

        // A non-ISort argument is rejected with IllegalArgumentException before the controller
        // check, so this error is raised even when there is no controller.
        if ( !( sort instanceof ISort ) )
        {
            throw new IllegalArgumentException();
        }
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        // Both branches replace the -1 default with the position the controller returns. Group
        // sorts call insertSort, while record sorts call insertSortCopy.
        if ( groupSort )
        {
            retVal = dataDefController.getGroupSortController().insertSort( group, (ISort) sort );
        }
        else
        {
            retVal = dataDefController.getRecordSortController().insertSortCopy( group, (ISort) sort );
        }

        return retVal;
    }

    @Override
    void removeAt( int index ) throws ReportSDKException
    {
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        // Group sorts are removed with removeSort and record sorts with removeSortFromCollection,
        // both by the same index.
        if ( groupSort )
        {
            dataDefController.getGroupSortController().removeSort( index );
        }
        else
        {
            dataDefController.getRecordSortController().removeSortFromCollection( index );
        }
    }

    boolean groupSort = false;
}
