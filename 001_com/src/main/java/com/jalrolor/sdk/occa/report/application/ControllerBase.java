/*
 * Base for controllers that send request actions through a remote agent and record them with an
 * undo manager. recordAction turns any request action into an UndoUnit tied to this controller's
 * remote agent and runs it against the stored undo manager. runRequests and rollbackRequests work
 * as a pair: the number one returns is the number the other takes.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.undomanager.IUndoManager;

abstract class ControllerBase extends ActionController {
   private IUndoManager undoManager = null;

   IUndoManager getUndoManager() {
      return this.undoManager;
   }

   /**
    * A null action is rejected. An action that is already an UndoUnit is reused rather than
    * wrapped again. The executed flag is passed on as the unit's created flag.
    */
   void recordAction(IRequestAction action, boolean executed) throws ReportSDKException {
      if(action == null) {
         throw new IllegalArgumentException();
      } else {
         UndoUnit unit = null;
         if(action instanceof UndoUnit) {
            unit = (UndoUnit)action;
         } else {
            unit = new UndoUnit();
            unit.setRequestAction(action);
         }

         unit.setRemoteAgent(this.getRemoteAgent());
         unit.setCreated(executed);
         unit.execute(this.undoManager);
      }
   }

   void setUndoManager(IUndoManager undoManager) {
      this.undoManager = undoManager;
   }

   /**
    * Calls endBatch once for each count reported by getRequestCount, then flushes. For example, a
    * count of 3 gives three endBatch calls and a return of 3. A count of zero or less gives 0.
    */
   int runRequests() throws ReportSDKException {
      if(this.getRemoteAgent() == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
      }

      int count = 0;
      count = this.getRemoteAgent().getRequestCount();

      int index;
      for(index = 0; index < count; ++index) {
         this.getRemoteAgent().endBatch();
      }

      this.getRemoteAgent().flushRequests();
      return index;
   }

   /**
    * Flushes first, then calls beginBatch count times, so passing the 3 returned by runRequests
    * reopens three batches. A count of zero or less opens none.
    */
   void rollbackRequests(int count) throws ReportSDKException {
      if(this.getRemoteAgent() == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
      }

      this.getRemoteAgent().flushRequests();

      for(; count > 0; --count) {
         this.getRemoteAgent().beginBatch();
      }

   }

   /**
    * Passes the request's numeric ID value and its options, together with the request itself, to
    * sendRequest.
    */
   ResultInfo executeRequest(RequestBase request) throws ReportSDKException {
      return this.sendRequest(request.getID().value(), request.getOptions(), request);
   }
}
