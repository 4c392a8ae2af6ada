package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Base class for requests that modify an object. It keeps clones of the
 * original and the modified object and builds a modify request for either.
 */

abstract class ObjectModifier extends RequestAction {

  private IClone originalClone = null;
  private IClone modifiedClone = null;
  /**
   * Stays lastID unless a subclass assigns a real request ID before a request is built.
   */
  RequestID requestId = RequestID.lastID;

  /**
   * Creates a modify request carrying the modified object.
   */
  @Override
  public RequestBase getDoRequest() {
    return createModifyRequest(true);
  }

  /**
   * Builds a modify request for the modified clone when modified is true and for the original
   * otherwise. The object is attached only if the clone is IXMLSerializable, so a null clone
   * yields a request with an ID but no object.
   */
  RequestBase createModifyRequest(boolean modified) {
    ModifyObjectRequest req = new ModifyObjectRequest();
    req.setID(requestId);
    IClone clone = null;
    if (modified)
      clone = modifiedClone;
    else
      clone = this.originalClone;
    if (clone instanceof IXMLSerializable)
      req.setReqObject((IXMLSerializable) clone);
    return req;
  }

  /**
   * Creates a modify request carrying the original object.
   */
  @Override
  public RequestBase getUndoRequest() {
    return createModifyRequest(false);
  }

  @Override
  public void afterExecute() {
  }

  @Override
  public void setController(ReportController controller) {
    this.controller = controller;
  }

  /**
   * Both arguments must be non-null IClone instances, or IllegalArgumentException is thrown. Each
   * one is deep-cloned with clone(true), so later changes to the callers' objects do not reach the
   * stored copies.
   */
  void setClones(Object modifiedObj, Object origObj) throws ReportSDKException {
    if (origObj == null || !(origObj instanceof IClone) || modifiedObj == null
        || !(modifiedObj instanceof IClone)) {
      throw new IllegalArgumentException();
    }

    // After the check above these null tests always pass.
    if (modifiedObj != null) {
      modifiedClone = (IClone) ((IClone) modifiedObj).clone(true);
    }

    if (origObj != null) {
      originalClone = (IClone) ((IClone) origObj).clone(true);
    }

  }

  @Override
  public void cleanup() {
  }
}
