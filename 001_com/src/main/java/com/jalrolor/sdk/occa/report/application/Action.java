/*
 * Base for undoable report actions that act as their own request action: perform sends the request
 * from getRequest and undo sends the one from getUndoRequest, both through executeRequest on the
 * controller given to setController. Subclasses supply the two requests; by default both are null,
 * and createRequest and createUndoRequest just forward to them.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnitBase;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class Action extends UndoUnitBase implements IRequestAction {
   protected ActionController controller = null;
   protected int actionKind = 0;

   public Action() {
   }

   public RequestBase getRequest() {
      return null;
   }

   public RequestBase getUndoRequest() {
      return null;
   }

   public RequestBase createRequest() {
      return this.getRequest();
   }

   public RequestBase createUndoRequest() {
      return this.getUndoRequest();
   }

   public void perform() throws ReportSDKException {
      this.executeRequest(false);
   }

   public void undo() throws ReportSDKException {
      this.executeRequest(true);
   }

   @Override
   public IRequestAction getRequestAction() {
      return this;
   }

   public int getRequestFlags() {
      return 0;
   }

   public void prepare() throws ReportSDKException {
   }

   public void setController(ActionController controller) {
      this.controller = controller;
   }

   @Override
   public void setRequestAction(IRequestAction action) {
   }

   public void execute() throws ReportSDKException {
   }

   /**
    * Requires a ControllerBase controller, otherwise it raises the error code before any request
    * runs. The request runs between runRequests, whose returned batch value is kept, and
    * rollbackRequests with that same value. executed turns true only after executeRequest returns,
    * so a failure in runRequests or in the request itself sends no reverse request; only a failure
    * in the closing rollbackRequests call does.
    */
   ResultInfo executeRequest(boolean undo) throws ReportSDKException {
      int batch = 0;
      boolean executed = false;
      if (!(this.controller instanceof ControllerBase)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      ControllerBase baseController = (ControllerBase)this.controller;

      try {
         batch = baseController.runRequests();
         RequestBase request = undo ? this.getUndoRequest() : this.getRequest();
         ResultInfo result = baseController.executeRequest(request);
         executed = true;
         baseController.rollbackRequests(batch);
         return result;
      } catch (ReportSDKException e) {
         try {
            // Sends the opposite request when the first one already went through.
            if (executed) {
               RequestBase reverseRequest = undo ? this.getRequest() : this.getUndoRequest();
               baseController.executeRequest(reverseRequest);
            }

            baseController.rollbackRequests(batch);
         } catch (ReportSDKException ignored) {
         }

         // Rethrows the first failure; errors raised by the reversal and the second
         // rollbackRequests call are dropped.
         throw e;
      }
   }
}
