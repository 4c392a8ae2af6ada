/*
 * Base for commands that swap one property bag of settings for another. saveValues stores
 * clone(true) of the old and new bags. execute applies the new bag and prepare applies the old
 * one, each between changing and changed notices sent through the router that setController
 * builds. getRequest sends the old bag and getUndoRequest sends the new bag, in a generic request
 * whose ID is requestId, or the null server action ID when useServerAction is set.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class PropertyBagCommand
  extends Action
{
  PropertyBag oldValues = null;
  PropertyBag newValues = null;
  RequestID requestId = RequestID.lastID;
  private boolean useServerAction = false;
  ControllerRequestRouter requestRouter = null;
  
  @Override
  public void setController(ActionController controller)
  {
    this.controller = controller;
    this.requestRouter = new ControllerRequestRouter(this.controller);
  }
  
  @Override
  public void execute()
    throws ReportSDKException
  {
    applyValues(true);
  }
  
  @Override
  public void prepare()
    throws ReportSDKException
  {
    applyValues(false);
  }
  
  void applyValues(boolean useNewValues)
    throws ReportSDKException
  {
    PropertyBag appliedValues = useNewValues ? this.newValues : this.oldValues;
    PropertyBag replacedValues = useNewValues ? this.oldValues : this.newValues;
    // For execute, the order is changing(oldValues), then setValues(newValues), then
    // changed(newValues); prepare uses the mirror order. The position sent is always -1.
    this.requestRouter.notifyChanging(this.actionKind, -1, replacedValues);
    setValues(appliedValues);
    this.requestRouter.notifyChanged(this.actionKind, -1, appliedValues);
  }
  
  abstract void setValues(PropertyBag values)
    throws ReportSDKException;
  
  @Override
  public RequestBase getRequest()
  {
    return createRequest(false);
  }
  
  @Override
  public RequestBase getUndoRequest()
  {
    return createRequest(true);
  }
  
  RequestBase createRequest(boolean useNewValues)
  {
    GenericRequest request = new GenericRequest();
    // The server-action flag overrides requestId in both forward and undo requests.
    request.setID(this.useServerAction ? RequestID.nullServerAction : this.requestId);
    request.setObject(useNewValues ? this.newValues : this.oldValues);
    return request;
  }
  
  void setServerAction(boolean useServerAction)
  {
    this.useServerAction = useServerAction;
  }
  
  boolean isServerAction()
  {
    return this.useServerAction;
  }
  
  void saveValues(PropertyBag oldValues, PropertyBag newValues)
  {
    // Both bags are required; a null one throws IllegalArgumentException before either field
    // changes.
    if ((oldValues == null) || (newValues == null)) {
      throw new IllegalArgumentException();
    }
    this.newValues = ((PropertyBag)newValues.clone(true));
    this.oldValues = ((PropertyBag)oldValues.clone(true));
  }
}
