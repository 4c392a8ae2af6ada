/*
 * Shared logic for commands that add or remove one cloneable item at a position in a controller's
 * collection. addMode picks the direction: prepare performs that direction and execute performs
 * the opposite one. getRequest builds the request for addMode's direction and getUndoRequest
 * builds the opposite request. Each local change is wrapped in before and after notices through a
 * router built in setController, so setController must run before prepare or execute. Subclasses
 * supply getItem, insertItemAt and deleteAt.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.AddObjectRequest;
import com.jalrolor.proxy.remoteagent.RemoveObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class InsertRemoveCommand
  extends Action
{
  IClone item = null;
  /**
   * Stays -1 until setItem or loadItem sets it, and setItem accepts -1 as a valid position.
   */
  int position = -1;
  RequestID addRequestId = RequestID.lastID;
  RequestID removeRequestId = RequestID.lastID;
  boolean addMode = true;
  /**
   * Null until setController runs, so prepare and execute throw NullPointerException before that
   * call.
   */
  ControllerRequestRouter dataController = null;
  
  @Override
  public void setController(ActionController controller)
  {
    this.controller = controller;
    // The router wraps the controller passed in, so a later setController replaces both of them
    // together.
    this.dataController = new ControllerRequestRouter(this.controller);
  }
  
  @Override
  public void execute()
    throws ReportSDKException
  {
    if (this.addMode) {
      removeItemAt();
    } else {
      applyInsert();
    }
  }
  
  @Override
  public void prepare()
    throws ReportSDKException
  {
    if (this.addMode) {
      applyInsert();
    } else {
      removeItemAt();
    }
  }
  
  void applyInsert()
    throws ReportSDKException
  {
    // The before and after notices carry the same kind and item, and the after notice carries the
    // position that insertItemAt returned.
    this.dataController.notifyAdding(this.actionKind, this.position, this.item);
    // The controller may place the item elsewhere, so keep the actual position
    this.position = insertItemAt(this.position, this.item);
    this.dataController.notifyAdded(this.actionKind, this.position, this.item);
  }
  
  void removeItemAt()
    throws ReportSDKException
  {
    // The item is fetched from the controller before deletion, so both notices carry the object
    // actually removed rather than the stored item.
    Object removedItem = getItem(this.position);
    this.dataController.notifyRemoving(this.actionKind, this.position, removedItem);
    deleteAt(this.position);
    this.dataController.notifyRemoved(this.actionKind, this.position, removedItem);
  }
  
  @Override
  public RequestBase getRequest()
  {
    RequestBase request = null;
    if (this.addMode) {
      request = createAddRequest();
    } else {
      request = createRemoveRequest();
    }
    return request;
  }
  
  @Override
  public RequestBase getUndoRequest()
  {
    RequestBase request = null;
    if (this.addMode) {
      request = createRemoveRequest();
    } else {
      request = createAddRequest();
    }
    return request;
  }
  
  RequestBase createAddRequest()
  {
    AddObjectRequest request = new AddObjectRequest();
    request.setID(this.addRequestId);
    request.setReqObject(this.item);
    // Uses the position as last set, for example the index returned by an earlier insert.
    request.setPosition(this.position);
    return request;
  }
  
  RequestBase createRemoveRequest()
  {
    RemoveObjectRequest request = new RemoveObjectRequest();
    request.setID(this.removeRequestId);
    request.setReqObject(this.item);
    request.setPosition(this.position);
    return request;
  }
  
  int getPosition()
  {
    // Reading the position is allowed only in add mode; in remove mode the call throws
    // IllegalArgumentException.
    if (!this.addMode) {
      throw new IllegalArgumentException();
    }
    return this.position;
  }
  
  void loadItem(int position)
    throws ReportSDKException
  {
    // Allowed only in remove mode. It records the position and stores clone(true) of the item
    // found there; a null item leaves the earlier item in place.
    if (this.addMode) {
      throw new IllegalArgumentException();
    }
    this.position = position;
    IClone existingItem = (IClone)getItem(position);
    if (existingItem != null) {
      this.item = ((IClone)existingItem.clone(true));
    }
  }
  
  void setItem(int position, Object newItem)
  {
    // Rejects remove mode, positions below -1, and null or non-IClone items. For example, position
    // -2 throws while -1 is accepted. The result of clone(true) is stored, not the argument
    // itself.
    if ((!this.addMode) || (position < -1) || (newItem == null) || (!(newItem instanceof IClone))) {
      throw new IllegalArgumentException();
    }
    this.position = position;
    this.item = ((IClone)((IClone)newItem).clone(true));
  }
  
  abstract Object getItem(int position)
    throws ReportSDKException;
  
  abstract int insertItemAt(int position, Object newItem)
    throws ReportSDKException;
  
  abstract void deleteAt(int position)
    throws ReportSDKException;
}
