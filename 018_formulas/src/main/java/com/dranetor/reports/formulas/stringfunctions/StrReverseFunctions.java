/*
 * Provides the StrReverse formula function, which returns its text argument with the characters in
 * reverse order. The group is a singleton exposing one definition at index 0. That definition
 * reports a string result from validate without checking the argument.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;

import java.util.ArrayList;

class StrReverseFunctions implements FunctionGroup
{
  private ArrayList values = new ArrayList();
  private static StrReverseFunctions INSTANCE = new StrReverseFunctions();                    // singleton instance

  public static StrReverseFunctions getInstance()
  {
    return INSTANCE;
  }

  /**
   * Static and shared by the singleton; getFunction hands out this same object on every call.
   */
  private static StrReverseFunction FUNCTION = new StrReverseFunction();

  public FormulaFunctionDefinition getFunction(int index)
  {
    // Any index other than 0 throws, consistent with getFunctionCount returning 1.
    if (index != 0)
    {
      throw new IndexOutOfBoundsException();
    }
    return FUNCTION; 
  }
  
  
  public int getFunctionCount()
  {
    return 1;
    
  }

  private StrReverseFunctions()
  {
  }


  private static class StrReverseFunction extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] ARGUMENTS =
    {
      StandardArguments.textArgument
    };

    public StrReverseFunction()
    {
      super("StrReverse", "strreverse", ARGUMENTS);
    }


    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      return FormulaValueType.string;
    }


    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      StringValue arg = (StringValue)(arguments[0].getFormulaValue());
      String val = arg.getString();
      // StringBuffer.reverse keeps surrogate pairs together, so a character outside the Basic
      // Multilingual Plane stays valid. For example "ab" becomes "ba" and an empty string stays
      // empty.
      return StringValue.fromString((new StringBuffer(val)).reverse().toString());
    }
  }
}
