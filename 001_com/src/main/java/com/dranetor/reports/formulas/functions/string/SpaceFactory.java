/*
 * Supplies the Space formula function, which returns a run of space characters of a requested
 * length, through a singleton factory that owns one definition. validate always reports a string
 * result, and evaluate reads the number argument as an int and appends that many spaces.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class SpaceFactory implements FormulaFunctionFactory
{
 private static class SpaceFunction extends FormulaFunctionBase
 {
    private static FormulaFunctionArgumentDefinition[] parameters =
            new FormulaFunctionArgumentDefinition[]
        {
            CommonArguments.numX,
        };

         public SpaceFunction()
  {
   super("Space"/*#Space*/, "space", parameters);
  }
  // -- FormulaFunctionDefinition
  @Override
  public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
    throws FormulaFunctionCallException
  {
   return FormulaValueType.string;
  }
  @Override
  public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
    throws FormulaFunctionCallException
  {
    // The single argument is declared as a number in parameters, which is what the cast to
    // NumberValue relies on.
    int nSpaces = ((NumberValue)args[0].getFormulaValue()).getInt();
    StringBuilder bufStr = new StringBuilder();
    // Post-decrement tests the old value: 3 appends three spaces, while 0 or a negative count
    // leaves the loop at once and returns an empty string.
    while (nSpaces-- > 0)
      bufStr.append(' ');
    return StringValue.fromString(bufStr.toString());
  }
 };

 private static SpaceFactory sharedInstance = new SpaceFactory();
 /**
  * Instance field, filled when the static sharedInstance is constructed, so the one factory object
  * holds the one definition.
  */
 private SpaceFunction spaceFunction = new SpaceFunction();

 private SpaceFactory()
 {
 }
 public static SpaceFactory getInstance()
 {
  return sharedInstance;
 }
 // -- FormulaFunctionFactory
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  if (i != 0) throw new IndexOutOfBoundsException();
  return spaceFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
}
