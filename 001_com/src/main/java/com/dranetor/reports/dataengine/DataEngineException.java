/*
 * Exception type for data-engine failures. Every constructor passes its arguments unchanged to
 * CrystalException. They cover a resources factory with a resource key, optionally with an
 * argument and a cause; the same with an error code and message in front; and an error code,
 * message and CrystalException cause.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class DataEngineException extends CrystalException {
   public DataEngineException(CrystalResourcesFactory factory, String resourceKey) {
      super(factory, resourceKey);
   }

   public DataEngineException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
      super(factory, resourceKey, cause);
   }

   public DataEngineException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
      super(factory, resourceKey, argument);
   }

   public DataEngineException(CrystalResourcesFactory factory, String resourceKey, Object argument, Throwable cause) {
      super(factory, resourceKey, argument, cause);
   }

   public DataEngineException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey) {
      super(errorCode, message, factory, resourceKey);
   }

   public DataEngineException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
      super(errorCode, message, factory, resourceKey, cause);
   }

   public DataEngineException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Object argument) {
      super(errorCode, message, factory, resourceKey, argument);
   }

   public DataEngineException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Object argument, Throwable cause) {
      super(errorCode, message, factory, resourceKey, argument, cause);
   }

   /**
    * The form used throughout ContextNode to wrap row-set, logon and field-fetch failures, with an
    * error code, a null message and the original exception as cause.
    */
   public DataEngineException(String errorCode, String message, CrystalException cause) {
      super(errorCode, message, cause);
   }
}
