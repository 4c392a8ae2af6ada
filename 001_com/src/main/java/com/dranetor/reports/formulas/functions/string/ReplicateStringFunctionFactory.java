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
 * A factory class which returns instances of the string function <i>ReplicateString</i>.
 *
 */
class ReplicateStringFunctionFactory implements FormulaFunctionFactory
{
  private static ReplicateStringFunctionFactory instance;

  static
  {
    instance = new ReplicateStringFunctionFactory();
  }

  private ReplicateStringFunctionFactory()
  {
  }

  public static ReplicateStringFunctionFactory getInstance()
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
    return(replicateFunction);
  }

  public int getNFunctionInstances()
  {
    return(1); // only one function
  }

  /**
   * This is the actual ReplicateString function.
   */
  private static class ReplicateStringFunction
      extends FormulaFunctionBase
  {
    /**
     * These are the arguments for the function..
     */
    private static FormulaFunctionArgumentDefinition[] args = 
    {
      CommonArguments.string,
      CommonArguments.nCopies
    };

    /**
     * Constructor.
     */
    public ReplicateStringFunction()
    {
      super("ReplicateString", "replicatestring", args);
    }

    /**
     * Validate that the arguments are correct.
     *  @return FormulaValueType   the type of the result of evaluate
     *  @param argValues the arguments to the function.  The FormulaValue object
     *   referenced by each of the array elements may be null.
     *  @param environment the environment in which to evaluate this function
     *  @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
      FormulaValueReference[] argValues,
      FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // The count is not range-checked; a zero or negative count simply yields an empty string.
      return(FormulaValueType.string);
    }

    /**
     * Evaluate the ReplicateString function.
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
      String strRet;
      String strReplicate = ( (StringValue) argValues[0].getFormulaValue()).getString();
      int nCopies = ( (NumberValue) argValues[1].getFormulaValue()).getInt();

      StringBuilder sb = new StringBuilder();

      // The post-decrement appends exactly nCopies copies. For example, "ab" with a count of 3
      // gives "ababab".
      while( (nCopies--) > 0)
      {
        sb.append(strReplicate);
      }

      strRet = sb.toString();

      return( StringValue.fromString( strRet ) );
    }
  }

  /**
   * This is an instance field even though the factory is a singleton; it is created when the
   * single instance is built.
   */
  private ReplicateStringFunction replicateFunction = new ReplicateStringFunction();
}
