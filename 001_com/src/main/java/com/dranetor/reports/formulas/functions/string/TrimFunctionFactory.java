package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory class which returns instances of the string function <i>Trim</i> &
 * its variations.
 */

class TrimFunctionFactory implements FormulaFunctionFactory
{
  private static TrimFunctionFactory instance;

  static
  {
    instance = new TrimFunctionFactory();
  }

  private TrimFunctionFactory()
  {
  }

  public static TrimFunctionFactory getInstance()
  {
    return(instance);
  }

  /**
   * string representing the IDs of trim functions
   */
  private static final String trimName = "trim";
  private static final String trimLeftName = "trimleft";
  private static final String trimRightName = "trimright";
  private static final String ltrimName = "ltrim";
  private static final String rtrimName = "rtrim";


  /*
   * Returns a particular function.
   *
   *  @param index Index of the function we want
   *    @return FormulaFunctionDefinition the function
   */
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    return (functions[index]);
  }

  /*
   * Returns the number of functions this factory returns.
   *    @return int the number of functions this factory returns
   */
  public int getNFunctionInstances()
  {
    return (functions.length);
  }

  // this is the implementation of the Trim & variations functions
  private static class TrimFunction extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] args =
    {CommonArguments.string};

    /**
     * The constructor.
     *
     * @param funcName        String that describes the function  (e.g., "Trim")
     * @param id              String describing how to call this function (e.g., "trim")
     */
    public TrimFunction(String funcName,
                        String id)
    {
      // With this constructor no syntax is given, so the function is registered without
      // restricting it to one syntax.
      super(funcName, id, args);
    }

    /**
     * The constructor.
     *
     * @param funcName        String that describes the function  (e.g., "Trim")
     * @param id              String describing how to call this function
     * @param formulaSyntax   the formula syntax associated with this function
     */
    public TrimFunction(String funcName,
                        String id,
                        FormulaInfo.Syntax formulaSyntax)
    {
      // The false argument and the syntax tie this variant to one formula syntax, so TrimLeft and
      // TrimRight are offered only in Crystal syntax, and LTrim and RTrim only in Basic syntax.
      super(funcName, id, args, false, formulaSyntax);
    }

    /**
     * Validation of the Trim function.
     *
     * @return           FormulaValueType the type of value returned by evaluate.
     * @param argValues  the values passed into this function evaluation.
     * @param environment The context in which the fn is being evaluated
     * @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
        FormulaValueReference[] argValues,
        FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      return (FormulaValueType.string);
    }

    /**
     * Evaluating the Trim function.
     *
     * @param argValues Arguments to the function
     * @param environment The context in which the fn is being evaluated
     * @return FormulaValue string value after trimming.
     * @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(FormulaValueReference[] argValues,
                                 FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      String newstr = ((StringValue)argValues[0].getFormulaValue()).getString();

      // The identifier is compared with == rather than equals. This works only because each
      // function was built from these same constant strings, so a new variant must pass the
      // constant itself and not an equal string.
      if (getIdentifier()==trimName)     // is the trim function
      {
        // String.trim removes all leading and trailing characters at or below a space, control
        // characters included. This may differ from the blank-only trimming done by the StringUtil
        // helpers in the other branches.
        newstr = newstr.trim();
      }
      else if (getIdentifier()==trimLeftName || getIdentifier()==ltrimName) // is the LTrim function
      {
        // TrimLeft and LTrim share this branch; the two names are kept only because they belong to
        // different formula syntaxes.
        newstr = com.dranetor.reports.common.StringUtil.trimLeadingBlanks(newstr);
      }
      else if (getIdentifier()==trimRightName || getIdentifier()==rtrimName) // is the RTrim function
      {
        // TrimRight and RTrim share this branch in the same way.
        newstr = com.dranetor.reports.common.StringUtil.trimTrailingBlanks(newstr);
      }

      return( StringValue.fromString(newstr) );
    }
  }

  // these define all the functions
  private static FormulaFunctionDefinition[] functions =
      {
      new TrimFunction("Trim", trimName),

      // this is the same as "ltrim"
      new TrimFunction("TrimLeft", trimLeftName, FormulaInfo.Syntax.crystalSyntax),

      // this is the same as "rtrim"
      new TrimFunction("TrimRight", trimRightName, FormulaInfo.Syntax.crystalSyntax),

      // basic syntax functions that trim just the left
      new TrimFunction("LTrim", ltrimName, FormulaInfo.Syntax.basicSyntax),

      // and trims just the right
      new TrimFunction("RTrim", rtrimName, FormulaInfo.Syntax.basicSyntax)
  };
}
