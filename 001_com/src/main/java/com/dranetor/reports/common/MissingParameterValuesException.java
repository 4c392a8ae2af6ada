/*
 * Signals that the named parameter has no values supplied.
 */
package com.dranetor.reports.common;

public final class MissingParameterValuesException extends CrystalException {
   public MissingParameterValuesException(String parameterName) {
      super(parameterName, "", CommonResources.getFactory(), "MissingParameterValues");
   }
}
