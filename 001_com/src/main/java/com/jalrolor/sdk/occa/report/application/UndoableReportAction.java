/*
 * Base for undoable report actions: subclasses define doForward and doReverse on a property-bag
 * state, and the forward flag decides which direction runs and which request IDs are sent. prepare
 * runs the current direction, while execute runs the opposite one. Each run is wrapped in
 * adding/added or removing/removed notifications through a ControllerRequestRouter made in
 * setController, which therefore must be called before either. Suppressed actions send the null
 * server action ID instead of their own IDs.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class UndoableReportAction extends Action
{
   PropertyBag state = null;
   /**
    * Both IDs stay RequestID.lastID unless a subclass sets them.
    */
   RequestID forwardID = RequestID.lastID;
   RequestID reverseID = RequestID.lastID;
   boolean forward = true;
   private boolean suppressed = false;
   ControllerRequestRouter executor = null;

   void runForward() throws ReportSDKException
   {
      this.executor.notifyAdding(this.actionKind, -1, this.state);
      this.doForward(this.state);
      this.executor.notifyAdded(this.actionKind, -1, this.state);
   }

   RequestBase forwardRequest()
   {
      GenericRequest request = new GenericRequest();
      request.setID(this.suppressed ? RequestID.nullServerAction : this.forwardID);
      request.setObject(this.state);
      return request;
   }

   RequestBase reverseRequest()
   {
      GenericRequest request = new GenericRequest();
      request.setID(this.suppressed ? RequestID.nullServerAction : this.reverseID);
      request.setObject(this.state);
      return request;
   }

   @Override
   public RequestBase getRequest()
   {
      // getRequest and getUndoRequest mirror each other: with forward false, the undo request is
      // the forward one.
      return this.forward ? this.forwardRequest() : this.reverseRequest();
   }

   @Override
   public RequestBase getUndoRequest()
   {
      return this.forward ? this.reverseRequest() : this.forwardRequest();
   }

   abstract void doForward(PropertyBag state) throws ReportSDKException;

   boolean isSuppressed()
   {
      return this.suppressed;
   }

   @Override
   public void prepare() throws ReportSDKException
   {
      if (this.forward) {
         this.runForward();
      } else {
         this.runReverse();
      }

   }

   void runReverse() throws ReportSDKException
   {
      this.executor.notifyRemoving(this.actionKind, -1, this.state);
      this.doReverse(this.state);
      this.executor.notifyRemoved(this.actionKind, -1, this.state);
   }

   abstract void doReverse(PropertyBag state) throws ReportSDKException;

   void setSuppressed(boolean suppressed)
   {
      this.suppressed = suppressed;
   }

   @Override
   public void setController(ActionController controller)
   {
      this.controller = controller;
      this.executor = new ControllerRequestRouter(this.controller);
   }

   /**
    * Keeps a clone(true) copy of the bag, so later edits to the caller's bag do not reach the
    * action; a null bag leaves the state as it was.
    */
   void setState(PropertyBag bag) throws ReportSDKException
   {
      if (bag != null) {
         this.state = (PropertyBag)bag.clone(true);
      }

   }

   @Override
   public void execute() throws ReportSDKException
   {
      if (this.forward) {
         this.runReverse();
      } else {
         this.runForward();
      }

   }
}
