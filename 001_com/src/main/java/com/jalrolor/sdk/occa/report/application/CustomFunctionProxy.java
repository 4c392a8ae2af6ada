/*
 * Adapts an insert/remove command to a report's custom functions. The constructor picks the add
 * and remove request ids. Reading, inserting and deleting by position each check that the shared
 * controller is a CustomFunctionController before they delegate to it.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ICustomFunction;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class CustomFunctionProxy extends InsertRemoveCommand {
  CustomFunctionProxy() {
    this.addRequestId = RequestID.addCustomFunctionRequest;
    this.removeRequestId = RequestID.removeCustomFunctionRequest;
  }

  @Override
  Object getItem(int position) throws ReportSDKException {
    // This guards the cast below: a missing controller, or one of any other type, goes to
    // ReportSDKException.throwReportSDKException with an empty message.
    if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    return ((CustomFunctionController)this.controller).getFunctionAt(position);
  }

  @Override
  int insertItemAt(int position, Object item) throws ReportSDKException {
    // An item that is not an ICustomFunction is rejected with IllegalArgumentException, before the
    // controller is checked at all.
    if (!(item instanceof ICustomFunction)) {
      throw new IllegalArgumentException();
    } else {
      if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
        ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      // The returned int is the position the controller reports for the inserted function, not
      // necessarily the requested one.
      return ((CustomFunctionController)this.controller).insertFunction(position, (ICustomFunction)item);
    }
  }

  @Override
  void deleteAt(int position) throws ReportSDKException {
    if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    ((CustomFunctionController)this.controller).removeAt(position);
  }
}
