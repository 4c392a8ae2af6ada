package com.dranetor.sdk.occa.report.lib;

public abstract class AbstractControllerInterface implements IControllerInterface {
   private int disableCount = 0;

   @Override
   public void enable() {
      // Each enable must pair with an earlier disable. This is checked only when assertions are
      // on.
      assert this.disableCount > 0;

      --this.disableCount;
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
