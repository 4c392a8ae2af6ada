/*
 * Inserts a result field object described by a property bag, and removes it again on revert. Both
 * steps go to the report object controller of a ReportDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Activity to add new ReportObject's to the ReportDefinition.
 */
class ReportObjectInsertDeleteCommand extends PropertyBagAction {  
  ReportObjectInsertDeleteCommand() {
    // Type 5, with performId and undoId pairing the insert and delete result field object
    // requests, so revertProperties must remove what applyProperties added.
    type = 5;
    performId = RequestID.insertResultFieldObjectRequest;
    undoId = RequestID.deleteResultFieldObjectRequest;
  }  

  @Override
  void applyProperties( PropertyBag properties ) throws ReportSDKException {
    // Both methods require a ReportDefController; otherwise throwReportSDKException is called with
    // code -2147215357 before the cast.
    if( controller==null || !(controller instanceof ReportDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "");
    ((ReportDefController)controller).getReportObjectController().addResultFieldObjectInternal( properties );
  }  
  @Override
  void revertProperties( PropertyBag oldProperties ) throws ReportSDKException {
    if( controller==null || !(controller instanceof ReportDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "");
    ((ReportDefController)controller).getReportObjectController()
      .removeResultFieldObjectInternal( oldProperties );
  }  
}
