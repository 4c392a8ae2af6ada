/*
 * Provides the Val formula function, which reads the leading numeric part of a string and returns
 * it as a number. evaluate trims the input, collects digits and at most one decimal point into a
 * buffer, notes a leading minus sign, skips spaces and stops at the first other character. The
 * buffer is then converted with StringUtil.strToScaledDouble. validate only reports the number
 * result type.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * The numeric value of the leading numeric part of a string.
 */
class ValFunctions implements FunctionGroup
{
  private static ValFunctions INSTANCE = new ValFunctions();
  public static ValFunctions getInstance()
  {
    return INSTANCE;
  }


  private static ValFunction FUNCTION = new ValFunction();
  
  
  public FormulaFunctionDefinition getFunction(int index)
  {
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

  
  private ValFunctions()
  {
  }

  
  private static class ValFunction extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] ARGUMENTS =
    {
      StandardArguments.stringArgument
    };

    public ValFunction()
    {
      super("Val", "val", ARGUMENTS);
    }


    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // String.trim drops leading and trailing control characters and spaces before the scan
      // starts.
      String originalString = ((StringValue)arguments[0].getFormulaValue()).getString().trim();
      StringBuffer buffer = new StringBuffer();
      boolean containsDecimalPoint = false;
      boolean containsMinus = false;
      
      int length = originalString.length();
      for (int i = 0; i < length; ++i)
      {
        char currentChar = originalString.charAt(i);
        // Spaces are skipped anywhere, so "1 2" yields 12. A second decimal point ends the scan,
        // so "1.2.3" yields 1.2. A minus sign after anything has been collected also ends it, so
        // "3-4" yields 3.
        if (Character.isDigit(currentChar))
        {
          buffer.append(currentChar);
        }
        else if ((currentChar == '.') && (containsDecimalPoint == false))
        {
          buffer.append('.');
          containsDecimalPoint = true;
        }
        else if ((currentChar == '-') && (containsMinus == false) && (buffer.length() == 0))
        {
          // Only one minus is accepted, and only before any digit or point. In "--5" the second
          // '-' ends the scan with nothing collected, so the result is 0.
          containsMinus = true;
        }
        else if (currentChar == ' ')
        {
          // ignore spaces; fall to bottom of loop
        }
        else
        {
          // any other character ends the number;
          // convert the numeric part collected so far
          break;
        }
      }

      double retval;
      // An empty buffer, as for "abc" or a lone "-", gives 0 rather than an error.
      if (buffer.length() == 0)
      {
        retval = 0.0;
      }
      else
      {
        retval = StringUtil.strToScaledDouble(buffer.toString(), '.');
        if (containsMinus)
        {
          // The sign is applied after conversion because the buffer never holds the '-'. For
          // example "-12.5x" collects "12.5" and returns -12.5.
          retval = -retval;
        }
      }
      return NumberValue.fromScaledDouble(retval);
    }
  }
}
