package com.dranetor.sdk.occa.report.lib;

public abstract class AbstractControllerInterface implements IControllerInterface {
   private int disableCount = 0;

   @Override
   public void enable() {
      // The count never goes below 0: an enable with no disable before it leaves the controllers
      // enabled.
      if (this.disableCount > 0) {
         --this.disableCount;
      }
   }

   @Override
   public void disable() {
      ++this.disableCount;
   }

   @Override
   public boolean isEnabled() {
      return this.disableCount == 0;
   }
}
