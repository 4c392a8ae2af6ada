/*
 * Supplies the ReplicateString formula function, which joins a string to itself a given number of
 * times, through a singleton factory that owns one definition. Callers get the factory from
 * getInstance and the definition from getFunctionInstance(0). validate reports a string result
 * without looking at the arguments, and evaluate reads the text and the count and builds the
 * result.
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

class ReplicateStringFactory implements FormulaFunctionFactory
{
 private static class ReplicateStringFunction extends FormulaFunctionBase
 {
    private static FormulaFunctionArgumentDefinition[] parameters =
            new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.string,
                CommonArguments.nCopies,
            };

  public ReplicateStringFunction()
  {
   super("ReplicateString"/*#ReplicateString*/, "replicatestring"/*#replicatestring*/, parameters);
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
    // The casts rely on the argument kinds declared in parameters, string then count; evaluate
    // makes no type check of its own.
    String str = ((StringValue)args[0].getFormulaValue()).getString();
    int nCopies = ((NumberValue)args[1].getFormulaValue()).getInt();
    StringBuilder bufResult = new StringBuilder();
    // Post-decrement tests the old count, so "ab" with 3 passes for 3, 2 and 1 and gives "ababab";
    // a count of 0 or below skips the loop and gives an empty string.
    while (nCopies-- > 0)
      bufResult.append(str);
    return StringValue.fromString(bufResult.toString());
  }
 };

 private static ReplicateStringFactory sharedInstance = new ReplicateStringFactory();
 /**
  * Not static, so it is created while sharedInstance is being built and belongs to that single
  * factory object.
  */
 private ReplicateStringFunction replicateFunction = new ReplicateStringFunction();

 private ReplicateStringFactory()
 {
 }
 public static ReplicateStringFactory getInstance()
 {
  return sharedInstance;
 }
 // -- FormulaFunctionFactory
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  if (i != 0) throw new IndexOutOfBoundsException();
  return replicateFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
}
