/*
 * Changes print options as an undoable property-bag command. applyValues sends the request for the
 * chosen direction, then hands the property bag returned by the server to the
 * PrintOutputController between change notifications on the request router.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class PrintOptionsHandler extends PropertyBagCommand {
  PrintOptionsHandler() {
    this.requestId = RequestID.modifyPrintOptions;
  }

  @Override
  void setValues(PropertyBag values) throws ReportSDKException {
    // This guards the cast below; any other controller type goes to throwReportSDKException with a
    // message.
    if (!(this.controller instanceof PrintOutputController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }

    ((PrintOutputController)this.controller).applyPrintOptions(values);
  }

  @Override
  void applyValues(boolean undo) throws ReportSDKException {
    // values is used only in the notifications, while the controller receives resultValues from
    // the server. For example, undo=true notifies with oldValues but applies the bag the undo
    // request returned.
    PropertyBag values = undo ? this.oldValues : this.newValues;
    ResultInfo result = this.executeRequest(undo);
    PropertyBag resultValues = (PropertyBag)result.getResultObj();
    this.requestRouter.notifyChanging(this.actionKind, -1, values);
    this.setValues(resultValues);
    this.requestRouter.notifyChanged(this.actionKind, -1, values);
  }
}
