package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory class which returns instances of the string functions <i>Left</i>
 * and <i>Right</i>.
 */
class LeftRightFunctionFactory implements FormulaFunctionFactory
{
  private static LeftRightFunctionFactory instance;

  static
  {
    instance = new LeftRightFunctionFactory();
  }

  private LeftRightFunctionFactory()
  {
  }

  public static LeftRightFunctionFactory getInstance()
  {
    return( instance );
  }

  public FormulaFunctionDefinition getFunctionInstance(int nIndex)
  {
    // The index order must stay in step with getNFunctionInstances, which returns 2.
    switch( nIndex )
    {
    case 0:
      return( leftFunction );

    case 1:
      return( rightFunction );

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  public int getNFunctionInstances()
  {
    return( 2 ); // only two functions
  }

  /**
   * Common code for the Left and Right functions.
   */
  private static abstract class SubstringFunctionBase extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] args =
        {CommonArguments.string,
        CommonArguments.length};

    /**
     * The Constructor.
     *
     *  @param name Name of the function
     *  @param id   Identifier of the function
     */
    public SubstringFunctionBase(String name, String id)
    {
      super(name, id, args);
    }

    /**
     * Validate the arguments.
     *  @return FormulaValueType   the type of the result of evaluate
     *  @param args the arguments to the function.  The FormulaValue object
     *   referenced by each of the array elements may be null.
     *  @param env the environment in which to evaluate this function
     *  @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
        FormulaValueReference[] args, FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
      // A null value means the length is not yet known, so it is checked later when evaluate calls
      // validate again.
      FormulaValue value = args[1].getFormulaValue();
      if (value != null)
      {
        int length = ( (NumberValue)value).getInt();
        // Negative lengths are rejected here for both Left and Right, so StringUtil.left and
        // StringUtil.right only ever receive a length of 0 or more.
        if (length < 0)
        {
          throw new FormulaFunctionArgumentException(
              "JRC00002478",
              "",
              FormulaResources.getResources(),
              "InvalidStringLengthValue",
              1);
        }
      }
      return( FormulaValueType.string );
    }
  }

  /**
   * The Left function.
   */
  private static class LeftFunction extends SubstringFunctionBase
  {
    /**
     * The Constructor.
     */
    public LeftFunction()
    {
      super("Left", "left");
    }

    /**
     * Evaluate the Left function.
     *
     *  @param args  the arguments to the function.
     *  @param env the environment in which to evaluate this function
     *  @return  the FormulaValue that is the result.
     *  @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(
                             FormulaValueReference[] args,
                             FormulaEnvironment env )
      throws FormulaFunctionCallException
    {
      validate( args, env );
      String str    = ( (StringValue)args[0].getFormulaValue()).getString();
      int length    = ( (NumberValue)args[1].getFormulaValue()).getInt();
      return( StringValue.fromString(StringUtil.left(str, length) ) );
    }
  }

  /**
   * The Right function.
   */
  private static class RightFunction extends SubstringFunctionBase
  {
    /**
     * The Constructor.
     */
    public RightFunction()
    {
      super("Right", "right");
    }

    /**
     * Evaluate the Right function.
     *
     *  @param args  the arguments to the function.
     *  @param env the environment in which to evaluate this function
     *  @return  the FormulaValue that is the result.
     *  @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(
                             FormulaValueReference[] args,
                             FormulaEnvironment env )
      throws FormulaFunctionCallException
    {
      validate( args, env );

      String str  = ( (StringValue)args[0].getFormulaValue()).getString();
      int length  = ( (NumberValue)args[1].getFormulaValue()).getInt();
      return( StringValue.fromString(StringUtil.right(str, length) ) );
    }
  }

  /**
   * These are static and are created when the class is initialised, together with the instance
   * above.
   */
  private static LeftFunction leftFunction = new LeftFunction();
  private static RightFunction rightFunction = new RightFunction();
}
