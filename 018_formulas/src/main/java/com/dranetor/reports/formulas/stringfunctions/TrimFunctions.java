/*
 * Provides five trimming formula functions that share one implementation class and differ only by
 * identifier: Trim cuts both ends, TrimLeft and LTrim cut the start, and TrimRight and RTrim cut
 * the end. TrimLeft and TrimRight are registered with the crystal syntax and LTrim and RTrim with
 * the basic syntax, while Trim uses the constructor that passes no syntax. evaluate picks the
 * behaviour by comparing the definition's identifier to the constants below.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * Functions that trim whitespace from strings.
 *
 */

class TrimFunctions implements FunctionGroup
{
  private static TrimFunctions INSTANCE = new TrimFunctions();                    // singleton instance
  
  /**
   * These exact String objects are passed to the constructors and later compared by reference in
   * evaluate. A TrimFunction's identifier must therefore be one of these constants for any of the
   * trimming branches to match.
   */
  private static final String TRIM = "trim";
  private static final String TRIM_LEFT = "trimleft";
  private static final String TRIM_RIGHT = "trimright";
  private static final String LTRIM = "ltrim";
  private static final String RTRIM = "rtrim";

  private static FormulaFunctionDefinition[] FUNCTIONS =
  {
    new TrimFunction("Trim", TRIM),
    new TrimFunction("TrimLeft", TRIM_LEFT, FormulaInfo.Syntax.crystalSyntax),
    new TrimFunction("TrimRight", TRIM_RIGHT, FormulaInfo.Syntax.crystalSyntax),
    new TrimFunction("LTrim", LTRIM, FormulaInfo.Syntax.basicSyntax),
    new TrimFunction("RTrim", RTRIM, FormulaInfo.Syntax.basicSyntax),
  };

  public static TrimFunctions getInstance()
  {
    return INSTANCE;
  }

  private TrimFunctions()
  {
  }
  

  public FormulaFunctionDefinition getFunction(int index)
  {
    return FUNCTIONS[index];
  }


  public int getFunctionCount()
  {
    return FUNCTIONS.length;
  }


  private static class TrimFunction extends FormulaFunctionBase
  {
    /**
     * Every variant takes a single string argument, and all five definitions share this array.
     */
    private static FormulaFunctionArgumentDefinition[] ARGUMENTS =
    {
      StandardArguments.stringArgument
    };


    public TrimFunction(String name, String identifier)
    {
      super(name, identifier, ARGUMENTS);
    }


    public TrimFunction(String name, String identifier, FormulaInfo.Syntax changeScope)
    {
      // This overload forwards the scope together with a false flag to FormulaFunctionBase.
      super(name, identifier, ARGUMENTS, false, changeScope);
    }

    /**
     * No argument checks are made; every input string, including an empty one, is accepted.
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
      String result;
      String thisID = getIdentifier();
      // String.trim removes every leading and trailing char at or below U+0020, which covers tabs
      // and line breaks as well as spaces.
      if (thisID == TRIM)
      {
        // Invoke standard java trim() function.
        // Some Unicode whitespace (such as 0x00a0) is not
        // removed by the standard java trim() function.
        result = source.trim();
      }
      else if (thisID == TRIM_LEFT || thisID == LTRIM)
      {
        // The left and right variants call StringUtil helpers rather than String.trim, so those
        // helpers decide which characters count as blanks.
        result = StringUtil.trimLeadingBlanks(source);
        
      }
      else if (thisID == TRIM_RIGHT || thisID == RTRIM)
      {
        result = StringUtil.trimTrailingBlanks(source);
      }
      // didn't recognize the name of the identifier
      else
        // do nothing. just return source originally passed in.
        result = source;
      return StringValue.fromString(result);
    }
  }
}
