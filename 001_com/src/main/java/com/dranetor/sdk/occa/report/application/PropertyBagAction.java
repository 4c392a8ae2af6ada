/*
 * Base for actions whose change travels as a pair of property bags. setBags stores clones of the
 * original and changed bags. execute and undo run prepare, validate and commit with the bags in
 * opposite roles, and the do and undo requests each send one bag under the subclass's request id.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

abstract class PropertyBagAction extends RequestAction
{
  PropertyBag originalBag = null;
  PropertyBag changedBag = null;
  /**
   * Stays lastID until a subclass sets it; setNullAction(true) replaces it with nullServerAction
   * in every request buildRequest makes.
   */
  RequestID requestId = RequestID.lastID;
  private boolean nullAction = false;

  PropertyBagAction()
  {
  }

  @Override
  public RequestBase getDoRequest()
  {
    return buildRequest(false);
  }

  RequestBase buildRequest(boolean undoFlag)
  {
    GenericRequest request = new GenericRequest();
    request.setID(this.nullAction ? RequestID.nullServerAction : this.requestId);
    request.setObject(undoFlag ? this.changedBag : this.originalBag);
    return request;
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return buildRequest(true);
  }

  boolean isNullAction()
  {
    return this.nullAction;
  }

  abstract void validate(PropertyBag propertyBag)
    throws ReportSDKException;

  @Override
  public void execute()
    throws ReportSDKException
  {
    applyChange(false);
  }

  void applyChange(boolean undoFlag)
    throws ReportSDKException
  {
    // For execute, prepare receives the changed bag while validate and commit receive the original
    // bag; undo swaps the two.
    PropertyBag oldBag = undoFlag ? this.changedBag : this.originalBag;

    PropertyBag newBag = undoFlag ? this.originalBag : this.changedBag;

    prepare(this.status, -1, newBag);

    // validate state object change before setting
    validate(oldBag);

    // apply new generic state object
    commit(this.status, -1, oldBag);
  }

  void setNullAction(boolean b)
  {
    this.nullAction = b;
  }

  void setBags(PropertyBag origBag, PropertyBag newBag)
  {
    // If either bag is null, IllegalArgumentException is raised and the stored bags are left
    // unchanged.
    if (origBag == null || newBag == null)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      this.changedBag = (PropertyBag)newBag.clone(true);
      this.originalBag = (PropertyBag)origBag.clone(true);
    }
  }

  @Override
  public void undo()
    throws ReportSDKException
  {
    applyChange(true);
  }
}
