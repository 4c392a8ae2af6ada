/*
 * Exception for failed report modifications. Each constructor passes its arguments unchanged to
 * ReportDefinitionException, whose overloads take a resource factory and message key, optionally
 * with a detailed message, a parameter, a detailed parameter and an inner cause.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class ReportModificationException extends ReportDefinitionException {
  /**
   * Fixes the factory to the report definition resources and the key to the crosstab print-time
   * formula message, so callers supply only the message, the parameter and the detailed parameter.
   */
  public static final class FormulaNotValidInCrossTab extends ReportModificationException {
    public FormulaNotValidInCrossTab(String detailedMessage, String parameter, String detailedParameter) {
      super(detailedMessage, parameter, ReportDefinitionResources.getFactory(), "CrosstabOnInvalidPrintTimeFormula", detailedParameter);
    }
  }

  public ReportModificationException(CrystalResourcesFactory factory, String key) {
    super(factory, key);
  }

  public ReportModificationException(CrystalResourcesFactory factory, String key, Object detailedParameter) {
    super(factory, key, detailedParameter);
  }

  public ReportModificationException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key) {
    super(detailedMessage, parameter, factory, key);
  }

  public ReportModificationException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key, Throwable inner) {
    super(detailedMessage, parameter, factory, key, inner);
  }

  public ReportModificationException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key, Object detailedParameter) {
    super(detailedMessage, parameter, factory, key, detailedParameter);
  }

  public ReportModificationException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key, Object detailedParameter, Throwable inner) {
    super(detailedMessage, parameter, factory, key, detailedParameter, inner);
  }

  /**
   * Wraps another CrystalException as the inner cause and passes no resource key.
   */
  public ReportModificationException(String message, String detail, CrystalException inner) {
    super(message, detail, inner);
  }

  /**
   * Plain-message form: uses an empty parameter, the report definition resources and the generic
   * ReportModificationException key.
   */
  public ReportModificationException(String message) {
    super(message, "", ReportDefinitionResources.getFactory(), "ReportModificationException");
  }
}
