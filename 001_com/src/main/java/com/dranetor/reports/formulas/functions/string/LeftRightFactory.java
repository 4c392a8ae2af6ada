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

/**
 * A factory class for "left" and "right" functions.
 *
 * <p>
 * The function takes 2 arguments -the first is the string and the second the length argument
 * (number of characters).
 * </p>
 *
 * <p>If the length argument is negative, an exception is thrown</p>
 */
class LeftRightFactory implements com.dranetor.reports.formulas.functions.FormulaFunctionFactory
{
  /**
   * The singleton instance of this class.
   */
  private static LeftRightFactory instance = new LeftRightFactory();

  /**
   * Default constructor. This is private as this is a "singleton" class.
   */
  private LeftRightFactory()
  {
  }

  /**
   * This method returns the singleton instance of this class.
   * @return the singleton instance
   */
  public static LeftRightFactory getInstance()
  {
    return instance;
  }

  /** The different functions that this class implements. */
  private static LeftFunction leftFunction = new LeftFunction();
  /**
   * Both function objects are shared by every caller of the singleton, so neither may hold
   * per-call state.
   */
  private static RightFunction rightFunction = new RightFunction();

  /**
   * Index 0 is Left and 1 is Right; any other index throws, matching the count of 2 reported by
   * getNFunctionInstances.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    switch (index)
    {
      case 0: return leftFunction;
      case 1: return rightFunction;
      default: throw new IndexOutOfBoundsException();
    }

  }

  /**
   * Must agree with the cases handled in getFunctionInstance.
   */
  public int getNFunctionInstances() {
    return 2;
  }

  /**
   * We make this class abstract. Thi is needed because the validate method
   * in both the Left and Right functions are the same. 
   */
  private static abstract class LengthStringFunction
                                                                      extends FormulaFunctionBase
  {
    // The argument definitions
    private static FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[]
                                                                {
                                                                    CommonArguments.string,
                                                                    CommonArguments.length
                                                                };

    /**
     * Both subclasses share one argument list: the string first, then the length.
     */
    public LengthStringFunction(String functionName, String languageName) {
      super(functionName,languageName,argumentDefinitions);
    }

    /**
     * This returns StringType if the second arg is not negative or unknown.
     * This throws an exception if the second arg is negative.
     */
    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences,
                                     FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      // A negative length is rejected here; an unknown length is not checked.
      FormulaValue formulaValue  = formulaValueReferences[1].getFormulaValue();

      // A null value means the length is not yet known, so the range check is skipped and only the
      // result type is reported.
      if (formulaValue != null)
        {
          // The cast assumes the length argument is always a number value.
          int intVal = ((NumberValue)formulaValue).getInt();

          // Zero is allowed and yields an empty string; only negative lengths are rejected.
          if (intVal < 0 )
            {
              throw new FormulaFunctionArgumentException(
                      "JRC00002478",
                      "",
                      FormulaResources.getResources(),
                      "InvalidStringLengthValue",
                      1);
            }
        }
      // LeftRight functions return string
      return FormulaValueType.string;
    }
  }

  /**
   * Implementation for the left function.
   */
  private static class LeftFunction extends LengthStringFunction
                                                             {
    public LeftFunction() {
      super("Left","left");
    }

    /** {@inheritDoc} */
    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                                                               throws FormulaFunctionCallException
    {
      // Validation runs again at evaluation time because a length that was unknown earlier may now
      // be negative.
      validate(formulaValueReferences,formulaEnvironment);

      StringValue strVal = (StringValue) formulaValueReferences[0].getFormulaValue();
      String str = strVal.getString();
      // The length is read after validate, so it is known to be zero or more here.
      int length = ((NumberValue)formulaValueReferences[1].getFormulaValue()).getInt();

      // Takes at most length characters from the start; for example "report" with 3 gives "rep".
      str = StringUtil.left(str,length);

      return StringValue.fromString(str);
    }
  }

  /**
   * Implementation for the right function.
   */
  private static class RightFunction extends LengthStringFunction
                                                              {
    public RightFunction() {
      super("Right","right");
    }

    /** {@inheritDoc} */
    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                                                               throws FormulaFunctionCallException
    {
      // Repeats the negative-length check with the values now present.
      validate(formulaValueReferences,formulaEnvironment);

      StringValue strVal = (StringValue) formulaValueReferences[0].getFormulaValue();
      String str = strVal.getString();
      int length = ((NumberValue)formulaValueReferences[1].getFormulaValue()).getInt();

      // Takes at most length characters from the end; for example "report" with 3 gives "ort".
      str = StringUtil.right(str,length);

      return StringValue.fromString(str);
    }
  }
}
