/*
 * Adds or removes parameter fields through the parameter field controller of a DataDefController.
 * Each of the three item operations checks the controller first.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Action to add or remove parameter fields.
 */
class ParameterFieldCommand extends AddRemoveObjectAction {
  
  /**
   * Sets action type 6 and the add and remove request IDs for parameter fields.
   */
  ParameterFieldCommand() {    
    type =  6;
    addRequestID = RequestID.addParameterFieldRequest;
    removeRequestID = RequestID.removeParameterFieldRequest;
  }

  @Override
  Object getItem(int requestIndex) throws ReportSDKException {
    // A null controller, or one that is not a DataDefController, leads to throwReportSDKException
    // with code -2147215357 and an empty message before the cast below.
    if(controller == null || !(controller instanceof DataDefController))
      ReportSDKException.throwReportSDKException(-2147215357, "");
    return((DataDefController)controller).getParameterFieldController().getParameterField(requestIndex);
  }
  
  @Override
  int insertItem(int requestIndex, Object pf) throws ReportSDKException {
    // Anything but an IParameterField is rejected with IllegalArgumentException before the
    // controller is checked. The int returned is whatever insertField gives back.
    if(!(pf instanceof IParameterField))
      throw new IllegalArgumentException();
    if(controller == null || !(controller instanceof DataDefController))
      ReportSDKException.throwReportSDKException(-2147215357, "");
    return ((DataDefController)controller).getParameterFieldController().insertField(requestIndex, (IParameterField)pf);
  }
  
  @Override
  void removeAt(int requestIndex) throws ReportSDKException {
    if(controller == null || !(controller instanceof DataDefController))
      ReportSDKException.throwReportSDKException(-2147215357, "");
    ((DataDefController)controller).getParameterFieldController().removeFromList(requestIndex);
  }

}
