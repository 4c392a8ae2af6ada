/*
 * Base for actions that replace one value at an index. setIndexAndValue records the index plus
 * clones of the current and new values. Requests carry one of those clones, and applyValue writes
 * the chosen one through the subclass's setValue between change notifications. setController has
 * to run before prepare or execute, because it creates the router that sends those notifications.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

abstract class ModifiableValueBase extends Action {
  IClone newValue = null;
  IClone oldValue = null;
  int index = -1;
  /**
   * requestId stays at RequestID.lastID until it is assigned, and createRequest stamps whatever
   * value it holds.
   */
  RequestID requestId = RequestID.lastID;
  private ControllerRequestRouter modifier = null;

  @Override
  public RequestBase getRequest() {
    return this.createRequest(false);
  }

  RequestBase createRequest(boolean undo) {
    ModifyObjectRequest request = new ModifyObjectRequest();
    request.setID(this.requestId);
    IClone value = undo ? this.oldValue : this.newValue;
    // A value that is not IXMLSerializable, including null, leaves the request with no object set.
    if (value instanceof IXMLSerializable) {
      request.setReqObject((IXMLSerializable)value);
    }

    return request;
  }

  @Override
  public RequestBase getUndoRequest() {
    return this.createRequest(true);
  }

  abstract Object getValue(int position) throws ReportSDKException;

  abstract void setValue(int position, Object value) throws ReportSDKException;

  @Override
  public void prepare() throws ReportSDKException {
    // prepare applies newValue, and execute applies oldValue through applyValue(true).
    this.applyValue(false);
  }

  void applyValue(boolean undo) throws ReportSDKException {
    // current is read before setValue runs, so notifyChanging and notifyChanged both receive the
    // value being replaced.
    Object current = this.getValue(this.index);
    IClone value = undo ? this.oldValue : this.newValue;
    this.modifier.notifyChanging(this.actionKind, this.index, current);
    this.setValue(this.index, value);
    this.modifier.notifyChanged(this.actionKind, this.index, current);
  }

  @Override
  public void setController(ActionController controller) {
    this.controller = controller;
    this.modifier = new ControllerRequestRouter(this.controller);
  }

  void setIndexAndValue(int position, Object value) throws ReportSDKException {
    // Null and non-IClone values are rejected with IllegalArgumentException before the index
    // changes.
    if (value != null && value instanceof IClone) {
      this.index = position;
      IClone current = (IClone)this.getValue(position);
      // If nothing is stored at the position, oldValue keeps its earlier content, which is null on
      // a fresh action.
      if (current != null) {
        this.oldValue = (IClone)current.clone(true);
      }

      if (value != null) {
        this.newValue = (IClone)((IClone)value).clone(true);
      }

    } else {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void execute() throws ReportSDKException {
    this.applyValue(true);
  }
}
