/*
 * Exception raised by the data engine, carrying a resource factory and a message name, plus an
 * optional format argument and cause, all passed unchanged to ReportCommandException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class DataEngineException extends ReportCommandException {
   public DataEngineException(CrystalResourcesFactory factory, String name) {
      super(factory, name);
   }

   public DataEngineException(CrystalResourcesFactory factory, String name, Throwable throwable) {
      super(factory, name, throwable);
   }

   public DataEngineException(CrystalResourcesFactory factory, String name, Object formatArgument) {
      super(factory, name, formatArgument);
   }

   public DataEngineException(CrystalResourcesFactory factory, String name, Object formatArgument, Throwable throwable) {
      super(factory, name, formatArgument, throwable);
   }

   /**
    * Wraps another ReportCommandException so it can be rethrown as a data-engine error.
    */
   public DataEngineException(ReportCommandException cause) {
      super(cause);
   }
}
