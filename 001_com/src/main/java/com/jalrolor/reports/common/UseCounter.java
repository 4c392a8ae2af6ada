/*
 * Counts users and notifies an optional listener when the count rises from 0 to 1 and when it
 * falls back to 0.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class UseCounter implements UseCounted {
   private UseCountListener listener;
   private int useCount;

   public UseCounter(UseCountListener listener) {
      this.listener = listener;
   }

   @Override
   public synchronized void addUse() {
      // The listener is called while this object's lock is held, so the notification and the count
      // change happen together.
      if (++this.useCount == 1 && this.listener != null) {
         this.listener.onAcquire();
      }
   }

   @Override
   public synchronized void removeUse() {
      CrystalAssert.assertTrue(this.useCount > 0);
      if (--this.useCount == 0 && this.listener != null) {
         this.listener.onRelease();
      }
   }

   @Override
   public synchronized int getUseCount() {
      return this.useCount;
   }
}
