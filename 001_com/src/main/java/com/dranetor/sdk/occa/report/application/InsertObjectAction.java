/*
 * Report object insertion action. Applying a property bag inserts a generic object through the
 * report definition's object controller, and reverting removes the object the bag describes.
 * Status 5 pairs the insert request for apply with the delete request for revert.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class InsertObjectAction
    extends ReportAction
{

    InsertObjectAction()
    {
        this.status = 5 ;

        this.applyRequestId = RequestID.insertReportObjectRequest ;
        this.revertRequestId = RequestID.deleteReportObjectRequest ;
    }
    
    @Override
    void applyProperties( PropertyBag bag )
    throws ReportSDKException
    {
        // Both directions require a ReportDefController. Any other controller throws
        // ReportSDKException with code -2147215357 before the cast is reached.
        if ( (this.controller instanceof ReportDefController)== false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" ) ;
        }
        
        ( (ReportDefController)(this.controller) ).getReportObjectController().insertGenericObject( bag ) ;
    }
    
    @Override
    void revertProperties( PropertyBag bag )
    throws ReportSDKException
    {
        if ( (this.controller instanceof ReportDefController) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357 , "") ;
        }
        
        ( (ReportDefController)(this.controller) ).getReportObjectController().removeInsertedObjectFromBag( bag ) ;
    }

}
