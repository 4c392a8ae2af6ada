/*
 * Inserts and removes database tables as undoable steps. Each path notifies the data controller
 * before and after the change, sends a forward or reverse request through the DatabaseController,
 * and updates the local item list at the current position. executeRequest brackets each send
 * between runRequests and rollbackRequests using the returned state. If it fails after the send
 * went through, it sends the opposite request before rethrowing.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DatabaseTableUpdater extends TableRequestUndoUnit {
  @Override
  void applyInsert() throws ReportSDKException {
    this.dataController.notifyAdding(this.actionKind, this.position, this.item);
    // With addMode true this sends the forward request, and with addMode false the undo request.
    // This lets the same insert path re-add a table when a removal is undone.
    IClone result = (IClone)this.executeRequest(!this.addMode).getResultObj();
    // The item is replaced by a clone of the server's result only when hasContent reports that the
    // result does not match the current item.
    if (!result.hasContent(this.item)) {
      // take the returned table, but keep the previous password if it came back empty
      String password = ((ITable)this.item).getConnectionInfo() == null ? null
          : ((ITable)this.item).getConnectionInfo().getPassword();
      this.item = (IClone)result.clone(true);
      if (((ITable)this.item).getConnectionInfo() != null) {
        String newPassword = ((ITable)this.item).getConnectionInfo().getPassword();
        // An empty string counts the same as null here. For example, a returned password of "" is
        // overwritten with the earlier password, which may itself be null.
        if (newPassword == null || newPassword.length() == 0) {
          ((ITable)this.item).getConnectionInfo().setPassword(password);
        }
      }
    }

    // position is reassigned to the index insertItemAt actually used, and notifyAdded receives
    // that index.
    this.position = this.insertItemAt(this.position, this.item);
    this.dataController.notifyAdded(this.actionKind, this.position, this.item);
  }

  @Override
  void removeItemAt() throws ReportSDKException {
    // The item is read before it is deleted, so both the removing and removed notifications can
    // pass it.
    Object removed = this.getItem(this.position);
    this.dataController.notifyRemoving(this.actionKind, this.position, removed);
    // This is the opposite direction from applyInsert: with addMode true, removal sends the undo
    // request.
    this.executeRequest(this.addMode);
    this.deleteAt(this.position);
    this.dataController.notifyRemoved(this.actionKind, this.position, removed);
  }

  @Override
  ResultInfo executeRequest(boolean undo) throws ReportSDKException {
    // state is the value from runRequests that rollbackRequests needs on both the success path and
    // the failure path.
    int state = 0;
    boolean executed = false;
    if (!(this.controller instanceof DatabaseController)) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    DatabaseController databaseController = (DatabaseController)this.controller;

    ResultInfo result;
    try {
      state = databaseController.runRequests();
      Object placeholder = null;
      RequestBase request;
      if (!undo) {
        request = this.getRequest();
      } else {
        request = this.getUndoRequest();
      }

      ResultInfo info = databaseController.executeRequest(request);
      // executed becomes true only after the send returns. A failure inside the send therefore
      // skips the compensating request, while a failure in the rollbackRequests call after it
      // triggers one.
      executed = true;
      databaseController.rollbackRequests(state);
      result = info;
    } catch (ReportSDKException e) {
      // send the opposite request if the first one went through, then give up
      try {
        if (executed) {
          Object reversePlaceholder = null;
          RequestBase reverseRequest;
          if (!undo) {
            reverseRequest = this.getUndoRequest();
          } else {
            reverseRequest = this.getRequest();
          }

          databaseController.executeRequest(reverseRequest);
        }

        // Errors from the compensating request or from this rollback are swallowed, so the caller
        // sees the original exception e.
        databaseController.rollbackRequests(state);
      } catch (ReportSDKException ignored) {
      }

      throw e;
    }

    return result;
  }
}
