/*
 * Moves a report object by passing the whole state bag to moveObjectInternal on the report object
 * controller of a ReportDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * ControllerAction for moving ReportObject's.
 */
class ReportObjectMoveCommand extends ControllerAction {  
  ReportObjectMoveCommand() {
    type = 5;    
    requestId = RequestID.moveReportObjectRequest;
  }  
  
  @Override
  void applyState( PropertyBag state ) throws ReportSDKException {
    // A null controller, or one that is not a ReportDefController, makes throwReportSDKException
    // get called with a Programming Error message.
    if( controller==null || !(controller instanceof ReportDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    ((ReportDefController)controller).getReportObjectController().moveObjectInternal( state );
  }  
}
