/*
 * Adds a report section from a property bag and removes it on revert, both through the section
 * controller of a ReportDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ReportSectionCommand extends PropertyBagAction {
  ReportSectionCommand() {
    type =  4;  
    // insertSection and deleteSection form the performId and undoId pair for action type 4.
    performId = RequestID.insertSection;
    undoId = RequestID.deleteSection;
  }  
  
  @Override
  void applyProperties( PropertyBag properties ) throws ReportSDKException {
    // Each method checks the controller before casting. Apply passes a Programming Error message
    // and revert passes an empty one to throwReportSDKException.
    if( controller==null || !(controller instanceof ReportDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    ((ReportDefController)controller).getReportSectionController().addSection( properties ); 
  }  
  @Override
  void revertProperties( PropertyBag oldProperties ) throws ReportSDKException {
    if( controller==null || !(controller instanceof ReportDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "");
    ((ReportDefController)controller).getReportSectionController()
      .removeSection( oldProperties );
  }  
}
