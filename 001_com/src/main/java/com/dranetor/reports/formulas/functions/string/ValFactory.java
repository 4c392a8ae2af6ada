/*
 * Supplies the Val formula function, which reads the leading numeric part of a string and returns
 * it as a number, or zero when none is found. evaluate trims the text, scans it left to right
 * keeping digits and one decimal point, records a leading minus sign, skips spaces, stops at the
 * first other character and converts what it kept with StringUtil.strToScaledDouble.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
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

class ValFactory implements FormulaFunctionFactory
{
 private static class ValFunction extends FormulaFunctionBase
 {
        private static FormulaFunctionArgumentDefinition[] parameters =
                new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.string,
            };

  public ValFunction()
  {
   super("Val"/*#Val*/, "val"/*#val*/, parameters);
  }

  @Override
  public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
    throws FormulaFunctionCallException
  {
   return FormulaValueType.number;
  }
  @Override
  public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
    throws FormulaFunctionCallException
  {
    String val = ((StringValue)args[0].getFormulaValue()).getString();
    val = val.trim();
    StringBuilder bufActual = new StringBuilder();
    boolean bNegative = false;
    boolean bIsAfterDecSep = false;

    int len = val.length();
    // Example: "  -1 234.5kg" trims to "-1 234.5kg", sets the sign, skips the inner space, keeps
    // "1234.5" and stops at 'k', so "1234.5" is converted and then negated.
    for (int i=0; i<len; i++)
    {
      char ch = val.charAt(i);
      // Character.isDigit accepts digits from any Unicode script, not only 0 to 9.
      if (Character.isDigit(ch))
      {
        bufActual.append(ch);
      }
      else if ((ch == '.') && !bIsAfterDecSep)
      {
        // Only the first '.' is kept; a second one falls to the final branch and ends the scan, so
        // "1.2.3" reads as "1.2".
        bufActual.append('.');
        bIsAfterDecSep = true;
      }
      else if ((ch == '-') && !bNegative && (bufActual.length() == 0))
      {
        // A minus sign before the first digit negates the result. A '-' after a digit or a
        // second '-' ends the scan, so "1-2" gives 1.
        bNegative = true;
      }
      else if (ch == ' ')
      {
        // ignore space
      }
      else // found sth that is an invalid character for a number (digit, sign or sep)
      {
        break;
      }
    }
    double sclValue;
    // No digit or point was kept, as for "" or "abc", so the result is 0 without calling the
    // converter.
    if (bufActual.length() == 0)
      sclValue = 0.0;
    else
    {
      sclValue = StringUtil.strToScaledDouble(bufActual.toString(), '.');
      if (bNegative)
        sclValue = -sclValue;
    }
    return NumberValue.fromScaledDouble(sclValue);
  }
 };

 private static ValFactory sharedInstance = new ValFactory();
 private static ValFunction valFunction = new ValFunction();

 private ValFactory()
 {
 }
 public static ValFactory getInstance()
 {
  return sharedInstance;
 }
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  if (i != 0) throw new IndexOutOfBoundsException();
  return valFunction;
 }
 @Override
 public int getNFunctionInstances()
 {
  return (1);
 }
}
