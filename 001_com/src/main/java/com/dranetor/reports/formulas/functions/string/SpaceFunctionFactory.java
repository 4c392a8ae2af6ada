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

/**
 * A factory class which returns instances of the string function <i>Space</i>.
 *
 */
class SpaceFunctionFactory implements FormulaFunctionFactory
{
  private static SpaceFunctionFactory instance;

  static
  {
    instance = new SpaceFunctionFactory();
  }

  private SpaceFunctionFactory()
  {
  }

  public static SpaceFunctionFactory getInstance()
  {
    return(instance);
  }

  public FormulaFunctionDefinition getFunctionInstance(int nIndex)
  {
    // Only index 0 exists, matching the count of 1 returned below.
    if (nIndex != 0)
    {
      throw new IndexOutOfBoundsException();
    }
    return(spaceFunction);
  }

  public int getNFunctionInstances()
  {
    return(1); // only one function
  }

  /**
   * This is the actual Space function.
   */
  private static class SpaceFunction
      extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] args = {CommonArguments.numX};

    /**
     * The Constructor.
     */

    public SpaceFunction()
    {
      super("Space", "space", args);
    }

    /**
     * Validate that the arguments are correct.
     *  @return FormulaValueType   the type of the result of evaluate
     *  @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
        FormulaValueReference[] argValues,
        FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      return(FormulaValueType.string);
    }

    /**
     * Evaluate the Space function.
     *
     *  @param argValues  the arguments to the function.
     *  @param environment the environment in which to evaluate this function
     *  @return  the FormulaValue that is the result.
     *  @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(
        FormulaValueReference[] argValues,
        FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // No range check is done; a zero or negative count yields an empty string.
      int nSpaces = ( (NumberValue)argValues[0].getFormulaValue()).getInt();

      StringBuilder s = new StringBuilder();

      // For example, a count of 3 appends three spaces.
      while (nSpaces-- > 0)
      {
        s.append(' ');
      }
      return( StringValue.fromString(s.toString()));
    }
  }

  /**
   * This is an instance field created with the singleton, so it exists once.
   */
  private SpaceFunction spaceFunction = new SpaceFunction();
}
