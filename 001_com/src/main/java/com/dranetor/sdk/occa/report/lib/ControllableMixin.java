/*
 * Links an IControllable object into a parent chain and routes its edits through a shared
 * IControllerInterface. setControllerInterface stores the controller and walks the object's owned
 * members, so this mixin becomes each owned controllable member's parent and the member gets the
 * same controller. makeChange runs an IChange as it is when no enabled controller is attached.
 * Otherwise it forwards the change up to the nearest directly controllable object. That object
 * snapshots its state, runs the change with the controller detached, rolls back, and passes the
 * result to doControllerModification. Failures restore the pre-change state.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.SDKCommonResourceManager;

public class ControllableMixin {
   /**
    * The object this mixin serves; set once in the constructor.
    */
   private IControllable m_current;
   /**
    * Null for a root; set by a parent's propagateController.
    */
   private ControllableMixin m_parent;
   /**
    * Null means makeChange just runs changes in place.
    */
   private IControllerInterface m_controllerInterface;

   public ControllableMixin(IControllable controllable) {
      this.m_current = controllable;
   }

   public IControllerInterface getControllerInterface() {
      return this.m_controllerInterface;
   }

   /**
    * Walks up the parent chain: with A owning B owning C, C's getAncestor(0) is B, getAncestor(1)
    * is A and getAncestor(2) is null. A negative depth never reaches zero and also ends in null.
    */
   public Object getAncestor(int depth) {
      if(this.m_parent == null) {
         return null;
      } else if(depth == 0) {
         return this.m_parent.m_current;
      } else {
         return this.m_parent.getAncestor(depth - 1);
      }
   }

   /**
    * Nearest object, starting with this one, that is directly controllable; null when the chain
    * runs out first.
    */
   private IControllable getContainer() {
      if(this.m_current.isDirectlyControllable()) {
         return this.m_current;
      } else {
         return this.m_parent == null?null:this.m_parent.getContainer();
      }
   }

   private void setParent(ControllableMixin parent) {
      // A new parent is refused only when the object already has a controller and a different
      // parent. A null parent, the same parent again, or an object without a controller is simply
      // reassigned.
      if(this.m_controllerInterface != null && parent != null && this.m_parent != null && this.m_parent != parent) {
         String className = this.m_current.getClass().getName();
         // Strips the package, so a.b.Chart yields Chart for the message.
         int dotIndex = className.lastIndexOf(46);
         if(dotIndex != -1) {
            className = className.substring(dotIndex + 1);
         }

         String errString = SDKCommonResourceManager.getStringWithParams("Error_MultipleParents", this.getControllerInterface().getLocale(), new Object[]{className});
         throw new ReportSDKMultipleParentsException(errString);
      } else {
         this.m_parent = parent;
      }
   }

   public void setControllerInterface(IControllerInterface controllerInterface) {
      this.m_controllerInterface = controllerInterface;
      // Passing null detaches the controller from this object and, through the visitor, from the
      // owned controllable members it enumerates, recursively.
      this.m_current.enumerateMembers(new ControllableMixin.ControllerPropagatingVisitor());
   }

   public void propagateController(Object subObject) {
      if(subObject instanceof IControllable) {
         IControllable controllable = (IControllable)subObject;
         // The parent is set before the controller, so the multiple-parent check sees the
         // controller the child already had.
         controllable.getControllableMixin().setParent(this);
         controllable.getControllableMixin().setControllerInterface(this.m_controllerInterface);
      }

   }

   public void makeChange(IChange change) {
      // With no controller or a disabled one, the change runs in place with no snapshot or
      // rollback.
      if(this.m_controllerInterface != null && this.m_controllerInterface.isEnabled()) {
         if(this.m_current.isDirectlyControllable()) {
            this.directMakeChange(change);
         } else {
            this.delegatingMakeChange(change);
         }
      } else {
         change.run();
      }

   }

   private void delegatingMakeChange(IChange change) {
      // The snapshot is taken before delegating, so a failure in the container's change can be
      // undone on this object too.
      IClone oldShallowClone = (IClone)this.m_current.clone(false);
      boolean successfullyInvokedModify = false;

      try {
         this.getContainer().getControllableMixin().makeChange(change);
         successfullyInvokedModify = true;
      } finally {
         if(!successfullyInvokedModify) {
            this.m_controllerInterface.disable();
            oldShallowClone.copyTo(this.m_current, false);
            this.m_controllerInterface.enable();
         }

      }

   }

   private void directMakeChange(IChange change) {
      IControllerInterface controllerInterface = this.m_controllerInterface;
      // Detaching first means any makeChange calls that change.run makes on this subtree run
      // directly instead of going through the controller.
      this.setControllerInterface(null);
      IControllable oldDeepClone = null;
      IControllable oldShallowClone = null;
      IControllable newClone = null;
      boolean successfullyRanChange = false;

      try {
         oldDeepClone = (IControllable)this.m_current.clone(true);
         ControllableHelper.copyToPreservingReferences(this.m_current, oldDeepClone, null);
         // Keeps the snapshot itself free of any controller.
         oldDeepClone.getControllableMixin().setControllerInterface(null);
         oldShallowClone = (IControllable)this.m_current.clone(false);
         change.run();
         // Post-change state, captured before the live object is rolled back.
         newClone = (IControllable)this.m_current.clone(false);
         successfullyRanChange = true;
      } finally {
         // A failure here restores the pre-change state and reattaches the original controller.
         if(!successfullyRanChange) {
            // Null means the failure came before the shallow snapshot existed, so only the
            // controller is reattached.
            if(oldShallowClone != null) {
               ControllableHelper.copyToPreservingReferences(oldDeepClone, oldShallowClone, null);
               oldShallowClone.copyTo(this.m_current, false);
            }

            this.setControllerInterface(controllerInterface);
         }

      }

      // Reached only when the first phase succeeded, since its failures propagate after the
      // finally block.
      boolean successfullyResetController = false;
      boolean successfullyInvokedModify = false;

      try {
         this.setControllerInterface(controllerInterface);
         successfullyResetController = true;
         controllerInterface.disable();
         // Rolls the live object back, so doControllerModification sees the old state and receives
         // the new one as its argument.
         oldDeepClone.copyTo(this.m_current, false);
         controllerInterface.enable();
         try {
            this.m_current.doControllerModification(newClone);
         } catch (ReportSDKException e) {
            // makeChange declares no checked exceptions, so the SDK exception is wrapped.
            throw new ReportSDKRuntimeException(e);
         }

         successfullyInvokedModify = true;
         controllerInterface.disable();
         // On success the live object takes on the new state, copied with the controller disabled.
         ControllableHelper.copyToPreservingReferences(this.m_current, newClone, null);
         newClone.copyTo(this.m_current, false);
         controllerInterface.enable();
      } finally {
         if(!successfullyInvokedModify) {
            controllerInterface.disable();
            // False only if reattaching the controller itself threw. Otherwise the new state is
            // copied in and the controller is detached before the old snapshot is restored.
            if(successfullyResetController) {
               newClone.copyTo(this.m_current, false);
               this.setControllerInterface(null);
            }

            ControllableHelper.copyToPreservingReferences(oldDeepClone, oldShallowClone, null);
            oldShallowClone.copyTo(this.m_current, false);
            this.setControllerInterface(controllerInterface);
            controllerInterface.enable();
         }

      }

   }

   /**
    * Propagates the controller only to members the visited object owns; members it does not own
    * keep their own parent and controller.
    */
   private class ControllerPropagatingVisitor implements IMemberVisitor {
      private ControllerPropagatingVisitor() {
      }

      @Override
      public <T extends IClone> T visit(T member, boolean isOwner) {
         if(isOwner) {
            ControllableMixin.this.propagateController(member);
         }

         return member;
      }
   }
}
