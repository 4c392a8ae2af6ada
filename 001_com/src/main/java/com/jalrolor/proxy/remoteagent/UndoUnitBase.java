/*
 * Undo unit that toggles between two states; each performDo call runs the action one way and flips
 * the state.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.undomanager.IUndoUnit;

public abstract class UndoUnitBase implements IUndoUnit {
   private IRemoteAgent remoteAgent = null;
   private UnitState state = UnitState.UNDONE;
   private boolean created = false;

   @Override
   public String getDescription() {
      return null;
   }

   public boolean isCreated() {
      return this.created;
   }

   public IRemoteAgent getRemoteAgent() {
      return this.remoteAgent;
   }

   public IRequestAction getRequestAction() {
      return null;
   }

   @Override
   public void getUnitType(String ppiid, int piTypeInfo) {
   }

   @Override
   public void onNextAdd() {
   }

   /**
    * The unit is marked DONE before performDo runs, so the first run takes the DONE branch. The
    * action runs forward and the unit ends UNDONE, ready for the reverse branch on the next call.
    */
   public void execute(IUndoManager manager) throws ReportSDKException {
      this.state = UnitState.DONE;
      this.performDo(manager);
   }

   @Override
   public void performDo(IUndoManager manager) throws ReportSDKException {
      // Relies on a subclass override, since this base returns null.
      IRequestAction request = this.getRequestAction();
      if (this.state.getValue() == UnitState.UNDONE_VALUE) {
         // Units with created set run actions locally, either the request itself or a
         // ReverseAction wrapping it; all others go through the remote agent, which must have been
         // set.
         if (this.created) {
            IRequestAction reverseRequest = new ReverseAction(request);
            reverseRequest.perform();
         } else {
            this.remoteAgent.submitRequest(request);
         }

         this.state = UnitState.DONE;
         // Each toggle re-registers the unit with the manager when a manager is given.
         if (manager != null) {
            manager.add(this);
         }
      } else if (this.state.getValue() == UnitState.DONE_VALUE) {
         if (this.created)
            request.perform();
         else
            this.remoteAgent.processRequest(request);
         this.state = UnitState.UNDONE;
         if (manager != null)
            manager.add(this);
      }
   }

   @Override
   public void setDescription(String desc) {
   }

   public void setCreated(boolean value) {
      this.created = value;
   }

   public void setRemoteAgent(IRemoteAgent agent) {
      this.remoteAgent = agent;
   }

   public void setRequestAction(IRequestAction value) {
   }
}
