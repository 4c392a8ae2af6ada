/*
 * Provides the ReplicateString formula function, which joins a string to itself a given number of
 * times. The group is a singleton reached through getInstance and exposes exactly one definition,
 * at index 0. That definition's validate only reports the string result type, and evaluate does
 * the repetition when the call runs.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaFunctionBase;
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
 * Replicate the given string a given number of times.
 */
 
class ReplicateStringFunctions implements FunctionGroup
{
  private static ReplicateStringFunctions INSTANCE = new ReplicateStringFunctions();

  public static ReplicateStringFunctions getInstance()
  {
    return INSTANCE;
  }

  /**
   * Held per group instance rather than statically. The constructor is private and only INSTANCE
   * is built, so one definition object exists.
   */
  private ReplicateStringFunction FUNCTION = new ReplicateStringFunction();

  public FormulaFunctionDefinition getFunction(int index)
  {
    // Only index 0 is valid, matching the count of 1 returned by getFunctionCount; any other index
    // throws.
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

  private ReplicateStringFunctions()
  {
  }


  private static class ReplicateStringFunction extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] ARGUMENTS =
    {
      StandardArguments.stringArgument, StandardArguments.countArgument
    };

    public ReplicateStringFunction()
    {
      super("ReplicateString", "replicatestring", ARGUMENTS);
    }


    /**
     * No range check is made on the count. Zero or negative counts pass through and give an empty
     * result in evaluate.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      return FormulaValueType.string;
    }


    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      String source = ((StringValue)arguments[0].getFormulaValue()).getString();
      int number = ((NumberValue)arguments[1].getFormulaValue()).getInt();
      StringBuffer buffer = new StringBuffer();
      // The post-decrement runs the body exactly count times. For example ("ab", 3) appends three
      // times to give "ababab", while a count of 0 or below never enters the loop and yields an
      // empty string.
      while (number-- > 0)
      {
        buffer.append(source);
      }
      return StringValue.fromString(buffer.toString());
    }
  }

}
