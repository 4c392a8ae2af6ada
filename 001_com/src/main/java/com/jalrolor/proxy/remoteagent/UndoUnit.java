/*
 * Concrete undo unit that stores the request action the base performDo runs.
 */
package com.jalrolor.proxy.remoteagent;

public class UndoUnit extends UndoUnitBase {
   private IRequestAction requestAction = null;

   @Override
   public IRequestAction getRequestAction() {
      return this.requestAction;
   }

   @Override
   public void setRequestAction(IRequestAction value) {
      this.requestAction = value;
   }
}
