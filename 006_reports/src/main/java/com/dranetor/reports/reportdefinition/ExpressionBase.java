/*
 * Abstract expression base that fixes the handle kind to EXPRESSION and leaves the formula type to
 * each subclass.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Partial implementation.
 */

public abstract class ExpressionBase extends Expression {

  /**
   * @see Expression#createHandle
   */
  CommandKind createHandle() {
    return CommandKind.EXPRESSION;
  }

  /**
   * @see Expression#getType
   */
  abstract com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType getType();

}
