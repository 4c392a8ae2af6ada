/*
 * An undoable action that adds a group together with its area pair. It uses actionKind 2, with
 * addGroupAreaPair as the forward request id and removeGroupAreaPair as the reverse. Both
 * directions pass the group-areas property bag to the ReportDefController: doForward restores the
 * group and doReverse undoes the addition.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class InsertGroupAction extends UndoableReportAction {
  InsertGroupAction() {
    this.actionKind = 2;
    this.forwardID = RequestID.addGroupAreaPair;
    this.reverseID = RequestID.removeGroupAreaPair;
  }

  @Override
  void doForward(PropertyBag groupAreas) throws ReportSDKException {
    // Both hooks require a ReportDefController; this one reports the error with a message, while
    // doReverse passes an empty one.
    if (this.controller == null || !(this.controller instanceof ReportDefController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }

    ((ReportDefController)this.controller).restoreGroup(groupAreas);
  }

  @Override
  void doReverse(PropertyBag groupAreas) throws ReportSDKException {
    if (this.controller == null || !(this.controller instanceof ReportDefController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    ((ReportDefController)this.controller).undoAddGroup(groupAreas);
  }
}
