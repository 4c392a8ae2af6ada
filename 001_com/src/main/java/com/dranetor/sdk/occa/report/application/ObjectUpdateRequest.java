/*
 * Undoable request that adds or removes one cloneable object at a position; subclasses supply
 * loadObject, insertObject and removeAt. The adding flag decides direction: when adding, execute
 * inserts and undo removes, and the reverse otherwise. getDoRequest and getUndoRequest build
 * matching AddObjectRequest and RemoveObjectRequest messages from the same object and position.
 * The object and position are set through restoreObject for additions or reloadObject for
 * removals.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

abstract class ObjectUpdateRequest extends RequestAction
{
  IClone requestObject;
  int position;
  RequestID addRequestId;
  RequestID removeRequestId;
  boolean adding;
  ObjectUpdateRequest()
  {
    requestObject = null;
    // Starts at -1, which restoreObject also accepts; commitChange replaces it with whatever
    // insertObject returns.
    position = -1;
    addRequestId = RequestID.lastID;
    removeRequestId = RequestID.lastID;
    adding = true;
  }
  void commitChange() throws ReportSDKException
  {
    // The position is updated from insertObject before queueAdd, so the add is queued at the index
    // actually used and later requests built from this object carry that index.
    queueDelete(status, position, requestObject);
    position = insertObject(position, requestObject);
    queueAdd(status, position, requestObject);
  }
  RequestBase buildAddRequest()
  {
    AddObjectRequest addRequest = new AddObjectRequest();
    addRequest.setID(addRequestId);
    addRequest.setReqObject(requestObject);
    addRequest.setPosition(position);
    return addRequest;
  }
  RequestBase buildRemoveRequest()
  {
    RemoveObjectRequest removeRequest = new RemoveObjectRequest();
    removeRequest.setID(removeRequestId);
    removeRequest.setReqObject(requestObject);
    removeRequest.setPosition(position);
    return removeRequest;
  }

  public RequestBase getDoRequest()
  {
    return (adding ? buildAddRequest() : buildRemoveRequest());
  }
  public RequestBase getUndoRequest()
  {
    return (adding ? buildRemoveRequest() : buildAddRequest());
  }
  abstract Object loadObject(int i) throws ReportSDKException;
  int getPosition()
  {
    if( adding == false ) {
      throw new IllegalArgumentException();
    }
    return position;
  }
  abstract int insertObject(int i, Object object) throws ReportSDKException;
  public void execute() throws ReportSDKException
  {
    if( adding ) {
      commitChange();
    } else {
      applyRemove();
    }
  }
  void applyRemove() throws ReportSDKException
  {
    // The object is loaded before removal so it can be queued together with the position it was
    // removed from.
    Object obj = loadObject(position);
    queueClear(status, position, obj);
    removeAt(position);
    queueSet(status, position, obj);
  }
  abstract void removeAt(int i) throws ReportSDKException;
  void reloadObject(int index) throws ReportSDKException
  {
    if( adding ) {
      throw new IllegalArgumentException();
    }
    position = index;
    IClone newObject = (IClone) loadObject(index);
    if( newObject != null ) {
      // A clone of the loaded object is stored rather than the object itself; a null load leaves
      // the previous requestObject in place.
      requestObject = (IClone) newObject.clone(true);
    }
  }
  void restoreObject(int index, Object removedObj)
  {
    // Rejects removal requests, positions below -1, and payloads that are null or not IClone.
    if( adding == false  || index < -1 || removedObj == null || !(removedObj instanceof IClone) ) {
      throw new IllegalArgumentException();
    }
    position = index;
    requestObject = (IClone) ((IClone) removedObj).clone(true);
  }
  public void undo() throws ReportSDKException
  {
    if( adding ) {
      applyRemove();
    } else {
      commitChange();
    }
  }
}
