/*
 * Supplies one definition, NumericText for Crystal syntax, which reuses IsNumericFunction under
 * this name. Both the factory and the definition are created once at class load.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Registers NumericText, the Crystal-syntax form of IsNumeric: the same test by
 * {@link IsNumericFunction}.
 */
class NumericTextFunctionFactory implements FormulaFunctionFactory
{
 private static FormulaFunctionFactory sharedInstance = new NumericTextFunctionFactory();
 private static FormulaFunctionDefinition numericTextFunction = new IsNumericFunction("NumericText", "numerictext", FormulaInfo.Syntax.crystalSyntax);

 private NumericTextFunctionFactory()
 {
 }
 public static FormulaFunctionFactory getInstance()
 {
  return sharedInstance;
 }
 // -- FormulaFunctionFactory
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  // Only index 0 exists, in line with getNFunctionInstances; any other index throws
  // IndexOutOfBoundsException.
  if (i != 0) throw new IndexOutOfBoundsException();
  return numericTextFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
}
