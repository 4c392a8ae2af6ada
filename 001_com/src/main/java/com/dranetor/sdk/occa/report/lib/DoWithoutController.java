/*
 * Runs the subclass's main with the target's controller detached, so its edits apply directly. A
 * finally block reattaches the saved controller even if main throws. A target that is not
 * IControllable just runs main.
 */
package com.dranetor.sdk.occa.report.lib;

public abstract class DoWithoutController {
   Object m_o;

   public DoWithoutController(Object target) {
      this.m_o = target;
   }

   protected abstract void main() throws ReportSDKException;

   public void run() throws ReportSDKException {
      IControllerInterface controllerInterface = null;
      if(this.m_o instanceof IControllable) {
         controllerInterface = ((IControllable)this.m_o).getControllableMixin().getControllerInterface();
         ((IControllable)this.m_o).getControllableMixin().setControllerInterface(null);
      }

      try {
         this.main();
      } finally {
         if(this.m_o instanceof IControllable) {
            ((IControllable)this.m_o).getControllableMixin().setControllerInterface(controllerInterface);
         }

      }

   }
}
