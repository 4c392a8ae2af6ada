/*
 * Contract for objects whose edits go through a ControllableMixin; enumerateMembers lets the mixin
 * reach the object's owned members.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IControllable extends IClone {
   boolean isDirectlyControllable();

   void doControllerModification(Object newObject) throws ReportSDKException;

   ControllableMixin getControllableMixin();

   void enumerateMembers(IMemberVisitor visitor);
}
