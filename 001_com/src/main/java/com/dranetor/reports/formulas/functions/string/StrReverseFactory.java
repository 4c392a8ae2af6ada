/*
 * Supplies the StrReverse formula function, which returns its single string argument with the
 * characters in reverse order, through a singleton factory that owns one static definition.
 * validate always reports a string result, and evaluate copies the text into a StringBuilder and
 * reverses it.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class StrReverseFactory implements FormulaFunctionFactory
{
 private static class StrReverseFunction extends FormulaFunctionBase
 {
  private static FormulaFunctionArgumentDefinition[] parameters =
   new FormulaFunctionArgumentDefinition[]
  {
    CommonArguments.strX,
  };

  public StrReverseFunction()
  {
   super("StrReverse"/*#StrReverse*/, "strreverse"/*#strreverse*/, parameters);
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
    StringValue str = (StringValue)args[0].getFormulaValue();
    StringBuilder bufStr = new StringBuilder(str.getString());
    // StringBuilder.reverse keeps each surrogate pair in order, so a character outside the Basic
    // Multilingual Plane is not split; "abc" gives "cba" and an empty string stays empty.
    return StringValue.fromString(bufStr.reverse().toString());
  }
 };

 private static StrReverseFactory sharedInstance = new StrReverseFactory();
 /**
  * Static, unlike the instance fields in the ReplicateString and Space factories, so it is created
  * when the class initializes, right after sharedInstance.
  */
 private static StrReverseFunction strReverseFunction = new StrReverseFunction();

 private StrReverseFactory()
 {
 }
 public static StrReverseFactory getInstance()
 {
  return sharedInstance;
 }
 // -- FormulaFunctionFactory
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  // Only index 0 is valid, agreeing with the count of one.
  if (i != 0) throw new IndexOutOfBoundsException();
  return strReverseFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
}
