/*
 * A one-method callback that parses and returns a single expression node, or throws
 * FormulaException.
 */
package com.dranetor.reports.formulas;

interface ExpressionSupplier {

  ExpressionNode parse() throws FormulaException;
}
