/*
 * Unchecked exception for an unsupported feature; the one-argument form uses the common resource
 * factory and FeatureNotImplemented key.
 */
package com.dranetor.reports.common;

public class NotImplementedException extends CrystalRuntimeException {
   public NotImplementedException(String message) {
      super(message, "", CommonResources.getFactory(), "FeatureNotImplemented");
   }

   public NotImplementedException(String message, String comment, CrystalResourcesFactory factory, String key) {
      super(message, comment, factory, key);
   }
}
