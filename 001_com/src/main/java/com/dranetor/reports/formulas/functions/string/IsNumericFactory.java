/*
 * Hands out one shared IsNumeric function definition, built with the basic syntax flag, through a
 * singleton factory whose only valid instance index is 0.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class IsNumericFactory implements FormulaFunctionFactory
{
 private static FormulaFunctionFactory sharedInstance = new IsNumericFactory();
 private static FormulaFunctionDefinition isNumericFunction = new IsNumericFunction("IsNumeric"/*#IsNumeric*/, "isnumeric"/*#isnumeric#*/, FormulaInfo.Syntax.basicSyntax);

 private IsNumericFactory()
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
  // Any index but 0, negatives included, throws instead of returning null, which agrees with the
  // count of one reported below.
  if (i != 0) throw new IndexOutOfBoundsException();
  return isNumericFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
 ;
}
