/*
 * Replaces the running total field at an index through the data definition controller: getObject
 * reads the field and setObject writes it, and both require the controller to be a
 * DataDefController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyRunningTotalFieldAction extends IndexedRequestAction
{
  ModifyRunningTotalFieldAction()
  {
    this.status = 10;
    this.requestType = RequestID.modifyRunningTotalFieldRequest;
  }

  // returns the running total field at the given index
  @Override
  Object getObject(int index)
    throws ReportSDKException
  {

    // A missing controller, or one that is not a DataDefController, raises a ReportSDKException
    // instead of a class cast failure.
    if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    return((DataDefController)this.controller).getRunningTotalFieldController().getFieldAt(index);
  }

  // replaces the running total field at the given index
  @Override
  void setObject(int index, Object state)
    throws ReportSDKException
  {

    // The type check comes before the controller check, so a wrong value type raises
    // IllegalArgumentException even when there is no controller.
    if (!(state instanceof IRunningTotalField))
    {
      throw new IllegalArgumentException();
    }

    if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    ((DataDefController)this.controller).getRunningTotalFieldController().updateField(index, (IRunningTotalField)state);
  }
}
