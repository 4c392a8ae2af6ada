/*
 * Data engine exception built from the engine's resource factory and the MissingParameterValues
 * identifier.
 */
package com.dranetor.reports.dataengine;

public class MissingParameterValuesException extends DataEngineException {
   public MissingParameterValuesException() {
      super(DataEngineResources.getFactory(), "MissingParameterValues");
   }
}
