/*
 * Reorders result fields through the result field controller of a DataDefController, reading an
 * item by index and moving one from a start to an end position.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Concrete ReorderCommand for ResultField's.
 */
class ResultFieldReorderCommand2 extends ReorderCommand {
  ResultFieldReorderCommand2() {
    type =  1;
    requestId = RequestID.reorderResultFieldRequest;
  }  

  @Override
  Object getItem( int requestIndex ) throws ReportSDKException {
    if( controller==null || !(controller instanceof DataDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "");
    return ((DataDefController)controller).getResultFieldController().getResultField( requestIndex );
  }
  
  @Override
  int moveItem( int start, int end ) throws ReportSDKException {
    // After the DataDefController check, removeAndInsert does the move and its int result is
    // returned unchanged.
    if( controller==null || !(controller instanceof DataDefController) )
      ReportSDKException.throwReportSDKException(-2147215357, "");
    return ((DataDefController)controller).getResultFieldController().removeAndInsert( start, end );
  }
}
